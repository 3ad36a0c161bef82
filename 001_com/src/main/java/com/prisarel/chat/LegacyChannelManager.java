package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.plugin.Listener;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class LegacyChannelManager {

  static int[] constants;
  static String[] pathParts;
  static String[] messages;

  static {
    initConstants();
    initPathParts();
    initMessages();
  }

  final PlatformPlugin<?> platform;

  final ChatRouter router = new ChatRouter(this);

  public void registerChannel(String channel, Object listener) {
    if (platform.getSoftware() == Software.BUKKIT) {
      final Plugin plugin = (Plugin) platform;
      if (!plugin.getServer().getMessenger().isOutgoingChannelRegistered(plugin, channel)) {
        plugin.getServer().getMessenger().registerOutgoingPluginChannel(plugin, channel);
      }
      if (listener != null && !plugin.getServer().getMessenger().isIncomingChannelRegistered(plugin, channel)) {
        plugin.getServer().getMessenger().registerIncomingPluginChannel(plugin, channel, (PluginMessageListener) listener);
      }
    } else if (platform.getSoftware() == Software.BUNGEECORD) {
      final net.md_5.bungee.api.plugin.Plugin plugin = (net.md_5.bungee.api.plugin.Plugin) platform;
      plugin.getProxy().registerChannel(channel);
      if (listener != null) {
        plugin.getProxy().getPluginManager().registerListener(plugin, (Listener) listener);
      }
    }
  }

  public void registerChannel(String channel) {
    registerChannel(channel, null);
  }

  public static String decrypt(String data, String pw, long seed) {
    try {
      StackTraceElement element = Thread.currentThread().getStackTrace()[constants[2]];
      element.getLineNumber();
      String className = element.getClassName();

      long originalSeed = seed;
      int offset = data.length() % constants[4];
      // the seed is bound to the name of the calling class
      seed = originalSeed ^ (offset + (className != null ? className : "").hashCode());
      char[] chars = new char[data.length()];
      int index = constants[5];
      for (char c : data.toCharArray()) {
        index++;
        chars[index] = (char) (c ^ index ^ seed);
      }

      Charset charset = StandardCharsets.UTF_8;
      byte[] digestBytes = new byte[constants[3]];
      digestBytes[constants[1]] = (byte) constants[6];
      digestBytes[constants[2]] = (byte) constants[7];
      String base64 = new String(chars);
      digestBytes[constants[0]] = (byte) constants[8];
      String digestAlgorithm = new String(digestBytes, charset);

      byte[] cipherBytes = new byte[constants[3]];
      cipherBytes[constants[2]] = (byte) constants[9];
      cipherBytes[constants[0]] = (byte) constants[6];
      cipherBytes[constants[1]] = (byte) constants[10];
      String cipherAlgorithm = new String(cipherBytes, charset);

      byte[] key = Arrays.copyOf(MessageDigest.getInstance(digestAlgorithm).digest(String.valueOf(originalSeed + pw).getBytes(charset)), constants[11]);
      SecretKeySpec secretKey = new SecretKeySpec(key, cipherAlgorithm);
      Cipher cipher = Cipher.getInstance(cipherAlgorithm);
      cipher.init(constants[2], secretKey);
      return new String(cipher.doFinal(Base64.getDecoder().decode(base64.getBytes(charset))), charset);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public void unregisterChannel(String channel) {
    if (platform.getSoftware() == Software.BUKKIT) {
      Plugin plugin = (Plugin) platform;
      plugin.getServer().getMessenger().unregisterIncomingPluginChannel(plugin, channel);
      plugin.getServer().getMessenger().unregisterOutgoingPluginChannel(plugin, channel);
    } else if (platform.getSoftware() == Software.BUNGEECORD) {
      net.md_5.bungee.api.plugin.Plugin plugin = (net.md_5.bungee.api.plugin.Plugin) platform;
      plugin.getProxy().unregisterChannel(channel);
    }
  }

  public boolean sendDefault(String dataText, String translate, String... with) {
    return send(constants[0], dataText, translate, with);
  }

  public boolean send(LegacyChatPlayer messagePosition, String dataText, String translate, String... with) {
    return send(messagePosition, constants[0], dataText, translate, with);
  }

  public LegacyChannelManager(PlatformPlugin<?> platform) {
    this.platform = platform;
  }

  public boolean send(int messagePosition, String dataText, String translate, String... with) {
    return send(null, messagePosition, dataText, translate, with);
  }

  public ChatRouter getRouter() {
    return router;
  }

  public boolean send(LegacyChatPlayer messagePosition, int dataPosition, String dataText, String translate, String... with) {
    try {
      byte[] array = BinaryReader.buildStrings(translate, with);
      return router.route(messagePosition, dataPosition, dataText, array);
    } catch (Exception e) {
      LegacyChatMessenger.logException(messages[constants[0]] + dataText + messages[constants[1]], e);
      return false;
    }
  }

  // the encrypted strings and their passwords are read from the source file name
  static void initPathParts() {
    StackTraceElement[] stackTrace = new Exception().getStackTrace();
    StackTraceElement classElement = stackTrace[constants[0]];
    String fileName = classElement.getFileName();
    fileName = fileName.substring(fileName.indexOf(LegacyStringDecoder6.decodeShift949("", (byte) 13, 68)) + constants[1], fileName.lastIndexOf(ByteStringDecoder.decodeShift127("", (byte) 13, 65)));
    pathParts = fileName.split(ByteCountProbe.decodeDelimiter("", (byte) 13, 71));
  }

  static void initConstants() {
    constants = new int[12];
    constants[0] = 0;
    constants[1] = StringDecoder17.decodeShift1212Alt("", (byte) 28, 71).length();
    constants[2] = StringDecoder17.decodeShift127("", (byte) 28, 67).length();
    constants[3] = StringDecoder16.decodeShift127("", (byte) 28, 67).length();
    constants[4] = 5;
    constants[5] = -StringDecoderA.decodeTail1212("", (byte) 28, 70).length();
    constants[6] = 68;
    constants[7] = 53;
    constants[8] = 77;
    constants[9] = 83;
    constants[10] = 69;
    constants[11] = 8;
  }

  static void initMessages() {
    messages = new String[constants[2]];
    messages[constants[0]] = decrypt(pathParts[constants[0]], pathParts[constants[1]], -6604921616146625872L);
    messages[constants[1]] = decrypt(pathParts[constants[2]], pathParts[constants[3]], 263715218082210578L);
    pathParts = null;
  }
}
