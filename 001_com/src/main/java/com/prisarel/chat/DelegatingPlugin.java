/*
 * Wraps a core PlatformPlugin and forwards almost every interface call to the object held in core,
 * which setCore installs and getCore exposes. The static block must run its three steps in order:
 * initC fills the ints table, initClassNames cuts encoded segments out of the source file name
 * into parts, and initStrings decrypts pairs of parts into strings and then drops parts. Both
 * static decryptors hash the seed followed by the salt into a key, Base64-decode a cleaned form of
 * the input and decrypt it. In this class only toString reads the decrypted strings.
 */
package com.prisarel.chat;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Logger;

/**
 * Base plugin that forwards each platform call to a wrapped core plugin.
 */
public abstract class DelegatingPlugin implements PlatformPlugin<Object> {

  /**
   * Segments split from the source file name; initStrings consumes them in pairs and sets this to
   * null, so any later read finds null.
   */
  static String[] parts;
  /**
   * Shared index and constant table read by every other static step and both decryptors, so initC
   * has to fill it before anything else runs.
   */
  static int[] ints;
  /**
   * Sized by ints[4] and filled by initStrings; an entry stays null if its decryption fails.
   */
  static String[] strings;
  /**
   * Null until setCore is called; every forwarding method then throws NullPointerException.
   */
  protected PlatformPlugin<?> core;

  static {
    // Order matters: initClassNames indexes ints, and initStrings needs both ints and parts.
    initC();
    initClassNames();
    initStrings();
  }

  /**
   * Unlike the overrides around it, this lifecycle hook does nothing and does not reach core; a
   * subclass must override it to act.
   */
  public void loadPlugin() {}

  @Override
  public String getName() {
    return core.getName();
  }

  public void enablePlugin() {}

  public void disablePlugin() {}

  @Override
  public boolean isEnabled() {
    return core.isEnabled();
  }

  @Override
  public File getDataFolder() {
    return core.getDataFolder();
  }

  @Override
  public String getVersion() {
    return core.getVersion();
  }

  @Override
  public Logger getLogger() {
    return core.getLogger();
  }

  @Override
  public Software getSoftware() {
    return core.getSoftware();
  }

  @Override
  public void registerListeners(ChatEventSupport listener, ChatEventSupport... others) {
    core.registerListeners(listener, others);
  }

  @Override
  public void registerCommands(LegacyChatCommand2<?> command, LegacyChatCommand2<?>... others) {
    core.registerCommands(command, others);
  }

  @Override
  public FileStorage getNConfig() {
    return core.getNConfig();
  }

  @Override
  public SupportReporter getNplugin() {
    return core.getNplugin();
  }

  @Override
  public ChatHistoryLoader getManagement() {
    return core.getManagement();
  }

  public void preloadPlugin() {}

  @Override
  public void sendMessage(String x) {
    core.sendMessage(x);
  }

  @Override
  public DependencyManager getDependencyManager() {
    return core.getDependencyManager();
  }

  @Override
  public Task2 runTaskLater(boolean async, Runnable runnable, long delay, TimeUnit unit) {
    return core.runTaskLater(async, runnable, delay, unit);
  }

  @Override
  public Task2 runTaskLater(boolean async, Consumer<Task2> cons, long delay, TimeUnit unit) {
    return core.runTaskLater(async, cons, delay, unit);
  }

  @Override
  public void shutdownPlugin() {
    core.shutdownPlugin();
  }

  @Override
  public String toString() {
    // Builds name, separator, version, then either a single fixed suffix when getNplugin is null
    // or an opening piece, the build and a closing piece; getNplugin is called twice, so both
    // calls must agree.
    return core.getName() + strings[ints[0]] + core.getVersion()
        + (core.getNplugin() == null ? strings[ints[1]]
          : (strings[ints[2]] + core.getNplugin().getBuild() + strings[ints[3]]));
  }

  @Override
  public Metrics getMetrics() {
    return core.getMetrics();
  }

  @Override
  public File getCoreFolder() {
    return core.getCoreFolder();
  }

