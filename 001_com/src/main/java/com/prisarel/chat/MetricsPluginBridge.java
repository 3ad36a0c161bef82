/*
 * Adapts an NChatPlugin running on a BungeeCord proxy to the PluginHost3 lifecycle, forwarding
 * load, preload, enable and disable calls and handing out proxy and config adapters. On reload it
 * asks the core's dependency manager for a library and publishes the proxy's server list as a
 * metrics chart. Its text comes from the static decodedStrings table, filled once when the class
 * loads: initConstants builds an int table, loadEncodedStrings reads encoded pieces from a
 * stack-trace file name, and initStrings turns them into plain strings through two cipher
 * routines. Each step indexes the tables built before it, so the order is fixed.
 */
package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.plugin.PluginDescription;

final class MetricsPluginBridge implements PluginHost3 {

  static {
    // Must run first, because both later steps index constants.
    initConstants();
    // Has to precede initStrings, which reads encodedStrings and then clears it.
    loadEncodedStrings();
    initStrings();
  }


  /**
   * The wrapped plugin; every lifecycle call is forwarded to it, and reload reaches its core for
   * dependencies and metrics.
   */
  final NChatPlugin plugin;

  @Override
  public void loadPlugin() {
    plugin.loadPlugin();
  }

  @Override
  public ServerApi getSettings() {
    // A new adapter wraps the proxy on every call; nothing is cached.
    return new BungeeProxyAdapter(plugin.getProxy());
  }

  @Override
  public void reload() {
    // The dependency is named by three decoded strings; a false result is only logged, and reload
    // still goes on to the chart.
    if (!plugin.core.getDependencyManager().loadDependency(decodedStrings[constants[0]], decodedStrings[constants[1]], decodedStrings[constants[2]])) {
      LegacyChatMessenger.error(decodedStrings[constants[3]]);
    }
    // Each server becomes name, separator and socket address via formatServerEntry, and the
    // entries are joined into one chart value; a NoSuchMethodError from a proxy API lacking one of
    // these methods makes reload skip the chart silently.
    try {
      Map<String, ServerInfo> servers = plugin.getProxy().getServers();
      List<String> collect = servers.entrySet()
        .stream()
        .map(MetricsPluginBridge::formatServerEntry)
        .collect(Collectors.toList());
      plugin.core.getMetrics().addChart(decodedStrings[constants[4]], String.join(decodedStrings[5], collect));
    } catch (NoSuchMethodError ignored) {
    }
  }

  @Override
  public void preloadPlugin() {
    plugin.preloadPlugin();
  }

  @Override
  public void disablePlugin() {
    plugin.disablePlugin();
  }

  @Override
  public LegacyDataStorage getLoader() {
    // Creates a fresh config adapter bound to this bridge on each call.
    return new LegacyBungeeConfigAdapter(this);
  }

  @Override
  public boolean isPluginLoaded(String plugin) {
    // output keeps constants[0] unless a check fails, in which case it becomes constants[1]; the
    // result is only its lowest bit.
    int output = constants[0];
    PluginDescription description = this.plugin.getDescription();
    // A name mismatch sends a message that names both the expected name and the description's
    // name.
    if (!description.getName().equals(plugin)) {
      this.plugin.sendMessage(decodedStrings[6] + plugin + decodedStrings[7] + this.plugin.getDescription().getName() + decodedStrings[8]);
      output = constants[1];
    }
    // An independent author check against decodedStrings[9]; both messages can be sent in the same
    // call.
    if (!description.getAuthor().equals(decodedStrings[9])) {
      this.plugin.sendMessage(decodedStrings[10] + plugin + decodedStrings[11]);
      output = constants[1];
    }
    return (output & 1) != 0;
  }

  @Override
  public void enablePlugin() {
    plugin.enablePlugin();
  }

