/*
 * Represents a chat text fragment that may carry hover text and one click action, turning those
 * settings into hover and click events on the inherited content before sending to a Bukkit player,
 * a BungeeCord proxied player or a LegacyChatPlayer. Static setup runs in a fixed order:
 * initConstants fills an integer table, initKeyParts reads key material from the class's source
 * file name, initStrings decrypts the text table from that material with the two decrypt methods,
 * and EMPTY is built from one decrypted entry. Setters only store values; applyComponents, also
 * run by each send method, carries them over.
 */
package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

import org.bukkit.entity.Player;

public final class FragmentValue extends FragmentContent {

  /**
   * Built last in the static initializer because its text comes from the strings table, so it
   * cannot be created before initStrings has run.
   */
  public static final FragmentValue EMPTY;
  static String[] strings;
  static int[] constants;
  /**
   * Holds pieces of the source file name text only during class initialization; initStrings sets
   * it back to null once its decryption calls are done.
   */
  static String[] keyParts;

  static {
    // Order matters: both later steps index through constants, initStrings reads keyParts, and
    // EMPTY reads strings.
    initConstants();
    initKeyParts();
    initStrings();
    EMPTY = new FragmentValue(strings[constants[5]]).applyComponents();
  }

  /**
   * Each of these four fields stays null until its setter is called, and null means
   * applyComponents makes no call for it.
   */
  String hoverText;
  String suggestCommand;
  String runCommand;
  String url;

  public FragmentValue(String text) {
    super(text);
  }