  static void initStrings() {
    // Each decryptor call below takes a ciphertext and salt pair from parts plus its own seed.
    strings = new String[ints[4]];

    strings[ints[0]] = decryptAesStack(parts[ints[0]], parts[ints[1]], -569862590517295773L);
    strings[ints[1]] = decryptAesStack(parts[ints[2]], parts[ints[3]], -523350590272862009L);
    strings[ints[2]] = decryptAesParam(parts[ints[4]], parts[ints[5]], -4161605240786755231L);
    strings[ints[3]] = decryptAesStack(parts[ints[6]], parts[ints[7]], -4642755173383274005L);

    // Drops the segments once decrypted, so initStrings cannot be run a second time.
    parts = null;
  }

  @Override
  public <T> T getAbstractCore() {
    // Returns this wrapper, not core; the cast is unchecked, so a wrong T fails with
    // ClassCastException at the caller's assignment.
    return (T) this;
  }


  @Override
  public Task2 runTask(boolean async, Runnable runnable) {
    return core.runTask(async, runnable);
  }

  @Override
  public Task2 runTask(boolean async, Consumer<Task2> cons) {
    return core.runTask(async, cons);
  }

  @Override
  public Task2 runTaskTimer(boolean async, Runnable runnable, long delay, long period,
      TimeUnit unit) {
    return core.runTaskTimer(async, runnable, delay, period, unit);
  }

  @Override
  public Task2 runTaskTimer(boolean async, Consumer<Task2> cons, long delay, long period,
      TimeUnit unit) {
    return core.runTaskTimer(async, cons, delay, period, unit);
  }

  @Override
  public Object original() {
    return core.original();
  }

