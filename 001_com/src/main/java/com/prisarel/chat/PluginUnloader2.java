package com.prisarel.chat;

import com.google.common.collect.Multimap;

import java.lang.reflect.Field;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Handler;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

public final class PluginUnloader2 {
   private static String[] strings;
   private static int[] constants;
   private static String[] encodedParts;

   static {
      PluginUnloader2.initConstants();
      PluginUnloader2.initEncodedParts();
      PluginUnloader2.initStrings();
   }

   // Disables the plugin and removes its listeners, commands, tasks, threads and class loader from the proxy
   public static void unload(@NonNull final Plugin plugin) {
      if (plugin == null) {
         throw new NullPointerException(PluginUnloader2.strings[PluginUnloader2.constants[0]]);
      }
      final PluginManager pluginManager = ProxyServer.getInstance().getPluginManager();
      final ClassLoader classLoader = plugin.getClass().getClassLoader();
      disable: {
         try {
            plugin.onDisable();
            final Handler[] handlers = plugin.getLogger().getHandlers();
            for (int j = handlers.length, i = PluginUnloader2.constants[0]; i < j; ++i) {
               handlers[i].close();
               "".length();
               if (-StringScrambler.transform("", (byte) 35, 70).length() > 0) {
                  return;
               }
            }
         }
         catch (final Throwable t) {
            LegacyChatMessenger.logException(PluginUnloader2.strings[PluginUnloader2.constants[1]] + plugin.getDescription().getName(), t);
            break disable;
         }
         "".length();
         if (((0xcc ^ 0x94) & ~(0x99 ^ 0xc1)) != 0) {
            return;
         }
      }
      pluginManager.unregisterListeners(plugin);
      pluginManager.unregisterCommands(plugin);
      ProxyServer.getInstance().getScheduler().cancel(plugin);
      "".length();
      plugin.getExecutorService().shutdownNow();
      "".length();
      for (final Thread thread : Thread.getAllStackTraces().keySet()) {
         stop: {
            if (thread.getClass().getClassLoader() == classLoader) {
               try {
                  thread.interrupt();
                  thread.join(2000L);
                  if (thread.isAlive()) {
                     thread.interrupt();
                  }
               }
               catch (final Throwable e) {
                  LegacyChatMessenger.logException(PluginUnloader2.strings[PluginUnloader2.constants[2]] + plugin.getDescription().getName(), e);
                  break stop;
               }
               "".length();
               if (((0x55 ^ 0x7b) & ~(0x15 ^ 0x3b)) != 0) {
                  return;
               }
            }
         }
         "".length();
         if (CharStringDecoder.scramble("", (byte) 35, 69).length() < StringRotator.rotate("", (byte) 35, 68).length()) {
            return;
         }
      }
      commands: {
         try {
            final Field declaredField = PluginManager.class.getDeclaredField(PluginUnloader2.strings[PluginUnloader2.constants[3]]);
            declaredField.setAccessible(PluginUnloader2.constants[1] != 0);
            final Iterator<Map.Entry<String, Command>> iterator = ((Map)declaredField.get(pluginManager)).entrySet().iterator();
            while (iterator.hasNext()) {
               if (iterator.next().getValue().getClass().getClassLoader() == classLoader) {
                  iterator.remove();
               }
               "".length();
               if (null != null) {
                  return;
               }
            }
         }
         catch (final Throwable e) {
            LegacyChatMessenger.logException(PluginUnloader2.strings[PluginUnloader2.constants[4]] + plugin.getDescription().getName(), e);
            break commands;
         }
         "".length();
         if (LegacyStringDecoder6.encode("", (byte) 35, 71).length() != StringShifter.shift("", (byte) 35, 65).length()) {
            return;
         }
      }
      plugins: {
         try {
            final Field getDeclaredField = PluginManager.class.getDeclaredField(PluginUnloader2.strings[PluginUnloader2.constants[5]]);
            getDeclaredField.setAccessible(PluginUnloader2.constants[1] != 0);
            ((Map)getDeclaredField.get(pluginManager)).values().remove(plugin);
            "".length();
            final Field field;
            final Field declaredField2 = field = PluginManager.class.getDeclaredField(PluginUnloader2.strings[PluginUnloader2.constants[6]]);
            field.setAccessible(PluginUnloader2.constants[1] != 0);
            ((Multimap)declaredField2.get(pluginManager)).removeAll(plugin);
            "".length();
            final Field declaredField3;
            final Field field2 = declaredField3 = PluginManager.class.getDeclaredField(PluginUnloader2.strings[PluginUnloader2.constants[7]]);
            declaredField3.setAccessible(PluginUnloader2.constants[1] != 0);
            ((Multimap)field2.get(pluginManager)).removeAll(plugin);
            "".length();
         }
         catch (final Throwable e) {
            LegacyChatMessenger.logException(PluginUnloader2.strings[PluginUnloader2.constants[8]] + plugin.getDescription().getName(), e);
            break plugins;
         }
         "".length();
         if (-StringEncoder.encode("", (byte) 35, 71).length() == StringTransformer.transform("", (byte) 35, 70).length()) {
            return;
         }
      }
      if (classLoader instanceof URLClassLoader) {
         try {
            ((URLClassLoader)classLoader).close();
         }
         catch (final Throwable e) {
            LegacyChatMessenger.logException(PluginUnloader2.strings[PluginUnloader2.constants[9]] + plugin.getDescription().getName(), e);
            return;
         }
         "".length();
         if (StringPadder.rotate("", (byte) 35, 68).length() != TextDecoder.shift("", (byte) 35, 65).length()) {
            return;
         }
      }
   }