    //internal method
    public static String decryptString(String message, final String functionName, long whatever) {
        // Decodes in two stages: a per-character XOR keyed on the seed and the calling class, then
        // a cipher keyed from a digest of the original seed plus functionName. Any exception is
        // printed and null is returned, so a failed entry shows up as a null string rather than an
        // error.
        try {
            int lineNumber = Thread.currentThread().getStackTrace()[constants[2]].getLineNumber();
            // The caller's class name comes from the stack frame at index constants[2], so the
            // result depends on which class calls this method.
            String callerClassName = Thread.currentThread().getStackTrace()[constants[2]].getClassName();
            long input = whatever;
            // By Java precedence this adds the class name's hash to the message length modulo
            // constants[5] and XORs the sum into the working seed; the untouched seed stays in
            // input for the key.
            whatever ^= (callerClassName != null ? callerClassName : "").hashCode() + message.length() % constants[5];
            char[] chars = new char[message.length()];
            int index = constants[36];
            // Each character is XORed with its running index and the low 16 bits of the mixed
            // seed; index is pre-incremented, so the first slot written is constants[36] plus one.
            for (char ch : message.toCharArray()) chars[++index] = (char) (ch ^ index ^ whatever);
            Charset charSet = StandardCharsets.UTF_8;
            byte[] bytes = new byte[constants[3]];
            bytes[constants[1]] = ((byte) constants[25]);
            bytes[constants[2]] = ((byte) constants[26]);
            new String(bytes, charSet);
            String text = new String(chars);
            bytes[constants[0]] = (byte) constants[29];
            // The digest and cipher names are assembled from byte arrays rather than written as
            // literals.
            String algorithm = new String(bytes, charSet);
            byte[] bytes1 = new byte[constants[3]];
            bytes1[constants[2]] = (byte) constants[38];
            bytes1[constants[0]] = (byte) constants[25];
            bytes1[constants[1]] = (byte) constants[39];
            String cipherName = new String(bytes1, charSet);
            // The key is the digest of the seed and functionName in UTF-8, cut to constants[8]
            // bytes by Arrays.copyOf, which would pad with zeros if the digest were shorter.
            SecretKeySpec sks = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(algorithm).digest((input + functionName).getBytes(charSet)), constants[8]), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(constants[2], sks);
            // The XOR output is read as Base64, run through the cipher, and the resulting bytes
            // are read back as UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.getBytes(charSet))), charSet);
        } catch (Exception ep) {
            ep.printStackTrace();
            return null;
        }
    }

    //internal method
    static String formatServerEntry(Map.Entry entry) {
        // The raw Map.Entry is cast, so it expects String keys and ServerInfo values; the
        // separator between name and address is a decoded string.
        return ((String) entry.getKey() + decodedStrings[12] + ((ServerInfo) entry.getValue()).getSocketAddress());
    }

  //internal method
  static void initStrings() {
    // Allocates constants[13] slots and fills each one from an encoded payload, a salt and a fixed
    // seed, switching between the two decoders entry by entry; the last two entries take their
    // payload and salt from other decoder classes instead of encodedStrings.
    decodedStrings = new String[constants[13]];
    decodedStrings[constants[0]] =  decryptString(encodedStrings[constants[0]], encodedStrings[constants[1]], -1632656685553835586L);
    decodedStrings[constants[1]] =  decryptString(encodedStrings[constants[2]], encodedStrings[constants[3]], 7614241234923762250L);
    decodedStrings[constants[2]] =  decryptStringAlt(encodedStrings[constants[4]], encodedStrings[constants[5]], 2110880304717927312L);
    decodedStrings[constants[3]] =  decryptString(encodedStrings[constants[6]], encodedStrings[constants[7]], 167330568568076571L);
    decodedStrings[constants[4]] =  decryptStringAlt(encodedStrings[constants[8]], encodedStrings[constants[9]], -5270902047204200933L);
    decodedStrings[constants[5]] =  decryptStringAlt(encodedStrings[constants[10]], encodedStrings[constants[11]], -193604701882603686L);
    decodedStrings[constants[6]] =  decryptString(encodedStrings[constants[12]], encodedStrings[constants[13]], -5739180858835977953L);
    decodedStrings[constants[7]] =  decryptStringAlt(encodedStrings[constants[14]], encodedStrings[constants[15]], -4047933304364631853L);
    decodedStrings[constants[8]] =  decryptStringAlt(encodedStrings[constants[16]], encodedStrings[constants[17]], 1228935603866736591L);
    decodedStrings[constants[9]] =  decryptStringAlt(encodedStrings[constants[18]], encodedStrings[constants[19]], -7687882116845360633L);
    decodedStrings[constants[10]] =  decryptString(encodedStrings[constants[20]], encodedStrings[constants[21]], -1726217241716849081L);
    decodedStrings[constants[11]] =  decryptString(StringShiftDecoder2.decodeOffset1212Alt("", (byte)45, 71), StringDecoder13.decodeShiftMid("", (byte)45, 69), 4473379137294859156L);
    decodedStrings[constants[12]] =  decryptString(StringDecoder20.decodeOffset1212("", (byte)45, 71), PackedStringDecoder.decodeAsciiAlt("", (byte)45, 65), 3912073960903727913L);
    // Drops the encoded pieces after decoding, so a second call would index a null array.
    encodedStrings = null;
  } public MetricsPluginBridge(NChatPlugin plugin) {
    this.plugin = plugin;
  }

    //internal method
    public static String decryptStringAlt(String msg, final String salt, long seed) {
        // Unlike decryptString, this keys the cipher with the full digest of seed and salt and
        // ignores the caller; msg ends with a decimal offset one or two characters long, which
        // picks where the payload starts.
        try {
            byte[] bytes2 = new byte[constants[8]];
            Charset charset = StandardCharsets.UTF_8;
            bytes2[constants[5]] =((byte) constants[22]);
            bytes2[constants[3]] =((byte) constants[23]);
            byte[] bytes = new byte[constants[3]];
            bytes2[constants[4]] = (byte) constants[24];
            bytes[constants[1]] = (byte) constants[25];
            bytes[constants[2]] = (byte) constants[26];
            bytes2[constants[6]] = (byte) constants[27];
            bytes2[constants[7]] = (byte) constants[28];
            new String(bytes, charset);
            bytes[constants[0]] = (byte) constants[29];
            String algorithm = new String(bytes, charset);
            bytes2[constants[1]] = (byte) constants[30];
            bytes2[constants[0]] = (byte) constants[31];
            bytes2[constants[2]] = (byte) constants[32];
            String cipherName = new String(bytes2, charset);
            SecretKeySpec sks = new SecretKeySpec(MessageDigest.getInstance(algorithm).digest((seed + salt).getBytes(charset)), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(constants[2], sks);
            int i = constants[33];
            char[] chars = new char[constants[2]];
            chars[constants[0]] = (char) i;
            chars[constants[1]] = (char) constants[34];
            // the first character decides whether the offset suffix is one or two characters long
            boolean longSuffix = msg.charAt(msg.length()+msg.length() * constants[36]) == (char) (constants[37] / (Integer.parseInt(new String(chars)) + constants[1]) * constants[10] + constants[9]) + constants[35];
            int whatever = constants[2];
            whatever -= constants[1];
            // whatever ends as constants[2] minus constants[1]; the suffix is constants[2]
            // characters long when longSuffix holds, and that difference otherwise.
            String data = msg.substring(msg.length() - (longSuffix ? constants[2] : whatever));
            int offset = Integer.parseInt(data);
            double filler = 25.6737373474;

            // After the cut at offset, the payload also loses its first constants[1] characters
            // and the suffix before Base64 decoding; a missing or non-numeric suffix lands in the
            // catch and yields null.
            msg = msg.substring(offset);
            byte[] payload = msg
                    .substring(constants[1], msg.length() - (longSuffix ? constants[2] : whatever))
                    .getBytes(charset);
            byte[] jojo = Base64.getDecoder().decode(payload);
            byte[] decrypted = cipher.doFinal(jojo);
            return new String(decrypted, charset);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    //internal method
    static void initConstants() {
        // Fills the 40-entry int table that every other method indexes; several entries depend on
        // the lengths of strings returned by decoder classes, so those classes are loaded and
        // called here.
        constants = new int[40];
        constants[0] =
                (0xe7 ^ 0xae ^ (0xbb ^ 0xc6)) & (139 + 4 - 4 + 13 ^ 167 + 88 - 195 + 112
                        ^ -LegacyStringDecoder6.decodeText("", (byte) 65, 67).length());
        constants[1] =
                LegacyTextCipher.decode("", (byte) 65, 69).length();
        constants[2] =
                TextScrambler.decode("", (byte) 65, 67).length();
        constants[3] =
                LegacyEncodedText.decode("", (byte) 65, 68).length();
        constants[4] =
                0x8a ^ 0x8c ^ TextCodec.decode("", (byte) 65, 71).length();
        constants[5] = //5
                0x61 ^ 0x5b ^ (0x12 ^ 0x2d);
        constants[6] = //6
                148 + 92 - 183 + 115 ^ 145 + 136 - 123 + 12;
        constants[7] = //7
                0x82 ^ 0xae ^ (0x26 ^ 0xd);
        constants[8] = //8
                0x68 ^ 0x60;
        constants[9] = //9
                105 + 24 - -5 + 21 ^ 42 + 44 - 5 + 65;
        constants[10] = //10
                0x6f ^ 0x65;
        constants[11] = //11
                0xda ^ 0xc1 ^ (7 ^ 0x17);
        constants[12] = //12
                0xe2 ^ 0x96 ^ (0xec ^ 0x94);
        constants[13] = //13
                0x25 ^ 0x28;
        constants[14] = //14
                0xaa ^ 0xa4;
        constants[15] = //15
                0x21 ^ 0x2e;
        constants[16] = //16
                0x2a ^ 0x72 ^ (0x5d ^ 0x15);
        constants[17] = //17
                44 + 50 - 65 + 156 ^ 2 + 129 - 120 + 157;
        constants[18] = //18
                0x36 ^ 0x24;
        constants[19] = //19
                0x35 ^ 0x26;
        constants[20] = //20
                0x7a ^ 0x6e;
        constants[21] = //21
                0x7c ^ 0x69;
        constants[22] = //105
                0x66 ^ 0xf;
        constants[23] = //119
                8 ^ 0x6f ^ (2 ^ 0x12);
        constants[24] = //102
                194 + 60 - 74 + 62 ^ 60 + 105 - 22 + 5;
        constants[25] = //68
                0xd9 ^ 0xbf ^ (0x2b ^ 9);
        constants[26] = //53
                0xbb ^ 0x8e;
        constants[27] = //115
                0xf1 ^ 0x82;
        constants[28] = //104
                0x3a ^ 0x5a ^ (0xa4 ^ 0xac);
        constants[29] = //77
                49 + 5 - -124 + 33 ^ 66 + 147 - 173 + 118;
        constants[30] = //108
                0xd8 ^ 0xa9 ^ (0xdf ^ 0xc2);
        constants[31] =
                0xc3 ^ 0x82 ^ StringDecoder13.decodeText("", (byte) 65, 70).length();
        constants[32] = //111
                0xd ^ 0x62;
        constants[33] = //50
                26 + 180 - 42 + 18 ^ 97 + 124 - 216 + 127;
        constants[34] =
                0xfc ^ 0xc7 ^ CharCodec.decode("", (byte) 65, 68).length();
        constants[35] = //55
                0xf7 ^ 0xc0;
        constants[36] =
                -TextCodec.decodeAlt("", (byte) 65, 69).length();
        constants[37] = //60
                98 + 89 - 168 + 148 ^ 16 + 126 - 139 + 152;
        constants[38] = //83
                0x61 ^ 0x32;
        constants[39] = //69
                0x24 ^ 0x61;

    }

  //internal method
  static void loadEncodedStrings() {
    // Reads the file name recorded in the stack frame at index constants[0], keeps the text
    // between two decoded markers, and splits it on a decoded separator; initStrings consumes the
    // pieces in payload and salt pairs.
    String returnAddress = new Exception().getStackTrace()[constants[0]].getFileName();
    String s2 = returnAddress.substring(returnAddress.indexOf(StringDecoder18.unshiftCharsAlt949("",(byte)12,69)) + constants[1], returnAddress.lastIndexOf(LegacyStringDecoder6.decodeShift1212("",(byte)12,70)));
    encodedStrings = s2.split(LegacyStringDecoder3.decodeShift127("",(byte)12,67));
  }

    //decoded strings
    static String[] decodedStrings;

    //class constants
    static int[] constants;

    //stored encoded strings
    static String[] encodedStrings;

}