  // Decrypts an embedded string whose trailing digits give the start of the encrypted part.
  public static String decryptString(
      String base64Data, String cipherText, long key) {
    try {
      // The cipher name is written byte by byte from the constants table in a scattered order and
      // only turned into a String after its last byte is set.
      byte[] cipherNameBytes =
          new byte[constants[8]];
      Charset utf8 = StandardCharsets.UTF_8;
      cipherNameBytes[constants[5]] = (byte) constants[12];
      cipherNameBytes[constants[3]] = (byte) constants[13];
      byte[] hashChars = new byte[constants[3]];
      cipherNameBytes[constants[4]] = (byte) constants[14];
      hashChars[constants[1]] = (byte) constants[15];
      hashChars[constants[2]] = (byte) constants[16];
      cipherNameBytes[constants[6]] = (byte) constants[17];
      cipherNameBytes[constants[7]] = (byte) constants[18];
      new String(hashChars, utf8);
      hashChars[constants[0]] = (byte) constants[19];
      String hashAlgo = new String(hashChars, utf8);
      cipherNameBytes[constants[1]] = (byte) constants[20];
      cipherNameBytes[constants[0]] = (byte) constants[21];
      cipherNameBytes[constants[2]] = (byte) constants[22];
      String cipherAlgo = new String(cipherNameBytes, utf8);
      // The key is the digest of the key's decimal digits followed by cipherText in UTF-8; for key
      // 42 and cipherText ab, the bytes of 42ab are hashed, and the whole digest is used as key
      // material.
      SecretKeySpec keySpec =
          new SecretKeySpec(
              MessageDigest.getInstance(hashAlgo)
                  .digest(String.valueOf(new StringBuilder().append(key).append(cipherText)).getBytes(utf8)),
              cipherAlgo);
      Cipher cipher = Cipher.getInstance(cipherAlgo);
      cipher.init(constants[2], keySpec);
      String encryptedAndSalted = base64Data;
      int saltLength = base64Data.length();
      char[] chars = new char[constants[2]];
      chars[constants[0]] = (char) constants[23];
      chars[constants[1]] = (char) constants[24];
      String numberText = new String(chars);
      int charOffset = constants[25];
      int marker;
      // A single character of base64Data, compared with a value computed from the constants, sets
      // the marker that decides how many trailing characters hold the start index.
      if (encryptedAndSalted.charAt(saltLength + saltLength * constants[26])
          == (char) (constants[27] / (Integer.parseInt(numberText) + constants[1]) * constants[10] + constants[9]) + charOffset) {
        marker = constants[1];
        "".length();
        if (CipherStringDecoder.decode("", (byte) 50, 71).length() <= 0)
          return null;
      } else {
        marker = constants[0];
      }
      int hasMarker = marker;
      int suffixLength = constants[2];
      int shortSuffixLength = suffixLength - constants[1];
      String source = encryptedAndSalted;
      int sourceLength = encryptedAndSalted.length();
      int trimLength;
      if (hasMarker != 0) {
        trimLength = suffixLength;
        "".length();
        if (-StringDecoder13.decodeShift1212Alt("", (byte) 50, 68).length() > 0)
          return null;
      } else {
        trimLength = shortSuffixLength;
      }
      // The trailing characters are parsed as the start index; a tail that is not a number throws
      // NumberFormatException, which the catch below turns into a null result.
      String startDigits = source.substring(sourceLength - trimLength);
      int saltStartIndex = Integer.parseInt(startDigits);
      double filler = 25.6737373474;
      // Drops everything before the start index; the same trailing digits are still at the end and
      // are cut again when the payload is sliced.
      encryptedAndSalted = encryptedAndSalted.substring(saltStartIndex);
      base64Data.length();
      String trimmed = encryptedAndSalted;
      int startIndex = constants[1];
      int trimmedLength = encryptedAndSalted.length();
      int endTrim;
      if (hasMarker != 0) {
        endTrim = suffixLength;
        "".length();
        if (((101
                      + 48
                      - 15
                      + 29
                  ^ 140
                        + 145
                        - 155
                        + 23)
              & (100
                      + 92
                      - 72
                      + 8
                  ^ 185
                        + 135
                        - 145
                        + 11
                  ^ -StringShiftDecoder.decodeShiftPlain("", (byte) 50, 65)
                      .length()))
          < 0) return null;
      } else {
        endTrim = shortSuffixLength;
      }
      // The payload runs from startIndex up to the trailing digits, so data too short for these
      // bounds throws and also ends in null.
      byte[] encryptedBytes = trimmed.substring(startIndex, trimmedLength - endTrim).getBytes(utf8);
      // Base64 decoding happens before decryption; malformed Base64 or a failed decryption
      // surfaces as an exception rather than as text.
      return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedBytes)), utf8);
    } catch (Exception e) {
      // Every failure is printed and reported as null, so initStrings stores null for an entry
      // that cannot be decrypted.
      e.printStackTrace();
      return null;
    }
  }

  public String getHoverText() {
    return this.hoverText;
  }

  /**
   * Sets the hover event only when hoverText is present; the click actions are mutually exclusive,
   * with suggestCommand taking precedence over runCommand and runCommand over url, so only the
   * first non-null one is applied. Returns this for chaining.
   */
  public FragmentValue applyComponents() {
    if (this.hoverText != null) {
      super.setHoverEvent(
          HoverEvent.Action.SHOW_TEXT, new ComponentBuilder(this.hoverText).create());
      "".length();
    }
    if (this.suggestCommand != null) {
      super.setClickEvent(ClickEvent.Action.SUGGEST_COMMAND, this.suggestCommand);
      "".length();
      "".length();
      if ((0x3D ^ 0x39) <= -StringDecoder17.decodeShift127Alt("", (byte) 111, 65).length())
        return null;
    } else if (this.runCommand != null) {
      super.setClickEvent(ClickEvent.Action.RUN_COMMAND, this.runCommand);
      "".length();
      "".length();
      if (((24
                      + 187
                      - 27
                      + 9
                  ^ 42
                        + 50
                        - 14
                        + 84)
              & (30
                      + 71
                      - -86
                      + 34
                  ^ 72
                        + 106
                        - 71
                        + 83
                  ^ -StringDecoder82.decodeHighAlt("", (byte) 111, 70)
                      .length()))
          < 0) return null;
    } else if (this.url != null) {
      super.setClickEvent(ClickEvent.Action.OPEN_URL, this.url);
      "".length();
    }
    return this;
  }

  public String getSuggestCommand() {
    return this.suggestCommand;
  }

  public String getRunCommand() {
    return this.runCommand;
  }

  public String getUrl() {
    return this.url;
  }

  /**
   * Each send method reapplies the stored settings first, so values set after construction reach
   * the components that are sent.
   */
  public void sendToSender(LegacyChatPlayer message) {
    applyComponents();
    "".length();
    message.sendObject(toComponents());
  }

  public void sendToBukkit(Player receiver) {
    applyComponents();
    "".length();
    receiver.spigot().sendMessage(toComponents());
  }

  public void sendToBungee(ProxiedPlayer receiver) {
    applyComponents();
    "".length();
    receiver.sendMessage(toComponents());
  }

  /**
   * Setters only store the value and return this; nothing changes on the inherited events until
   * applyComponents or a send method runs.
   */
  public FragmentValue setHoverText(String hoverText) {
    this.hoverText = hoverText;
    return this;
  }

  public FragmentValue setSuggestCommand(String suggestCommand) {
    this.suggestCommand = suggestCommand;
    return this;
  }

  public FragmentValue setRunCommand(String runCommand) {
    this.runCommand = runCommand;
    return this;
  }

  public FragmentValue setUrl(String url) {
    this.url = url;
    return this;
  }

  /**
   * Overridden only to narrow the return type so text changes can be chained with the other
   * setters.
   */
  @Override
  public FragmentValue setText(String text) {
    super.setText(text);
    "".length();
    return this;
  }

  @Override
  public String toString() {
    // Interleaves five strings-table entries with the four settings; an unset field is appended by
    // StringBuilder as the word null.
    return new StringBuilder()
        .append(strings[constants[0]])
        .append(getHoverText())
        .append(strings[constants[1]])
        .append(getSuggestCommand())
        .append(strings[constants[2]])
        .append(getRunCommand())
        .append(strings[constants[3]])
        .append(getUrl())
        .append(strings[constants[4]])
        .toString();
  }

  // Decrypts an embedded string with a key mixed with the calling class name.
  public static String decryptWithClassName(String classNameHash, String cipherText, long key) {
    try {
      // The class name comes from a frame of the current stack, so the derived key and the result
      // depend on which class calls this method.
      StackTraceElement caller = Thread.currentThread().getStackTrace()[constants[2]];
      caller.getLineNumber();
      String className = caller.getClassName();
      long originalKey = key;
      long keyCopy = key;
      // keyExtension is the input length modulo constants[5], added to the owner's hash before
      // mixing.
      int keyExtension = classNameHash.length() % constants[5];
      String ownerName;
      if (className != null) {
        ownerName = className;
        "".length();
        if (ClassStringDecoder.decode("", (byte) 72, 70).length() < 0)
          return null;
      } else {
        ownerName = "";
      }
      // Addition binds tighter than XOR, so this is keyCopy ^ (keyExtension + hashCode); for
      // keyCopy 8, extension 1 and hash 2 the key becomes 8 ^ 3 = 11.
      key = keyCopy ^ keyExtension + ownerName.hashCode();

      char[] xoredChars = new char[classNameHash.length()];
      int idx = constants[26];
      char[] chars = classNameHash.toCharArray();
      int charCount = chars.length;
      int index = constants[0];
      // Each character is XORed with a running counter, advanced before use from its start at
      // constants[26], and with the low bits of the mixed key.
      while (index < charCount) {
        char c = chars[index];
        idx++;
        xoredChars[idx] = (char) (int) (c ^ idx ^ key);
        index++;
        "".length();
        if (((0xDB ^ 0x93 ^ (0xD1 ^ 0xC2))
                & (0xFB ^ 0x91 ^ (0 ^ 0x31) ^ -StringDecoder15.decodeHigh("", (byte) 72, 70).length()))
            != 0) return null;
      }
      Charset encoding = StandardCharsets.UTF_8;
      byte[] digestNameBytes =
          new byte[constants[3]];
      digestNameBytes[constants[1]] = (byte) constants[15];
      digestNameBytes[constants[2]] = (byte) constants[16];
      new String(digestNameBytes, encoding);
      String encryptedText = new String(xoredChars);
      digestNameBytes[constants[0]] = (byte) constants[19];
      String digestAlgorithm = new String(digestNameBytes, encoding);
      byte[] cipherNameBytes = new byte[constants[3]];
      cipherNameBytes[constants[2]] = (byte) constants[28];
      cipherNameBytes[constants[0]] = (byte) constants[15];
      cipherNameBytes[constants[1]] = (byte) constants[29];
      String cipherAlgorithm = new String(cipherNameBytes, encoding);
      // Unlike the character mixing, the cipher key uses originalKey, hashing its decimal digits
      // followed by cipherText; Arrays.copyOf then cuts or zero-pads the digest to constants[8]
      // bytes.
      SecretKeySpec secretKey =
          new SecretKeySpec(
              Arrays.copyOf(
                  MessageDigest.getInstance(digestAlgorithm)
                      .digest(String.valueOf(new StringBuilder().append(originalKey).append(cipherText))
                          .getBytes(encoding)),
                  constants[8]),
              cipherAlgorithm);
      Cipher cipher = Cipher.getInstance(cipherAlgorithm);
      cipher.init(constants[2], secretKey);
      return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.getBytes(encoding))), encoding);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Must run before anything else in the static initializer, because every other static step and
   * both decrypt methods use these entries as indices, lengths and byte values.
   */
  static void initConstants() {
    constants = new int[30];
    constants[0]
        = (0x1B ^ 0x4E)
        & ~(0x3E ^ 0x6B);
    constants[1]
        = StringDecoder13.decodeShift1212("",
                                                 (byte) 36,
                                                 70)
            .length();
    constants[2]
        = StringShiftDecoder.decodeShiftMinus1212("",
                                                          (byte) 36,
                                                          71)
            .length();
    constants[3]
        = StringDecoder11.decodeShift949("",
                                                 (byte) 36,
                                                 68)
            .length();
    constants[4]
        = 144
               + 116
               - 205
               + 93
           ^ 36
                 + 15
                 - -10
                 + 83;
    constants[5]
        = 0x10
           ^ 0x5F
                 ^ (0x7B ^ 0x31);
    constants[6]
        = 0x6D
           ^ 0x6B;
    constants[7]
        = 0x75
           ^ 0x72;
    constants[8]
        = 0 ^ 8;
    constants[9]
        = 0x5E
               ^ 0x46
           ^ (0x49 ^ 0x58);
    constants[10]
        = 0x3D ^ 0x37;
    constants[11]
        = 0x37
               ^ 0x30
           ^ (0x60 ^ 0x6C);
    constants[12]
        = 0xC9 ^ 0xA0;
    constants[13]
        = 150
               + 110
               - 94
               + 34
           ^ 94
                 + 83
                 - 63
                 + 77;
    constants[14]
        = 98
               + 207
               - 90
               + 0
           ^ 83
                 + 176
                 - 221
                 + 139;
    constants[15]
        = 0x49 ^ 0xD;
    constants[16]
        = 0xEA
               ^ 0xBD
           ^ (0x29 ^ 0x4B);
    constants[17]
        = 1
               + 24
               - -42
               + 172
           ^ 38
                 + 2
                 - -75
                 + 41;
    constants[18]
        = 0x27 ^ 0x4F;
    constants[19]
        = 0x3A
               ^ 0x1D
           ^ (0xE3 ^ 0x89);
    constants[20]
        = 0xFF
               ^ 0xC4
           ^ (0 ^ 0x57);
    constants[21]
        = 0xDE
               ^ 0x9A
           ^ (0x75 ^ 0x73);
    constants[22]
        = 0x20
               ^ 0x16
           ^ (0x67 ^ 0x3E);
    constants[23]
        = 0xAE ^ 0x9C;
    constants[24]
        = 0x5B
               ^ 0x76
           ^ (0xB8 ^ 0xAC);
    constants[25]
        = 0x92 ^ 0xA5;
    constants[26]
        = -CharStringDecoder.decodeChars("", (byte) 36, 68)
            .length();
    constants[27]
        = 0x86 ^ 0xBA;
    constants[28]
        = 0x40
           ^ 0x13;
    constants[29]
        = 0x1D ^ 0x58;
  }

  // Splits the key material carried in this class's source file name.
  static void initKeyParts() {
    // If the stack frame records no source file name, getFileName returns null and class
    // initialization fails here.
    String fileName = new Exception().getStackTrace()[constants[0]].getFileName();

    keyParts =
        fileName
            .substring(
                fileName.indexOf(
                        ByteCountProbe.probeChars("", (byte) 117, 67))
                    + constants[1],
                fileName.lastIndexOf(
                    StringShiftDecoder.decodeShiftPlus("", (byte) 117, 69)))
            .split(
                OldStringDecoder.decode("", (byte) 117, 71));
  }

  /**
   * Makes six decryption calls into the strings table, using decryptWithClassName for the first
   * and third and decryptString for the rest, each call taking two key parts.
   */
  static void initStrings() {
    strings = new String[constants[6]];
    strings[constants[0]]
        = decryptWithClassName(keyParts[constants[0]],
                               keyParts[constants[1]],
                               9205024301824782217L);
    strings[constants[1]]
        = decryptString(keyParts[constants[2]],
                        keyParts[constants[3]],
                        794388551804272966L);
    strings[constants[2]]
        = decryptWithClassName(keyParts[constants[4]],
                               keyParts[constants[5]],
                               1721427977652729196L);
    strings[constants[3]]
        = decryptString(keyParts[constants[6]],
                        keyParts[constants[7]],
                        6237685706186270143L);
    strings[constants[4]]
        = decryptString(keyParts[constants[8]],
                        keyParts[constants[9]],
                        4659806258601494264L);
    strings[constants[5]]
        = decryptString(keyParts[constants[10]],
                        keyParts[constants[11]],
                        7884158506482345310L);
    keyParts = null;
  }
}