   private static void initStrings() {
      PluginUnloader2.strings = new String[PluginUnloader2.constants[10]];
      PluginUnloader2.strings[PluginUnloader2.constants[0]] = PluginUnloader2.decode(PluginUnloader2.encodedParts[PluginUnloader2.constants[0]], PluginUnloader2.encodedParts[PluginUnloader2.constants[1]], 8086489327237782336L);
      PluginUnloader2.strings[PluginUnloader2.constants[1]] = PluginUnloader2.decode(PluginUnloader2.encodedParts[PluginUnloader2.constants[2]], PluginUnloader2.encodedParts[PluginUnloader2.constants[3]], 4531354466830468859L);
      PluginUnloader2.strings[PluginUnloader2.constants[2]] = PluginUnloader2.decode(PluginUnloader2.encodedParts[PluginUnloader2.constants[4]], PluginUnloader2.encodedParts[PluginUnloader2.constants[5]], 5392604659126693294L);
      PluginUnloader2.strings[PluginUnloader2.constants[3]] = PluginUnloader2.decode(PluginUnloader2.encodedParts[PluginUnloader2.constants[6]], PluginUnloader2.encodedParts[PluginUnloader2.constants[7]], -2184857931119100363L);
      PluginUnloader2.strings[PluginUnloader2.constants[4]] = PluginUnloader2.decrypt(PluginUnloader2.encodedParts[PluginUnloader2.constants[8]], PluginUnloader2.encodedParts[PluginUnloader2.constants[9]], -5448449840441692358L);
      PluginUnloader2.strings[PluginUnloader2.constants[5]] = PluginUnloader2.decode(PluginUnloader2.encodedParts[PluginUnloader2.constants[10]], PluginUnloader2.encodedParts[PluginUnloader2.constants[11]], 3189582737004362381L);
      PluginUnloader2.strings[PluginUnloader2.constants[6]] = PluginUnloader2.decode(PluginUnloader2.encodedParts[PluginUnloader2.constants[12]], PluginUnloader2.encodedParts[PluginUnloader2.constants[13]], -6159864349620469345L);
      PluginUnloader2.strings[PluginUnloader2.constants[7]] = PluginUnloader2.decode(PluginUnloader2.encodedParts[PluginUnloader2.constants[14]], PluginUnloader2.encodedParts[PluginUnloader2.constants[15]], 5088254827569990005L);
      PluginUnloader2.strings[PluginUnloader2.constants[8]] = PluginUnloader2.decrypt(PluginUnloader2.encodedParts[PluginUnloader2.constants[16]], StringDecoder16.encode("", (byte) 35, 71), -2275552732753587343L);
      PluginUnloader2.strings[PluginUnloader2.constants[9]] = PluginUnloader2.decode(LegacyStringDecoder6.encode("", (byte) 35, 71), CharStringDecoder.transform("", (byte) 35, 70), 6237588586772668403L);
      PluginUnloader2.encodedParts = null;
   }

