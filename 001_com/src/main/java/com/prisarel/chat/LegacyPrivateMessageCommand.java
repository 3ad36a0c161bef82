package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class LegacyPrivateMessageCommand extends LegacyChatCommand2<LegacyChat> {

  {
    setAsyncMode()
    .setTimeout(1.0)
    .addCompletion(strings3[intConstants[1]])
    .setUsage(strings3[intConstants[2]]);
  }

  @Override
  public List<String> complete(MessageSender6 sender, String alias, String[] args) {
    List<String> suggestions = ChannelUtil.getOnlinePlayers().stream()
    .map(OfflinePlayer::getName)
    .collect(Collectors.toList());

    if (BungeeSupport.isBungeecord()) {
      suggestions.addAll(owner.getBukkitMessenger().getTags().keySet());
    }

    return PrefixFilter.filterByPrefix(suggestions, args);
  }

  @Override
  public void perform(MessageSender6 sender, String label, String[] args) {
      if (!(sender instanceof LegacyChatPlayer)) {
        sender.sendMessage(LegacyMessage.playerOnly.format());
        return;
      }
      if (!sender.accepts(strings3[intConstants[3]])) {
        sender.sendMessage(LegacyMessage.noPermission.format(strings3[intConstants[4]]));
        return;
      }

      LegacyChatPlayer playerSender = (LegacyChatPlayer) sender;
      ExpiringCache userSettings = playerSender.getProfile();
      if (userSettings.hasKey(strings3[intConstants[5]]) && args.length < intConstants[2]) {
        String lastReceiver = userSettings.getString(strings3[intConstants[6]]);
        userSettings.remove(strings3[intConstants[7]]);
        Player lar = Bukkit.getServer().getPlayer(lastReceiver);
        if (lar != null) {
          sender.sendMessage(LegacyMessage.playerOnline.format(lastReceiver));
          return;
        }
      }

      if (args.length == 0) {
        sender.sendMessage(LegacyMessage.usage.format(label.toLowerCase()));
        return;
      }
      if (userSettings.hasKey(strings3[intConstants[8]])) {
        playerSender.sendMessage(LegacyMessage.disabled.format());
        return;
      }

      LegacyChatPlayer playerReceiver = owner.getSharedServer().getUser(args[intConstants[0]]);
      if (playerReceiver == null) {
        sender.sendMessage(LegacyMessage.playerNotFound.format(args[intConstants[0]]));
        return;
      }
      if (playerSender == playerReceiver) {
        sender.sendMessage(LegacyMessage.cannotMessageSelf.format());
        return;
      }

      ExpiringCache targetSettings = playerReceiver.getProfile();
      if (targetSettings.hasKey(strings3[intConstants[9]])) {
        playerSender.sendMessage(LegacyMessage.targetDisabled.format(playerReceiver.getName()));
        return;
      }
      List<String> ignoredPlayers = targetSettings.getWithDefault(strings3[intConstants[10]], null);
      if (ignoredPlayers != null && ignoredPlayers.contains(playerSender.getName().toLowerCase())) {
        playerSender.sendMessage(LegacyMessage.blockedByTarget.format(playerReceiver.getName()));
        return;
      }

      if (args.length == intConstants[1]) {
        sender.sendMessage(LegacyMessage.sendHint.format(label.toLowerCase(), playerReceiver.getName()));
        userSettings.set(strings3[intConstants[11]], playerReceiver.getName());
        return;
      }

      String message = String.join(strings3[intConstants[12]], Arrays.copyOfRange(args, intConstants[1], args.length));
      if (message.isEmpty()) {
        playerSender.sendMessage(LegacyMessage.emptyMessage.format());
        return;
      }

      AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(intConstants[1] != 0 /* async */, (Player) playerSender.original(), strings3[intConstants[13]] + message, new HashSet<>(ChannelUtil.getOnlinePlayers()));
      owner.getServer().getPluginManager().callEvent(event);

      String processedMessage = event.getMessage();
      if (!processedMessage.isEmpty() && !processedMessage.startsWith(strings3[intConstants[14]])) {
        userSettings.set(strings3[intConstants[15]], playerReceiver.getName());
        targetSettings.set(strings3[intConstants[16]], playerSender.getName());

        LegacyPrivateMessageEvent privateMessageEvent = new LegacyPrivateMessageEvent((Player)playerSender.original(), (Player)playerReceiver.original(), processedMessage);
        privateMessageEvent.notify(owner);
      }
  }

  
  static String[] fileNameParts;
  static int[] intConstants;
  static String[] strings3;

  static {
  initIntConstants();
  initFileNameParts();
  initStrings4();
}
  private static void initIntConstants() {
  intConstants = new int[44];
  intConstants[0] = (0x19 ^ 0x54) & ~(0x70 ^ 0x3d);
  intConstants[1] = TextDecoder.shiftBackLargeAlt("", (byte) 106, 71).length();
  intConstants[2] = LegacyChatStringDecoder.decodeShift127("", (byte) 106, 67).length();
  intConstants[3] = StringShiftDecoder2.decodeOffset949("", (byte) 106, 69).length();
  intConstants[4] = 3 ^ 0x1A ^ 0xAF ^ 0xB2;
  intConstants[5] = 0x5E ^ 0x5B;
  intConstants[6] = 0xA8 ^ 0xAE;
  intConstants[7] = 0x3C ^ 0x3B;
  intConstants[8] = 0x46 ^ 0x4E;
  intConstants[9] = 128 + 84 - 76 + 42 ^ 134 + 172 - 292 + 173;
  intConstants[10] = 0x1F ^ 0x15;
  intConstants[11] = 0xFB ^ 0xC2 ^ 0x3F ^ 0xD;
  intConstants[12] = 8 + 166 - 58 + 52 ^ 129 + 105 - 150 + 80;
  intConstants[13] = 0x7A ^ 0x2C ^ 0x24 ^ 0x7F;
  intConstants[14] = 0x6C ^ 0x62;
  intConstants[15] = 0xC3 ^ 0xA7 ^ 0xDA ^ 0xB1;
  intConstants[16] = 0x7C ^ 0xE ^ 0x16 ^ 0x74;
  intConstants[17] = 0x29 ^ 0x38;
  intConstants[18] = 2 ^ 0x50 ^ 0xEA ^ 0xAA;
  intConstants[19] = 0x5C ^ 0x4F;
  intConstants[20] = 0x37 ^ 0x23;
  intConstants[21] = 0x32 ^ 0x27;
  intConstants[22] = 0xD3 ^ 0xC5;
  intConstants[23] = 0x81 ^ 0x96;
  intConstants[24] = 0xA1 ^ 0xB9;
  intConstants[25] = 0xCA ^ 0xA6 ^ 6 ^ 0x73;
  intConstants[26] = 0x7C ^ 0x15;
  intConstants[27] = 0x23 ^ 0x54;
  intConstants[28] = 0x1C ^ 0x7A;
  intConstants[29] = 0x61 ^ 0x28 ^ 0xB6 ^ 0xBB;
  intConstants[30] = 184 + 88 - 179 + 94 ^ 78 + 89 - 147 + 122;
  intConstants[31] = 0xCE ^ 0xBD;
  intConstants[32] = 116 + 195 - 291 + 191 ^ 104 + 171 - 163 + 75;
  intConstants[33] = 0xB1 ^ 0xAF ^ 0x12 ^ 0x41;
  intConstants[34] = 0x60 ^ 0xC;
  intConstants[35] = 0x11 ^ 0x53;
  intConstants[36] = 0x12 ^ 0x7D;
  intConstants[37] = 0xD7 ^ 0x9C ^ 0xBB ^ 0xC2;
  intConstants[38] = 0xEB ^ 0xB4 ^ 0xC ^ 0x6A;
  intConstants[39] = 0xA3 ^ 0x94;
  intConstants[40] = -StringDecoderB.decodeShift127Alt("", (byte) 106, 65).length();
  intConstants[41] = 88 + 48 - -5 + 18 ^ 145 + 57 - 121 + 82;
  intConstants[42] = 51 + 224 - 94 + 53 ^ 95 + 125 - 84 + 49;
  intConstants[43] = 0x78 ^ 0x3D;
}

  public LegacyPrivateMessageCommand() {
    super(strings3[intConstants[0]]);
  }

  private static void initFileNameParts() {
    String fileName = new Exception().getStackTrace()[intConstants[0]].getFileName();
    String _name = AltLowShiftDecoder.decodeShift949("", (byte) 62, 68);
    fileName = fileName.substring(fileName.indexOf(_name) + intConstants[1], fileName.lastIndexOf(StringDecoder20.decodeOffset949Alt("", (byte) 62, 69)));
    String _name2 = ByteStringDecoder.decodeShift127("", (byte) 62, 67);
    fileNameParts = fileName.split(_name2);
  }
  
  private static void initStrings4() {
    strings3 = new String[intConstants[17]];
    strings3[intConstants[0]] = decryptStringByClass(fileNameParts[intConstants[0]], fileNameParts[intConstants[1]], 1845370129580150177L);
    strings3[intConstants[1]] = decryptStringByClass(fileNameParts[intConstants[2]], fileNameParts[intConstants[3]], 5429227172431155831L);
    strings3[intConstants[2]] = decryptString(fileNameParts[intConstants[4]], fileNameParts[intConstants[5]], 8267469581865146456L);
    strings3[intConstants[3]] = decryptStringByClass(fileNameParts[intConstants[6]], fileNameParts[intConstants[7]], -2220107687293075198L);
    strings3[intConstants[4]] = decryptString(fileNameParts[intConstants[8]], fileNameParts[intConstants[9]], -6613778922245021811L);
    strings3[intConstants[5]] = decryptString(fileNameParts[intConstants[10]], fileNameParts[intConstants[11]], -4743627794656634705L);
    strings3[intConstants[6]] = decryptStringByClass(fileNameParts[intConstants[12]], fileNameParts[intConstants[13]], 5856440689161771782L);
    strings3[intConstants[7]] = decryptStringByClass(fileNameParts[intConstants[14]], fileNameParts[intConstants[15]], -3109421947184586606L);
    strings3[intConstants[8]] = decryptString(fileNameParts[intConstants[16]], fileNameParts[intConstants[17]], -7660191860854900270L);
    strings3[intConstants[9]] = decryptString(fileNameParts[intConstants[18]], fileNameParts[intConstants[19]], 4522164876944056319L);
    strings3[intConstants[10]] = decryptString(fileNameParts[intConstants[20]], fileNameParts[intConstants[21]], 2989163985122283474L);
    strings3[intConstants[11]] = decryptStringByClass(fileNameParts[intConstants[22]], fileNameParts[intConstants[23]], -261167362934215070L);
    strings3[intConstants[12]] = decryptStringByClass(fileNameParts[intConstants[24]], fileNameParts[intConstants[25]], 2888633113828139821L);
    String _name3 = StringDecoder12.decodeByOffset949("", (byte) 57, 68);
    String _name4 = TextDecoder.shiftBack949("", (byte) 57, 69);
    strings3[intConstants[13]] = decryptStringByClass(_name3, _name4, -9209294148160455693L);
    String _name5 = StringDecoder5.decodeShift949("", (byte) 57, 68);
    String _name6 = ByteTextHelper.decodeShift127Alt("", (byte) 57, 65);
    strings3[intConstants[14]] = decryptStringByClass(_name5, _name6, 6637438793368105061L);
    String _name7 = StringCipher9.decodeOffset127Alt("", (byte) 57, 65);
    String _name8 = OldStringDecoder.decodeOffset127A("", (byte) 57, 65);
    strings3[intConstants[15]] = decryptStringByClass(_name7, _name8, 5898053148857230141L);
    String _name9 = StringShiftDecoder.decodeShiftMinus127("", (byte) 57, 65);
    String _name10 = StringCipher9.decodeOffset949("", (byte) 57, 69);
    strings3[intConstants[16]] = decryptString(_name9, _name10, 530693321470913112L);
    fileNameParts = null;
  }

  // XOR-decodes the data with a seed mixed with the caller's class name, then decrypts it with a key digested from the seed and key part
  public static String decryptStringByClass(String encryptedData, String base64Key, long localSeed) {
    try {
      StackTraceElement caller = Thread.currentThread().getStackTrace()[intConstants[2]];
      caller.getLineNumber();
      String callerClassName = caller.getClassName();
      long originalSeed = localSeed;
      long seed = localSeed;
      int lengthRemainder = encryptedData.length() % intConstants[5];
      String className;
      if (callerClassName != null) {
        className = callerClassName;
        if (CharShiftDecoder.decodeShift949("", (byte) 64, 68).length()
            <= -StringDecoder11.decodeShift949("", (byte) 64, 68).length()) {
          return null;
        }
      } else {
        className = "";
      }
      localSeed = seed ^ lengthRemainder + className.hashCode();

      char[] charSequence = new char[encryptedData.length()];
      int index = intConstants[40];
      char[] encryptedChars = encryptedData.toCharArray();
      int length = encryptedChars.length;
      int position = intConstants[0];
      while (position < length) {
        char c = encryptedChars[position];
        index++;
        charSequence[index] = (char) (int) (c ^ index ^ localSeed);
        position++;
        if (AltLowShiftDecoder.decodeShift1212Alt("", (byte) 64, 70).length()
            == -LegacyStringDecoder2.decodeShift1212Alt("", (byte) 64, 70).length()) {
          return null;
        }
      }

      Charset charset = StandardCharsets.UTF_8;
      byte[] digestBytes = new byte[intConstants[3]];
      digestBytes[intConstants[1]] = (byte) intConstants[29];
      digestBytes[intConstants[2]] = (byte) intConstants[30];
      new String(digestBytes, charset);
      String dataFragment = new String(charSequence);
      digestBytes[intConstants[0]] = (byte) intConstants[33];
      String digestName = new String(digestBytes, charset);
      byte[] algorithmBytes = new byte[intConstants[3]];
      algorithmBytes[intConstants[2]] = (byte) intConstants[42];
      algorithmBytes[intConstants[0]] = (byte) intConstants[29];
      algorithmBytes[intConstants[1]] = (byte) intConstants[43];
      String algorithm = new String(algorithmBytes, charset);
      SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestName)
          .digest((originalSeed + base64Key).getBytes(charset)), intConstants[8]), algorithm);
      Cipher cipher = Cipher.getInstance(algorithm);
      cipher.init(intConstants[2], secretKey);
      return new String(cipher.doFinal(Base64.getDecoder().decode(dataFragment.getBytes(charset))), charset);
    } catch (Exception exception) {
      exception.printStackTrace();
      return null;
    }
  }

  // Strips the padding around the Base64 payload, then decrypts it with a key digested from the seed and key part
  public static String decryptString(String encryptedData, String base64Key, long localSeed) {
    try {
      byte[] algorithmBytes = new byte[intConstants[8]];
      Charset charset = StandardCharsets.UTF_8;
      algorithmBytes[intConstants[5]] = (byte) intConstants[26];
      algorithmBytes[intConstants[3]] = (byte) intConstants[27];
      byte[] digestBytes = new byte[intConstants[3]];
      algorithmBytes[intConstants[4]] = (byte) intConstants[28];
      digestBytes[intConstants[1]] = (byte) intConstants[29];
      digestBytes[intConstants[2]] = (byte) intConstants[30];
      algorithmBytes[intConstants[6]] = (byte) intConstants[31];
      algorithmBytes[intConstants[7]] = (byte) intConstants[32];
      new String(digestBytes, charset);
      digestBytes[intConstants[0]] = (byte) intConstants[33];
      String digestName = new String(digestBytes, charset);
      algorithmBytes[intConstants[1]] = (byte) intConstants[34];
      algorithmBytes[intConstants[0]] = (byte) intConstants[35];
      algorithmBytes[intConstants[2]] = (byte) intConstants[36];
      String algorithm = new String(algorithmBytes, charset);
      SecretKeySpec secretKey = new SecretKeySpec(MessageDigest.getInstance(digestName)
          .digest((localSeed + base64Key).getBytes(charset)), algorithm);
      Cipher cipher = Cipher.getInstance(algorithm);
      cipher.init(intConstants[2], secretKey);

      String data = encryptedData;
      int dataLength = encryptedData.length();
      char[] digits = new char[intConstants[2]];
      digits[intConstants[0]] = (char) intConstants[37];
      digits[intConstants[1]] = (char) intConstants[38];
      String number = new String(digits);
      int offset = intConstants[39];
      int longSuffix;
      if (data.charAt(dataLength + dataLength * intConstants[40])
          == (char) (intConstants[41] / (Integer.parseInt(number) + intConstants[1]) * intConstants[10] + intConstants[9]) + offset) {
        longSuffix = intConstants[1];
      } else {
        longSuffix = intConstants[0];
      }
      int longLength = intConstants[2];
      int shortLength = longLength - intConstants[1];
      String source = data;
      int sourceLength = data.length();
      int suffixLength;
      if (longSuffix != 0) {
        suffixLength = longLength;
        if (LegacyChatStringDecoder.decodeShift949("", (byte) 60, 68).length() < 0) {
          return null;
        }
      } else {
        suffixLength = shortLength;
      }
      // the trailing digits give where the payload starts
      int start = Integer.parseInt(source.substring(sourceLength - suffixLength));
      data = data.substring(start);
      String trimmed = data;
      int from = intConstants[1];
      int trimmedLength = data.length();
      int trailing;
      if (longSuffix != 0) {
        trailing = longLength;
      } else {
        trailing = shortLength;
      }
      byte[] payload = trimmed.substring(from, trimmedLength - trailing).getBytes(charset);
      return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
    } catch (Exception exception) {
      exception.printStackTrace();
      return null;
    }
  }
}