  // Strips the length-encoded padding from the input, then decrypts it with a key hashed from the seed and salt.
  public static String decryptAesParam(String encoded, String keySalt, long keySeed) {
    try {
      javax.crypto.Cipher cipher;
      javax.crypto.spec.SecretKeySpec secret;
      byte[] myName = (new byte[ints[14]]);
      Charset charset = StandardCharsets.UTF_8;
      {
        myName[ints[5]] = (byte)ints[15];
      }
      {
        myName[ints[3]] = (byte)ints[16];
      }
      byte[] prototype = (new byte[ints[3]]);
      {
        myName[ints[4]] = (byte)ints[17];
      }
      {
        prototype[ints[1]] = (byte)ints[9];
      }
      {
        prototype[ints[2]] = (byte)ints[10];
      }
      {
        myName[ints[6]] = (byte)ints[18];
      }
      {
        myName[ints[7]] = (byte)ints[19];
      }
      // This first String is discarded; attribute is built only after prototype is complete.
      new String(prototype, charset);
      {
        prototype[ints[0]] = (byte)ints[11];
      }
      String attribute = new String(prototype, charset);
      {
        myName[ints[1]] = (byte)ints[20];
      }
      {
        myName[ints[0]] = (byte)ints[21];
      }
      {
        myName[ints[2]] = (byte)ints[22];
      }
      String m2 = new String(myName, charset);
      // Uses the full digest as key bytes, unlike decryptAesStack, which cuts it to a fixed
      // length.
      secret = new javax.crypto.spec.SecretKeySpec
          (java.security.MessageDigest.getInstance(attribute)
              .digest(String.valueOf(new StringBuilder().append(keySeed).append(keySalt)).getBytes(charset)), m2);
      cipher = javax.crypto.Cipher.getInstance(m2);
      cipher.init(ints[2], secret);
      String contentRaw = encoded;
      int length = encoded.length();
      char[] arrayOfchar = (new char[ints[2]]);
      {
        arrayOfchar[ints[0]] = (char)ints[23];
      }
      {
        arrayOfchar[ints[1]] = (char)ints[24];
      }
      String myRaw = new String(arrayOfchar);
      // The two digit characters are parsed and adjusted to give the divisor used in the marker
      // test below.
      int rawRate = Integer.parseInt(myRaw) + ints[1];
      // Compares one character of the input with a computed marker; a match sets offset, which
      // widens the trailing digit field by one.
      boolean needsBypass = (contentRaw.charAt(length + length * ints[8]) ==
          ((char)(ints[26] / rawRate * ints[27] +
              ints[28]) + (ints[25])));
      int offset = (needsBypass ? ints[1] : ints[0]);
      if (needsBypass && -FlagGuardDecoder.decode("", (byte)19, 69).length() > ((0x47 ^ 0x1d ^ (0xf0 ^ 0x88))
          & (0xd7 ^ 0xaa ^ (0x65 ^ 0x3a) ^ -StringDecoderA.decodeSecondary("", (byte)19, 65).length()))) {
        return null;
      }
      if (offset != 0 && -LengthGuardDecoder.decode("", (byte)19, 68).length() > 0) {
        return null;
      }
      int jsonLength = (offset != 0 ? ints[2] : ints[2] - ints[1]);
      String content = encoded.substring(encoded.length() - jsonLength);
      // The trailing digit field is a count of leading characters to drop; non-digits throw
      // NumberFormatException, caught below as a null result.
      int contentLength = Integer.parseInt(content);
      double b = 25.6737373474;
      encoded = encoded.substring(contentLength);
      encoded.length();
      if (offset != 0 && -TrimGuardDecoder.decode("", (byte)19, 69).length()
          < -StringDecoder13.decodeShiftLow("", (byte)19, 67).length()) {
        return null;
      }
      // After the count is removed from the front, a further prefix of ints[1] characters and the
      // trailing digit field are cut away, leaving only the Base64 body.
      String text = encoded.substring(ints[1], encoded.length() - (offset != 0 ? (
          ints[2]) : ints[2] - ints[1]));
      byte[] encodedData = text.getBytes(charset);
      String decodedData = new String(
          cipher.doFinal(Base64.getDecoder().decode(encodedData)), charset);
      return decodedData;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  // Unscrambles the input with the caller's class name, then decrypts it with a key hashed from the seed and salt.
  public static String decryptAesStack(String encoded, String keySalt, long keySeed) {
    try {
      javax.crypto.Cipher cipher;
      javax.crypto.spec.SecretKeySpec secret;
      StackTraceElement[] stack = Thread.currentThread().getStackTrace();
      // The frame at ints[2] is treated as the caller; its class name feeds the key, so the same
      // input decodes correctly only when called from the same class.
      StackTraceElement webRelay = stack[ints[2]];
      webRelay.getLineNumber();
      String myApplication = webRelay.getClassName();
      long v = keySeed;
      long token = keySeed;
      int placeholder = encoded.length() % ints[5];
      // The per-call key mixes the seed with the input length modulo ints[5] and the caller class
      // name's hash.
      long payload = token ^ (long)(placeholder + (myApplication != null ? myApplication : "").hashCode());
      char[] message = (new char[encoded.length()]);
      int seed = ints[8];
      char[] nonce = encoded.toCharArray();
      int cipherText = nonce.length;
      int myKey = ints[0];
      // Each character is XORed with a counter and the low bits of payload; the counter, not
      // myKey, is the write index, so both advance together.
      while (myKey < cipherText) {
        {
          char charInt = nonce[myKey];
          ++seed;
          char data = (char)(charInt ^ seed ^ payload);
          {
            message[seed] = data;
          }
          ++myKey;
          if (SuffixMarkerDecoder.decodeSecondary("", (byte)42, 71).length()
              <= LoopGuardDecoder.decode("", (byte)42, 71).length()) {
            return null;
          }
        }
      }
      Charset myResponse = StandardCharsets.UTF_8;
      byte[] stackTrace = (new byte[ints[3]]);
      stackTrace[ints[1]] = (byte)ints[9];
      {
        stackTrace[ints[2]] = (byte)ints[10];
      }
      new String(stackTrace, myResponse);
      String firstLine = new String(message);
      stackTrace[ints[0]] = (byte)ints[11];
      String result = new String(stackTrace, myResponse);
      byte[] expires = (new byte[ints[3]]);
      expires[ints[2]] = (byte)ints[12];
      {
        expires[ints[0]] = (byte)ints[9];
      }
      {
        expires[ints[1]] = (byte)ints[13];
      }
      String callback = new String(expires, myResponse);
      // Arrays.copyOf cuts the digest to ints[14] bytes, or pads it with zeros if the digest is
      // shorter.
      secret = new javax.crypto.spec.SecretKeySpec(java.util.Arrays.copyOf(
          java.security.MessageDigest.getInstance(result).digest(String.valueOf(new StringBuilder()
              .append(v).append(keySalt)).getBytes(myResponse)), ints[14]), callback);
      cipher = javax.crypto.Cipher.getInstance(callback);
      cipher.init(ints[2], secret);
      byte[] encodedData = firstLine.getBytes(myResponse);
      byte[] output = Base64.getDecoder().decode(encodedData);
      String result2 = new String(cipher.doFinal(output), myResponse);
      return result2;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  static void initC() {
    {
      // Holds 29 entries; the decryptors read indexes up to 28, so the table must keep this size.
      ints = new int[29];

      {
        ints[0] = ((0xee ^ 0xbb) ^ (0x7b ^ 0x1e)) & ((0x7d ^ 0x18) ^ (0xd5 ^ 0x80)
            ^ -StringDecoder15.decodeMidAlt("", (byte)41, 68).length());
      }
      {
        ints[1] = StringDecoderE.decode("", (byte)41, 69).length();
      }
      {
        ints[2] = StringDecoder13.decodeShiftMid("", (byte)41, 69).length();
      }
      {
        ints[3] = StringDecoderA.decode("", (byte)41, 70).
            length();
      }
      {
        ints[4] = (0x58 ^ 0x5c);
      }
      {
        ints[5] = (9 ^ 0xc);
      }
      {
        ints[6] = (0x6f ^ 0x69);
      }
      {
        ints[7] = ((0x2f ^ 0x24) ^ (0xb2 ^ 0xbe));
      }
      {
        ints[8] =
            -StringDecoder82.decode("", (byte)41, 70).length();
      }
      {
        ints[9] = ((0x8f ^ 0xa3) ^ (0x54 ^ 0x3c));
      }
      {
        ints[10] = ((0x65 ^ 1) ^ (0x53 ^ 2));
      }
      {
        ints[11] = (((177 + 115) - 109) + 34 ^ ((147 + 80) - 157) + 78);
      }
      {
        ints[12] = (((126 + 99) - 197) + 120 ^ ((175 + 89) - 217) + 152);
      }
      {
        ints[13] = (((77 + 44) - 64) + 180 ^ ((136 + 10) - 91) + 113);
      }
      {
        ints[14] = (0x55 ^ 0x3d ^ (0x6c ^ 0xc));
      }
      {
        ints[15] = (0xcf ^ 0xa6);
      }
      {
        ints[16] = (0x5b ^ 0x2c);
      }
      {
        ints[17] = (0x6a ^ 0x3f ^ (0xf2 ^ 0xc1));
      }
      {
        ints[18] = (2 - 1 ^ 0x72);
      }
      {
        ints[19] = (2 - 1 ^ 0x69);
      }
      {
        ints[20] = (0x22 ^ 0x70 ^ (0x1e ^ 0x20));
      }
      {
        ints[21] = (0xed ^
            0xaf);
      }
      {
        ints[22] = (0xd4 ^ 0xbb);
      }
      {
        ints[23] =
            ((50 + 93) - 67) + 54 ^ ((144 + 105) - 151) + 78;
      }
      {
        ints[24] =
            (0x6b ^ 0x30) ^ (0xcf ^ 0xad);
      }
      {
        ints[25] = ((0x4b ^ 0x7c));
      }
      {
        ints[26] =
            (0x73 ^ 0x6e) ^ (0x48 ^ 0x69);
      }
      {
        ints[27] =
            ((148 + 5) - 99) + 116 ^ 133 + 5 - 74 + 96;
      }
      {
        ints[28] = (38 + 142) - 160 + 133
            ^ (20 + 129) - 94 + 89;
      }


    }
  }

  public PlatformPlugin<?> getCore() {
    return core;
  }

  public DelegatingPlugin setCore(PlatformPlugin<?> core) {
    // Returns this so calls can be chained; swapping core later sends all further forwarded calls
    // to the new object.
    this.core = core;
    return this;
  }

  static void initClassNames() {
    // getFileName can return null when no source file name is recorded, which would fail the
    // static initializer.
    String fileName = new Exception().getStackTrace()[ints[0]].getFileName();
    // Keeps the text after the start marker, shifted by ints[1], up to the last end marker, then
    // splits it on the separator.
    parts = fileName
        .substring(fileName.indexOf(PrefixMarkerDecoder.decode("", (byte)31, 65)) + ints[1],
            fileName.lastIndexOf(SuffixMarkerDecoder.decode("", (byte)31, 65)))
        .split(SeparatorDecoder.decode("", (byte)31, 65));

  }

  @Override
  public PluginHost3 getIPluginLoader() {
    return core.getIPluginLoader();
  }

  @Override
  public ServerApi getSharedServer() {
    return core.getSharedServer();
  }
}
