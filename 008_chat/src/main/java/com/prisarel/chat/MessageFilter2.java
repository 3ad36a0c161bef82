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

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public class MessageFilter2 implements MessageListener {
   // seed passed to every encrypted string lookup
   private static final long STRING_KEY = Long.reverse(-7776173984471962704L);
   private static final Set<Character> specialChars;
   private static String[] decryptedStrings;
   private static String[] encryptedStrings;
   private static long keySeed;
   private static final String preloadedText;
   private static final char DOT;

   static {
      decryptedStrings = new String[28];
      encryptedStrings = new String[28];
      loadEncryptedStrings();
      preloadedText = initialText(27, STRING_KEY);
      DOT = '.';
      specialChars = new HashSet<>(Arrays.asList('!', '?', '.', ';', ',', ':', '-'));
   }

   @Nullable
   private String applyWordFilter(Player player, String message, String permissionPrefix) {
      String result = message;
      if (ChatSettings.wordFilter.asBoolean()
            && (ChatSettings.wordFilterForAll.asBoolean()
            || player.hasPermission(permissionPrefix + wordFilterPermission(2, STRING_KEY)))) {
         String[] filterWords = message.split(wordSplitPattern(3, STRING_KEY));

         for (Object[] ruleData : ChatSettings.wordRules()) {
            String filterWord = (String) ruleData[0];
            String replacement = (String) ruleData[2];
            if (result.equalsIgnoreCase(filterWord)) {
               result = replacement;
               break;
            }

            String[] words = (String[]) ruleData[1];
            if (words.length != 1) {
               result = TextUtils.replace(result, filterWord, replacement);
               filterWords = result.split(wordSplitPattern(3, STRING_KEY));
            } else {
               boolean replaced = false;
               String wordToReplace = words[0];

               for (int i = 0; i < filterWords.length; ++i) {
                  String word = filterWords[i];
                  if (word.equalsIgnoreCase(wordToReplace)) {
                     filterWords[i] = replacement;
                     replaced = true;
                  }
               }

               if (replaced) {
                  result = String.join(wordSeparator(4, STRING_KEY), filterWords);
               }
            }
         }

         if (result.isEmpty()) {
            return null;
         }
      }

      if (ChatSettings.autoPunctuation.asBoolean()
            && (ChatSettings.autoPunctuationForAll.asBoolean()
            || player.hasPermission(permissionPrefix + punctuationPermission(5, STRING_KEY)))) {
         boolean capitalize = true;
         boolean addDot = true;
         char lastChar = result.charAt(result.length() - 1);
         if (specialChars.contains(lastChar)) {
            addDot = false;
         }

         if (addDot) {
            String[] words = result.split(lastWordSplitPattern(6, STRING_KEY));
            String lastWord = words[words.length - 1];
            if (shouldSkipPunctuation(lastWord)) {
               capitalize = false;
               addDot = false;
            }
         }

         if (capitalize) {
            result = ChatComponents.capitalize(result);
         }

         if (addDot) {
            result = result + '.';
         }
      }

      return result;
   }

   private String applyColorCodes(Player player, String message, String permissionPrefix, boolean useDefaultPermissions) {
      boolean allowAMPColor;
      boolean allowAMPFormat;
      boolean allowGRADIENT;
      boolean allowRAINBOW;
      if (useDefaultPermissions) {
         allowAMPColor = player.hasPermission(permissionPrefix + prefixedColorPermission(19, STRING_KEY));
         allowAMPFormat = player.hasPermission(permissionPrefix + prefixedFormatPermission(20, STRING_KEY));
         allowGRADIENT = player.hasPermission(permissionPrefix + prefixedGradientPermission(21, STRING_KEY));
         allowRAINBOW = player.hasPermission(permissionPrefix + prefixedRainbowPermission(22, STRING_KEY));
      } else {
         allowAMPColor = player.hasPermission(colorPermission(11, STRING_KEY))
               || player.hasPermission(permissionPrefix + colorPermissionSuffix(12, STRING_KEY));
         allowAMPFormat = player.hasPermission(formatPermission(13, STRING_KEY))
               || player.hasPermission(permissionPrefix + formatPermissionSuffix(14, STRING_KEY));
         allowGRADIENT = player.hasPermission(gradientPermission(15, STRING_KEY))
               || player.hasPermission(permissionPrefix + gradientPermissionSuffix(16, STRING_KEY));
         allowRAINBOW = player.hasPermission(rainbowPermission(17, STRING_KEY))
               || player.hasPermission(permissionPrefix + rainbowPermissionSuffix(18, STRING_KEY));
      }

      if (allowRAINBOW) {
         message = TextFormatter.applyRainbow(message);
      }

      char[] chars = message.toCharArray();
      StringBuilder sb = new StringBuilder(chars.length);

      for (int i = 0; i < chars.length; ++i) {
         char c = chars[i];
         if (i == chars.length - 1) {
            sb.append(c);
            break;
         }

         if (c == '&') {
            char nextChar = chars[i + 1];
            SlotKind mode = SlotKind.fromCode(nextChar);
            if (mode == null) {
               sb.append(c);
            } else {
               char colorChar = Character.toLowerCase(nextChar);
               switch (mode) {
               case LEGACY:
                  if (allowAMPColor || player.hasPermission(permissionPrefix + singleColorPermission(23, STRING_KEY) + colorChar)) {
                     sb.append('§');
                     sb.append(colorChar);
                  }
                  break;
               case FORMAT:
                  if (allowAMPFormat || player.hasPermission(permissionPrefix + singleFormatPermission(24, STRING_KEY) + colorChar)) {
                     sb.append('§');
                     sb.append(colorChar);
                  }
                  break;
               case GRADIENT:
                  if (allowGRADIENT) {
                     sb.append('§');
                     sb.append(colorChar);
                  }
                  break;
               default:
                  throw new UnsupportedOperationException(unsupportedModeMessage(25, STRING_KEY) + mode);
               }

               ++i;
            }
         } else {
            sb.append(c);
         }
      }

      return sb.toString();
   }

   @Override
   public String getName() {
      return listenerName(26, STRING_KEY);
   }

   @Override
   public void onPrivateMessage(PrivateMessageEvent event, nChat plugin) {
      Player sender = event.getSender();
      String permissionBase = privatePermissionPrefix(0, STRING_KEY);
      String processedMessage = this.applyWordFilter(sender, event.getMessage(), permissionBase);
      if (processedMessage == null) {
         event.setCancelled(true);
         return;
      }
      event.setMessage(this.applyColorCodes(sender, processedMessage, permissionBase, true));
   }

   // bootstrap for the string call sites: binds them to the decryption method
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         return new MutableCallSite(lookup.findStatic(MessageFilter2.class,
               new String(new byte[]{97}, StandardCharsets.UTF_8),
               MethodType.fromMethodDescriptorString(StringCatalog.secondChunk("",
               (byte) 30, 66), MessageFilter2.class.getClassLoader()))
               .asType(type));
      } catch (Exception e) {
         throw new RuntimeException(StringFolder.fifthChunk("",
               (byte) 30, 69) + name + StringDirectory.thirdChunk("", (byte) 30, 67)
               + type.toString(), e);
      }
   }

   private boolean shouldSkipPunctuation(String word) {
      String lowerWord = word.toLowerCase();
      if (!lowerWord.startsWith(firstSkippedPrefix(7, STRING_KEY)) && !lowerWord.startsWith(secondSkippedPrefix(8, STRING_KEY))) {
         String[] parts = word.split(firstPartSplitPattern(9, STRING_KEY));
         String[] segments = (parts.length > 0 ? parts[0] : word).split(segmentSplitPattern(10, STRING_KEY));
         if (segments.length >= 2) {
            String lastSegment = segments[segments.length - 1];
            if (lastSegment.length() <= 5 && lastSegment.length() >= 2) {
               char[] chars = lastSegment.toCharArray();
               int length = chars.length;
               for (int i = 0; i < length; i++) {
                  if (Character.isUpperCase(chars[i])) {
                     return false;
                  }
               }
               return true;
            }
         }
         return false;
      }
      return true;
   }

   private static void loadEncryptedStrings() {
      try {
         keySeed = 996518039008487529L;
         long key = keySeed ^ 0xd2c422c8a15fb263L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
               StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (key >>> 56);
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
         }
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int rounds = 1;
         for (int round = 0; round < rounds; round++) {
            switch (round) {
            case 0:
               encryptedStrings[0] = StringVault.secondChunk("", (byte) 96, 66);
               encryptedStrings[1] = StringArchive.sixthChunk("", (byte) 96, 70);
               encryptedStrings[2] = StringLedger.firstChunk("", (byte) 96, 65);
               encryptedStrings[3] = StringRegistry.secondChunk("", (byte) 96, 66);
               encryptedStrings[4] = StringCatalog.fifthChunk("", (byte) 96, 69);
               encryptedStrings[5] = StringStore.fourthChunk("", (byte) 96, 68);
               encryptedStrings[6] = StringStore.secondChunk("", (byte) 96, 66);
               encryptedStrings[7] = StringVault.fourthChunk("", (byte) 96, 68);
               encryptedStrings[8] = StringDepot.secondChunk("", (byte) 96, 66);
               encryptedStrings[9] = StringCache.firstChunk("", (byte) 96, 65);
               encryptedStrings[10] = StringBank.fifthChunk("", (byte) 96, 69);
               encryptedStrings[11] = StringBank.fourthChunk("", (byte) 96, 68);
               encryptedStrings[12] = StringIndex.thirdChunk("", (byte) 96, 67);
               encryptedStrings[13] = StringAtlas.thirdChunk("", (byte) 96, 67);
               encryptedStrings[14] = StringJournal.secondChunk("", (byte) 96, 66);
               encryptedStrings[15] = StringRecord.thirdChunk("", (byte) 96, 67);
               encryptedStrings[16] = StringReserve.fourthChunk("", (byte) 96, 68);
               encryptedStrings[17] = StringShelf.fourthChunk("", (byte) 96, 68);
               encryptedStrings[18] = StringStock.secondChunk("", (byte) 96, 66);
               encryptedStrings[19] = StringSupply.fourthChunk("", (byte) 96, 68);
               encryptedStrings[20] = StringLedger.thirdChunk("", (byte) 96, 67);
               encryptedStrings[21] = StringBank.firstChunk("", (byte) 96, 65);
               encryptedStrings[22] = StringVolume.firstChunk("", (byte) 96, 65);
               encryptedStrings[23] = StringRoster.firstChunk("", (byte) 96, 65);
               encryptedStrings[24] = StringVault.fourthChunk("", (byte) 96, 68);
               encryptedStrings[25] = StringManifest.firstChunk("", (byte) 96, 65);
               encryptedStrings[26] = StringShelf.fourthChunk("", (byte) 96, 68);
               encryptedStrings[27] = StringJournal.fourthChunk("", (byte) 96, 68);
               break;
            case 1:
               encryptedStrings[0] = StringDirectory.firstChunk("", (byte) 96, 65);
               encryptedStrings[1] = StringIndex.thirdChunk("", (byte) 96, 67);
               encryptedStrings[2] = StringSupply.sixthChunk("", (byte) 96, 70);
               encryptedStrings[3] = StringVolume.fifthChunk("", (byte) 96, 69);
               encryptedStrings[4] = StringIndex.fifthChunk("", (byte) 96, 69);
               encryptedStrings[5] = StringLedger.fourthChunk("", (byte) 96, 68);
               encryptedStrings[6] = StringRegistry.firstChunk("", (byte) 96, 65);
               encryptedStrings[7] = StringAtlas.sixthChunk("", (byte) 96, 70);
               encryptedStrings[8] = StringBank.thirdChunk("", (byte) 96, 67);
               encryptedStrings[9] = StringJournal.firstChunk("", (byte) 96, 65);
               encryptedStrings[10] = StringVault.sixthChunk("", (byte) 96, 70);
               encryptedStrings[11] = StringRoster.firstChunk("", (byte) 96, 65);
               encryptedStrings[12] = StringCollection.thirdChunk("", (byte) 96, 67);
               encryptedStrings[13] = StringReserve.thirdChunk("", (byte) 96, 67);
               encryptedStrings[14] = StringCollection.sixthChunk("", (byte) 96, 70);
               encryptedStrings[15] = StringCache.secondChunk("", (byte) 96, 66);
               encryptedStrings[16] = StringFolder.fourthChunk("", (byte) 96, 68);
               encryptedStrings[17] = StringAtlas.thirdChunk("", (byte) 96, 67);
               encryptedStrings[18] = StringShelf.fourthChunk("", (byte) 96, 68);
               encryptedStrings[19] = StringSupply.secondChunk("", (byte) 96, 66);
               encryptedStrings[20] = StringBank.firstChunk("", (byte) 96, 65);
               encryptedStrings[21] = StringVault.fourthChunk("", (byte) 96, 68);
               encryptedStrings[22] = StringIndex.fourthChunk("", (byte) 96, 68);
               encryptedStrings[23] = StringSupply.sixthChunk("", (byte) 96, 70);
               encryptedStrings[24] = StringJournal.thirdChunk("", (byte) 96, 67);
               encryptedStrings[25] = StringBank.firstChunk("", (byte) 96, 65);
               encryptedStrings[26] = StringPool.thirdChunk("", (byte) 96, 67);
               encryptedStrings[27] = StringAtlas.secondChunk("", (byte) 96, 66);
               break;
            case 2:
               encryptedStrings[0] = StringAtlas.sixthChunk("", (byte) 96, 70);
               break;
            case 4:
               encryptedStrings[0] = StringStore.fifthChunk("", (byte) 96, 69);
               break;
            default:
               break;
            }
         }
      } catch (Throwable undeclared) {
         throw sneakyThrow(undeclared);
      }
   }

   @Override
   public void onPublicMessage(PublicMessageEvent event, nChat plugin) {
      Player sender = event.getSender();
      String permission = event.getChannel().getPermission();
      String processedMessage = this.applyWordFilter(sender, event.getMessage(), permission);
      if (processedMessage == null) {
         event.setCancelled(true);
         return;
      }
      event.setMessage(this.applyColorCodes(sender, processedMessage, permission, false));
   }

   // decrypts and caches an encrypted string; looked up by name from bootstrap
   private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
         InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      long key = seed ^ 0x40L ^ 0xd2c422c8a15fb263L;
      if (decryptedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{},
                  StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                  StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(StringAtlas.fifthChunk("",
                  (byte) 34, 69));
         }
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (key >>> 56);
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
         }
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
      }
      return decryptedStrings[index];
   }

   @Override
   public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat plugin) {
      if (event.getStage() == 0) {
         Player sender = plugin.server().getPlayerExact(event.getSender());
         if (sender == null) {
            return;
         }

         String permissionBase = proxyPermissionPrefix(1, STRING_KEY);
         String processedMessage = this.applyWordFilter(sender, event.getMessage(), permissionBase);
         if (processedMessage == null) {
            event.setCancelled(true);
            return;
         }
         event.setMessage(this.applyColorCodes(sender, processedMessage, permissionBase, true));
      }
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static String initialText(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(0);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(0, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      LinkageCell linked = LinkageCell.cells.get(1);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(1,
                  MethodHandles.lookup()
                  .findStatic(MessageFilter2.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = LinkageCell.keep(1, null, LinkageCell.failure(error));
         } catch (LinkageError error) {
            linked = LinkageCell.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType siteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String wordFilterPermission(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(2);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String wordSplitPattern(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(3);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String wordSeparator(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(4);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String punctuationPermission(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(5);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String lastWordSplitPattern(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(6);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String colorPermission(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(7);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(7, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(7, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String colorPermissionSuffix(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(8);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(8, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(8, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String formatPermission(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(9);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(9, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(9, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String formatPermissionSuffix(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(10);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(10, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(10, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String gradientPermission(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(11);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(11, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(11, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String gradientPermissionSuffix(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(12);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(12, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(12, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String rainbowPermission(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(13);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(13, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(13, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String rainbowPermissionSuffix(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(14);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(14, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(14, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String prefixedColorPermission(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(15);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(15, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(15, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String prefixedFormatPermission(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(16);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(16, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(16, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String prefixedGradientPermission(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(17);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(17, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(17, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String prefixedRainbowPermission(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(18);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(18, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(18, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String singleColorPermission(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(19);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(19, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(19, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String singleFormatPermission(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(20);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(20, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(20, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String unsupportedModeMessage(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(21);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(21, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(21, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String listenerName(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(22);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(22, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(22, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String privatePermissionPrefix(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(23);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(23, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(23, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String firstSkippedPrefix(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(24);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(24, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(24, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String secondSkippedPrefix(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(25);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(25, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(25, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String firstPartSplitPattern(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(26);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(26, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(26, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String segmentSplitPattern(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(27);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(27, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(27, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String proxyPermissionPrefix(int index, long seed) {
      LinkageCell linked = LinkageCell.cells.get(28);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(28, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(28, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   // lazily linked call sites, one cell per site
   private static final class LinkageCell {
      static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(29);
      final Object value;
      final LinkageError error;

      LinkageCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static LinkageCell keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new LinkageCell(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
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

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