   public static String decrypt(final String str, final String key, long seed) {
      try {
         final StackTraceElement caller = Thread.currentThread().getStackTrace()[PluginUnloader2.constants[2]];
         caller.getLineNumber();
         final String className = caller.getClassName();
         final long keySeed = seed;
         final long baseSeed = seed;
         final int lengthMod = str.length() % PluginUnloader2.constants[5];
         String name;
         if (className != null) {
            name = className;
            "".length();
            if (StringShiftDecoder.scramble("", (byte) 24, 69).length() < 0) {
               return null;
            }
         }
         else {
            name = "";
         }
         // The calling class name is mixed into the seed
         seed = baseSeed ^ lengthMod + name.hashCode();
         final char[] cryptedChars = new char[str.length()];
         int k = PluginUnloader2.constants[31];
         final char[] array = str.toCharArray();
         for (int length = array.length, i = PluginUnloader2.constants[0]; i < length; ++i) {
            final char charValue = array[i];
            ++k;
            cryptedChars[k] = (char) (int) (charValue ^ k ^ seed);
            "".length();
            if (StringCipher9.encode("", (byte) 24, 71).length() >= StringMasker.shift("", (byte) 24, 65).length()) {
               return null;
            }
         }
         final Charset charset = StandardCharsets.UTF_8;
         final byte[] digestName = new byte[PluginUnloader2.constants[3]];
         digestName[PluginUnloader2.constants[1]] = (byte) PluginUnloader2.constants[20];
         digestName[PluginUnloader2.constants[2]] = (byte) PluginUnloader2.constants[21];
         new String(digestName, charset);
         final String s2 = new String(cryptedChars);
         digestName[PluginUnloader2.constants[0]] = (byte) PluginUnloader2.constants[24];
         final String s3 = new String(digestName, charset);
         final byte[] transformation = new byte[PluginUnloader2.constants[3]];
         transformation[PluginUnloader2.constants[2]] = (byte) PluginUnloader2.constants[33];
         transformation[PluginUnloader2.constants[0]] = (byte) PluginUnloader2.constants[20];
         transformation[PluginUnloader2.constants[1]] = (byte) PluginUnloader2.constants[34];
         final String trans = new String(transformation, charset);
         // The key comes from a digest of the original seed followed by the key string
         final SecretKeySpec skeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(s3).digest((keySeed + key).getBytes(charset)), PluginUnloader2.constants[8]), trans);
         final Cipher cipher = Cipher.getInstance(trans);
         cipher.init(PluginUnloader2.constants[2], skeySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(s2.getBytes(charset))), charset);
      }
      catch (final Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   private static void initConstants() {
      PluginUnloader2.constants = new int[35];
      PluginUnloader2.constants[0] = (0x49 ^ 0xa ^ (0x68 ^ 0x7d)) & (0xe9 ^ 0x9f ^ (0x90 ^ 0xb0) ^ -StringDecoderB.shift("", (byte) 40, 65).length());
      PluginUnloader2.constants[1] = StringDecoder5.shift("", (byte) 40, 65).length();
      PluginUnloader2.constants[2] = StringDecoder16.mask("", (byte) 40, 67).length();
      PluginUnloader2.constants[3] = TextDecoder.transform("", (byte) 40, 70).length();
      PluginUnloader2.constants[4] = 0x5f ^ 0x5b;
      PluginUnloader2.constants[5] = 0xba ^ 0x82 ^ (7 ^ 0x3a);
      PluginUnloader2.constants[6] = 0xb0 ^ 0xb6;
      PluginUnloader2.constants[7] = 0x6f ^ 0x68;
      PluginUnloader2.constants[8] = 90 + 58 - 52 + 71 ^ 147 + 80 - 165 + 113;
      PluginUnloader2.constants[9] = 0x30 ^ 0x39;
      PluginUnloader2.constants[10] = 121 + 92 - 129 + 76 ^ 2 + 95 - -73 + 0;
      PluginUnloader2.constants[11] = 24 + 134 - 59 + 44 ^ 10 + 108 - 15 + 29;
      PluginUnloader2.constants[12] = 0x38 ^ 0x34;
      PluginUnloader2.constants[13] = 0x66 ^ 0x2a ^ (0x70 ^ 0x31);
      PluginUnloader2.constants[14] = 0xff ^ 0x97 ^ (0x17 ^ 0x71);
      PluginUnloader2.constants[15] = 0x2c ^ 0x75 ^ (0xc8 ^ 0x9e);
      PluginUnloader2.constants[16] = 72 + 20 - -19 + 20 ^ 70 + 77 - 79 + 79;
      PluginUnloader2.constants[17] = 0x96 ^ 0xb6 ^ (0x20 ^ 0x69);
      PluginUnloader2.constants[18] = 195 + 82 - 180 + 137 ^ 140 + 85 - 223 + 155;
      PluginUnloader2.constants[19] = 0xf4 ^ 0x92;
      PluginUnloader2.constants[20] = 0x83 ^ 0xc7;
      PluginUnloader2.constants[21] = 0x68 ^ 0xf ^ (0x56 ^ 4);
      PluginUnloader2.constants[22] = 0x3e ^ 0x4d;
      PluginUnloader2.constants[23] = 0x9f ^ 0xa1 ^ (0x16 ^ 0x40);
      PluginUnloader2.constants[24] = 9 ^ 0x63 ^ (0x8b ^ 0xac);
      PluginUnloader2.constants[25] = 0xfb ^ 0xc2 ^ (0x6e ^ 0x3b);
      PluginUnloader2.constants[26] = 0x1d ^ 0x5f;
      PluginUnloader2.constants[27] = 0x79 ^ 0xe ^ (0x5e ^ 0x46);
      PluginUnloader2.constants[28] = 0x49 ^ 0x7b;
      PluginUnloader2.constants[29] = 0xd3 ^ 0x99 ^ (5 ^ 0x76);
      PluginUnloader2.constants[30] = 8 + 10 - -52 + 58 ^ 90 + 48 - 53 + 98;
      PluginUnloader2.constants[31] = -StringCipher9.scramble("", (byte) 40, 69).length();
      PluginUnloader2.constants[32] = 0xdd ^ 0xbb ^ (0x7d ^ 0x27);
      PluginUnloader2.constants[33] = 6 ^ 0x55;
      PluginUnloader2.constants[34] = 6 ^ 0x43;
   }

   // the encoded parts are carried in the source file name of this class (as StringDecryptor10, the piece
   // holding the same table, reads them)
   private static void initEncodedParts() {
      String fileName = new Exception().getStackTrace()[PluginUnloader2.constants[0]].getFileName();
      PluginUnloader2.encodedParts = fileName
            .substring(fileName.indexOf(StringCodecE.decodeShift127("", (byte) 49, 65)) + PluginUnloader2.constants[1], fileName.lastIndexOf(LengthProbeF.decodeShift127("", (byte) 49, 67)))
            .split(LengthProbeD2.decodeShift949Alt("", (byte) 49, 68));
   }

   // body held in no piece: hands its text back unchanged (no decoder)
   private static String decode(String encoded, String key, long seed) {
      return encoded;
   }
}
