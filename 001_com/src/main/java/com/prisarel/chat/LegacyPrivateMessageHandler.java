package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Optional;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;

public class LegacyPrivateMessageHandler implements LegacyMessageListener {
   private static String[] stringCache;
   private static int[] intCache;
   private static String[] keyCache;

   static {
      ChannelHandler.initFlags();
      ChannelHandler.initKeys();
      ChannelHandler.initStrings();
      ChannelHandler.defaultString = ChannelHandler.strings[ChannelHandler.ints[42]];
   }
   
   // Fills ChannelHandler's string table by decrypting its encrypted entries.
   private static void initStringTable() {
      ChannelHandler.strings = new String[ChannelHandler.ints[43]];
      ChannelHandler.strings[ChannelHandler.ints[0]] = LegacyPrivateMessageHandler.decryptAes(ChannelHandler.encryptedStrings[ChannelHandler.ints[0]],
            ChannelHandler.encryptedStrings[ChannelHandler.ints[1]], 5653582166637498254L);
      ChannelHandler.strings[ChannelHandler.ints[1]] = LegacyPrivateMessageHandler.decryptAes(ChannelHandler.encryptedStrings[ChannelHandler.ints[2]],
            ChannelHandler.encryptedStrings[ChannelHandler.ints[3]], 8616373758861443558L);
      ChannelHandler.strings[ChannelHandler.ints[2]] = LegacyPrivateMessageHandler.decryptWithCallerKey(ChannelHandler.encryptedStrings[ChannelHandler.ints[4]],
            ChannelHandler.encryptedStrings[ChannelHandler.ints[5]], -2598048396923092032L);
      ChannelHandler.strings[ChannelHandler.ints[3]] = LegacyPrivateMessageHandler.decryptAes(ChannelHandler.encryptedStrings[ChannelHandler.ints[6]],
            ChannelHandler.encryptedStrings[ChannelHandler.ints[7]], 4087616215044134253L);
      ChannelHandler.strings[ChannelHandler.ints[4]] = LegacyPrivateMessageHandler.decryptWithCallerKey(ChannelHandler.encryptedStrings[ChannelHandler.ints[8]],
            ChannelHandler.encryptedStrings[ChannelHandler.ints[9]], 6965914655847180438L);
      ChannelHandler.strings[ChannelHandler.ints[5]] = LegacyPrivateMessageHandler.decryptWithCallerKey(ChannelHandler.encryptedStrings[ChannelHandler.ints[10]],
            ChannelHandler.encryptedStrings[ChannelHandler.ints[11]], 4471986212400469036L);
      ChannelHandler.strings[ChannelHandler.ints[6]] = LegacyPrivateMessageHandler.decryptWithCallerKey(ChannelHandler.encryptedStrings[ChannelHandler.ints[12]],
            ChannelHandler.encryptedStrings[ChannelHandler.ints[13]], 2190072775167146282L);
      ChannelHandler.strings[ChannelHandler.ints[7]] = LegacyPrivateMessageHandler.decryptAes(ChannelHandler.encryptedStrings[ChannelHandler.ints[14]],
            ChannelHandler.encryptedStrings[ChannelHandler.ints[15]], -5582910800471025221L);
      ChannelHandler.strings[ChannelHandler.ints[8]] = LegacyPrivateMessageHandler.decryptWithCallerKey(ChannelHandler.encryptedStrings[ChannelHandler.ints[16]],
            ChannelHandler.encryptedStrings[ChannelHandler.ints[17]], -2346840375701646651L);
      ChannelHandler.strings[ChannelHandler.ints[9]] = LegacyPrivateMessageHandler.decryptWithCallerKey(ChannelHandler.encryptedStrings[ChannelHandler.ints[18]],
            ChannelHandler.encryptedStrings[ChannelHandler.ints[19]], 4526578800581227434L);
      ChannelHandler.strings[ChannelHandler.ints[10]] = LegacyPrivateMessageHandler.decryptWithCallerKey(ChannelHandler.encryptedStrings[ChannelHandler.ints[20]],
            ChannelHandler.encryptedStrings[ChannelHandler.ints[21]], 7000234107897230361L);
      ChannelHandler.strings[ChannelHandler.ints[11]] = LegacyPrivateMessageHandler.decryptAes(ChannelHandler.encryptedStrings[ChannelHandler.ints[22]],
            ChannelHandler.encryptedStrings[ChannelHandler.ints[23]], -8348890500674169321L);
      ChannelHandler.strings[ChannelHandler.ints[12]] = LegacyPrivateMessageHandler.decryptAes(ChannelHandler.encryptedStrings[ChannelHandler.ints[24]],
            ChannelHandler.encryptedStrings[ChannelHandler.ints[25]], -483705385004787867L);
      ChannelHandler.strings[ChannelHandler.ints[13]] = LegacyPrivateMessageHandler.decryptWithCallerKey(ChannelHandler.encryptedStrings[ChannelHandler.ints[26]],
            ChannelHandler.encryptedStrings[ChannelHandler.ints[27]], -5749339733720727302L);
      ChannelHandler.strings[ChannelHandler.ints[14]] = LegacyPrivateMessageHandler.decryptWithCallerKey(ChannelHandler.encryptedStrings[ChannelHandler.ints[28]],
            ChannelHandler.encryptedStrings[ChannelHandler.ints[29]], -9189090172164748356L);
      ChannelHandler.strings[ChannelHandler.ints[15]] = LegacyPrivateMessageHandler.decryptWithCallerKey(ChannelHandler.encryptedStrings[ChannelHandler.ints[30]],
            ChannelHandler.encryptedStrings[ChannelHandler.ints[31]], 4422516064481921826L);
      ChannelHandler.strings[ChannelHandler.ints[16]] = LegacyPrivateMessageHandler.decryptAes(ShiftDecoder.decodeReversed("", (byte)88, 71),
            RotateDecoder.decodeRotated("", (byte)88, 67), -8671076299225000751L);
      ChannelHandler.strings[ChannelHandler.ints[17]] = LegacyPrivateMessageHandler.decryptWithCallerKey(XorDecoder.decodeMasked("", (byte)88, 68),
            StringShiftDecoder2.decodeRotated("", (byte)88, 67), -3117774770802199299L);
      ChannelHandler.strings[ChannelHandler.ints[18]] = LegacyPrivateMessageHandler.decryptWithCallerKey(LegacyChatStringDecoder.decodeXored("", (byte)88, 69),
            MaskDecoder.decodeShifted("", (byte)88, 65), -2035252122598278008L);
      ChannelHandler.strings[ChannelHandler.ints[19]] = LegacyPrivateMessageHandler.decryptAes(OffsetDecoder.decodeRotated("", (byte)88, 67),
            ReverseDecoder.decodeMasked("", (byte)88, 68), -8466040735185241395L);
      ChannelHandler.strings[ChannelHandler.ints[20]] = LegacyPrivateMessageHandler.decryptAes(SwapDecoder.decodeReversed("", (byte)88, 71),
            TableDecoder.decodeRotated("", (byte)88, 67), -9067720021811010805L);
      ChannelHandler.strings[ChannelHandler.ints[21]] = LegacyPrivateMessageHandler.decryptAes(MaskDecoder.decodeOffset("", (byte)88, 70),
            PadDecoder.decodeOffset("", (byte)88, 70), -3480952847941886951L);
      ChannelHandler.strings[ChannelHandler.ints[22]] = LegacyPrivateMessageHandler.decryptWithCallerKey(OffsetDecoder.decodeRotated("", (byte)88, 67),
            KeyDecoder.decodeXored("", (byte)88, 69), 6443110442981425484L);
      ChannelHandler.strings[ChannelHandler.ints[23]] = LegacyPrivateMessageHandler.decryptAes(LegacyChatStringDecoder.decodeOffset("", (byte)88, 70),
            KeyDecoder.decodeOffset("", (byte)88, 70), 4140619331781686953L);
      ChannelHandler.strings[ChannelHandler.ints[24]] = LegacyPrivateMessageHandler.decryptAes(XorDecoder.decodeRotated("", (byte)88, 67),
            ByteDecoder.decodeShifted("", (byte)88, 65), 5364073866980110921L);
      ChannelHandler.strings[ChannelHandler.ints[25]] = LegacyPrivateMessageHandler.decryptAes(TableDecoder.decodeReversed("", (byte)88, 71),
            OffsetDecoder.decodeRotated("", (byte)88, 67), 5467749838805606566L);
      ChannelHandler.strings[ChannelHandler.ints[26]] = LegacyPrivateMessageHandler.decryptWithCallerKey(CharDecoder.decodeMasked("", (byte)88, 68),
            SaltDecoder.decodeXored("", (byte)88, 69), 8034609439433192809L);
      ChannelHandler.strings[ChannelHandler.ints[27]] = LegacyPrivateMessageHandler.decryptAes(StringDecoder16.decodeXored("", (byte)88, 69),
            XorDecoder.decodeOffset("", (byte)88, 70), 663725055732519091L);
      ChannelHandler.strings[ChannelHandler.ints[28]] = LegacyPrivateMessageHandler.decryptWithCallerKey(ShiftDecoder.decodeRotated("", (byte)88, 67),
            RotateDecoder.decodeReversed("", (byte)88, 71), 6196367211593690152L);
      ChannelHandler.strings[ChannelHandler.ints[29]] = LegacyPrivateMessageHandler.decryptAes(SeedDecoder.decodeRotated("", (byte)88, 67),
            TableDecoder.decodeXored("", (byte)88, 69), -6285582855193472343L);
      ChannelHandler.strings[ChannelHandler.ints[30]] = LegacyPrivateMessageHandler.decryptAes(StringDecoder16.decodeMasked("", (byte)88, 68),
            PadDecoder.decodeMasked("", (byte)88, 68), -2387527909144378418L);
      ChannelHandler.strings[ChannelHandler.ints[31]] = LegacyPrivateMessageHandler.decryptAes(MaskDecoder.decodeReversed("", (byte)88, 71),
            MixDecoder.decodeShifted("", (byte)88, 65), -1262094920859792177L);
      ChannelHandler.strings[ChannelHandler.ints[32]] = LegacyPrivateMessageHandler.decryptWithCallerKey(FoldDecoder.decodeShifted("", (byte)88, 65),
            SplitDecoder.decodeXored("", (byte)88, 69), 4852642203749717455L);
      ChannelHandler.strings[ChannelHandler.ints[33]] = LegacyPrivateMessageHandler.decryptWithCallerKey(ReverseDecoder.decodeXored("", (byte)88, 69),
            ChainDecoder.decodeMasked("", (byte)88, 68), -8383336466568446715L);
      ChannelHandler.strings[ChannelHandler.ints[34]] = LegacyPrivateMessageHandler.decryptWithCallerKey(BlockDecoder.decodeMasked("", (byte)88, 68),
            SplitDecoder.decodeMasked("", (byte)88, 68), 4207610462957510708L);
      ChannelHandler.strings[ChannelHandler.ints[35]] = LegacyPrivateMessageHandler.decryptWithCallerKey(StreamDecoder.decodeMasked("", (byte)88, 68),
            StreamDecoder.decodeShifted("", (byte)88, 65), -3228007380595610227L);
      ChannelHandler.strings[ChannelHandler.ints[36]] = LegacyPrivateMessageHandler.decryptWithCallerKey(StringShiftDecoder2.decodeRotated("", (byte)88, 67),
            PairDecoder.decodeXored("", (byte)88, 69), 736112017800702707L);
      ChannelHandler.strings[ChannelHandler.ints[37]] = LegacyPrivateMessageHandler.decryptAes(ReverseDecoder.decodeRotated("", (byte)88, 67),
            ShiftDecoder.decodeOffset("", (byte)88, 70), -8585175995820660870L);
      ChannelHandler.strings[ChannelHandler.ints[38]] = LegacyPrivateMessageHandler.decryptWithCallerKey(StringShiftDecoder2.decodeShifted("", (byte)88, 65),
            StreamDecoder.decodeShifted("", (byte)88, 65), 7519414788416012631L);
      ChannelHandler.strings[ChannelHandler.ints[39]] = LegacyPrivateMessageHandler.decryptWithCallerKey(SeedDecoder.decodeMasked("", (byte)88, 68),
            PadDecoder.decodeShifted("", (byte)88, 65), -5170094268183605728L);
      ChannelHandler.strings[ChannelHandler.ints[40]] = LegacyPrivateMessageHandler.decryptAes(TableDecoder.decodeMasked("", (byte)88, 68),
            ShuffleDecoder.decodeOffset("", (byte)88, 70), 8565863157444220840L);
      ChannelHandler.strings[ChannelHandler.ints[41]] = LegacyPrivateMessageHandler.decryptWithCallerKey(ShuffleDecoder.decodeShifted("", (byte)88, 65),
            SplitDecoder.decodeReversed("", (byte)88, 71), 222738827305001076L);
      ChannelHandler.strings[ChannelHandler.ints[42]] = LegacyPrivateMessageHandler.decryptWithCallerKey(BlockDecoder.decodeRotated("", (byte)88, 67),
            ScrambleDecoder.decodeShifted("", (byte)88, 65), 8379274421027859808L);
      ChannelHandler.encryptedStrings = null;
   }

   // Cuts the length-prefixed padding off the input, then decrypts the Base64 payload
   // with a key digested from nonce and password.
   public static String decryptAes(String encoded, String password, long nonce) {
      try {
         byte[] cipherNameBytes = new byte[ChannelHandler.ints[8]];
         Charset UTF8 = StandardCharsets.UTF_8;
         cipherNameBytes[ChannelHandler.ints[5]] = (byte)ChannelHandler.ints[50];
         cipherNameBytes[ChannelHandler.ints[3]] = (byte)ChannelHandler.ints[51];
         byte[] digestNameBytes = new byte[ChannelHandler.ints[3]];
         cipherNameBytes[ChannelHandler.ints[4]] = (byte)ChannelHandler.ints[52];
         digestNameBytes[ChannelHandler.ints[1]] = (byte)ChannelHandler.ints[45];
         digestNameBytes[ChannelHandler.ints[2]] = (byte)ChannelHandler.ints[46];
         cipherNameBytes[ChannelHandler.ints[6]] = (byte)ChannelHandler.ints[53];
         cipherNameBytes[ChannelHandler.ints[7]] = (byte)ChannelHandler.ints[54];
         new String(digestNameBytes, UTF8);
         digestNameBytes[ChannelHandler.ints[0]] = (byte)ChannelHandler.ints[47];
         String digestAlgorithm = new String(digestNameBytes, UTF8);
         cipherNameBytes[ChannelHandler.ints[1]] = (byte)ChannelHandler.ints[55];
         cipherNameBytes[ChannelHandler.ints[0]] = (byte)ChannelHandler.ints[56];
         cipherNameBytes[ChannelHandler.ints[2]] = (byte)ChannelHandler.ints[57];
         String cipherAlgorithm = new String(cipherNameBytes, UTF8);
         byte[] keyBytes = MessageDigest.getInstance(digestAlgorithm).digest(String.valueOf((new StringBuilder()).append(nonce).append(password)).getBytes(UTF8));
         SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, cipherAlgorithm);
         Cipher cipher = Cipher.getInstance(cipherAlgorithm);
         cipher.init(ChannelHandler.ints[2], secretKeySpec);
         String encryptedMessage = encoded;
         int EncryptedMessageLength = encoded.length();
         char[] paddingChar = new char[ChannelHandler.ints[2]];
         paddingChar[ChannelHandler.ints[0]] = (char)ChannelHandler.ints[58];
         paddingChar[ChannelHandler.ints[1]] = (char)ChannelHandler.ints[59];
         String paddingStr = new String(paddingChar);
         int firstOffset = ChannelHandler.ints[60];
         int firstSafe;
         if(encryptedMessage.charAt(EncryptedMessageLength + EncryptedMessageLength * ChannelHandler.ints[44])
               == (char)(ChannelHandler.ints[61] / (Integer.parseInt(paddingStr) + ChannelHandler.ints[1]) * ChannelHandler.ints[10] + ChannelHandler.ints[9]) + firstOffset) {
            firstSafe = ChannelHandler.ints[1];
            if(((6 ^ 0x37) & ~(0x75 ^ 0x44)) < ((0xe7 ^ 0xbe) & ~(0x7e ^ 0x27))) {
               return null;
            }
         } else {
            firstSafe = ChannelHandler.ints[0];
         }

         int longTrim = ChannelHandler.ints[2];
         int shortTrim = longTrim - ChannelHandler.ints[1];
         String encSecEverywhereThird = encryptedMessage;
         int encSecEverywhereFourth = encryptedMessage.length();
         int trim;
         if(firstSafe != 0) {
            trim = longTrim;
            if(null != null) {
               return null;
            }
         } else {
            trim = shortTrim;
         }

         String numEverywhere = encSecEverywhereThird.substring(encSecEverywhereFourth - trim);
         int encEverywhereSecond = Integer.parseInt(numEverywhere);
         double unusedRatio = 25.6737373474;
         encryptedMessage = encryptedMessage.substring(encEverywhereSecond);
         encoded.length();
         encSecEverywhereThird = encryptedMessage;
         int payloadStart = ChannelHandler.ints[1];
         encSecEverywhereFourth = encryptedMessage.length();
         if(firstSafe != 0) {
            trim = longTrim;
            if((0x87 ^ 0x83) != (0x6c ^ 0x68)) {
               return null;
            }
         } else {
            trim = shortTrim;
         }

         byte[] base64Encoded = encSecEverywhereThird.substring(payloadStart, encSecEverywhereFourth - trim).getBytes(UTF8);
         return new String(cipher.doFinal(Base64.getDecoder().decode(base64Encoded)), UTF8);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   // Unscrambles the input with a key mixed from the calling class name, then decrypts it.
   public static String decryptWithCallerKey(String encoded, String password, long baseKey) {
      try {
         StackTraceElement stackElement = Thread.currentThread().getStackTrace()[ChannelHandler.ints[2]];
         stackElement.getLineNumber();
         String className = stackElement.getClassName();
         long key = baseKey;
         long secondCopy = baseKey;
         int lengthMod = encoded.length() % ChannelHandler.ints[5];
         String owner;
         if(className != null) {
            owner = className;
            if(((88 + 49 - 113 + 217 ^ 91 + 87 - 147 + 155) & (0x5a ^ 0x4d ^ (0x3d ^ 0x61)
                  ^ -StringDecoder16.decodeReversed("", (byte)75, 71).length())) > 0) {
               return null;
            }
         } else {
            owner = "";
         }

         baseKey = secondCopy ^ lengthMod + owner.hashCode();
         char[] unscrambled = new char[encoded.length()];
         int index = ChannelHandler.ints[44];
         char[] scrambled = encoded.toCharArray();
         int count = scrambled.length;
         int position = ChannelHandler.ints[0];

         while(position < count) {
            char ch = scrambled[position];
            ++index;
            unscrambled[index] = (char)(int)(ch ^ index ^ baseKey);
            ++position;
            if(ByteDecoder.decodeReversed("", (byte)75, 71).length()
                  <= ShuffleDecoder.decodeOffset("", (byte)75, 70).length()) {
               return null;
            }
         }

         Charset UTF8 = StandardCharsets.UTF_8;
         byte[] digestAlgoBytes = new byte[ChannelHandler.ints[3]];
         digestAlgoBytes[ChannelHandler.ints[1]] = (byte)ChannelHandler.ints[45];
         digestAlgoBytes[ChannelHandler.ints[2]] = (byte)ChannelHandler.ints[46];
         new String(digestAlgoBytes, UTF8);
         String unscrambledStr = new String(unscrambled);
         digestAlgoBytes[ChannelHandler.ints[0]] = (byte)ChannelHandler.ints[47];
         String digestAlgorithm = new String(digestAlgoBytes, UTF8);
         byte[] cipherAlgorithmBytes = new byte[ChannelHandler.ints[3]];
         cipherAlgorithmBytes[ChannelHandler.ints[2]] = (byte)ChannelHandler.ints[48];
         cipherAlgorithmBytes[ChannelHandler.ints[0]] = (byte)ChannelHandler.ints[45];
         cipherAlgorithmBytes[ChannelHandler.ints[1]] = (byte)ChannelHandler.ints[49];
         String cipherAlgorithm = new String(cipherAlgorithmBytes, UTF8);
         byte[] digestBytes = MessageDigest.getInstance(digestAlgorithm).digest(String.valueOf((new StringBuilder()).append(key).append(password)).getBytes(UTF8));
         byte[] trimmedKey = Arrays.copyOf(digestBytes, ChannelHandler.ints[8]);
         SecretKeySpec secretKeySpec = new SecretKeySpec(trimmedKey, cipherAlgorithm);
         Cipher cipher = Cipher.getInstance(cipherAlgorithm);
         cipher.init(ChannelHandler.ints[2], secretKeySpec);
         byte[] encryptedBytes = unscrambledStr.getBytes(UTF8);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedBytes)), UTF8);
      } catch (Exception exception) {
         exception.printStackTrace();
         return null;
      }
   }

   @Override
   public void handlePrivateMessage(LegacyPrivateMessageEvent event, LegacyChat plugin) {
      Player sender = event.getSender();
      Player target = event.getTarget();
      event.setTag(ChannelHandler.strings[ChannelHandler.ints[19]], ChannelHandler.strings[ChannelHandler.ints[20]], LegacyPrivateMessageEvent.Type.ALL);
      event.setTag(ChannelHandler.strings[ChannelHandler.ints[21]], sender.getName(), LegacyPrivateMessageEvent.Type.ALL);
      event.setTag(ChannelHandler.strings[ChannelHandler.ints[22]], target.getName(), LegacyPrivateMessageEvent.Type.ALL);
      String message = event.getMessage();
      event.setTag(ChannelHandler.strings[ChannelHandler.ints[23]], event.getMessage(), LegacyPrivateMessageEvent.Type.ALL);
      LocalPlayers entry = new LocalPlayers();
      String log = String.valueOf((new StringBuilder()).append(entry.getKeyPrefix()).append(ChannelHandler.strings[ChannelHandler.ints[24]]).append(entry.getKeySuffix()));

      for(Map.Entry entry2 : BungeeSupport.getPrivateEntries()) {
         String searchId = (String)entry2.getKey();
         Optional senderApplied = event.getFragment(searchId, LegacyPrivateMessageEvent.Type.SENDER);
         Optional targetApplied = event.getFragment(searchId, LegacyPrivateMessageEvent.Type.TARGET);
         if(!senderApplied.isPresent() && !targetApplied.isPresent()) {
            if(null != null) {
               return;
            }
            continue;
         }

         String[] placeholders = (String[])entry2.getValue();
         String sp = placeholders[ChannelHandler.ints[0]];
         String ss = placeholders[ChannelHandler.ints[1]];
         String st = placeholders[ChannelHandler.ints[2]];
         LegacyChatEventListener translatorManager = plugin.getTranslatorManager();
         if(ss.isEmpty() && st.isEmpty()) {
            if(!sp.isEmpty()) {
               if(senderApplied.isPresent()) {
                  ((MessageFragment)senderApplied.get()).getContent().setText(translatorManager.replacePlaceholders(target, sp));
               }

               if(targetApplied.isPresent()) {
                  ((MessageFragment)targetApplied.get()).getContent().setText(translatorManager.replacePlaceholders(sender, sp));
                  if(((0xe1 ^ 0xb0 ^ (0xf1 ^ 0xbd)) & (0x2f ^ 0x10 ^ (0x2c ^ 0xe)
                        ^ -StringShiftDecoder2.decodeOffset949Alt("", (byte)38, 68).length()))
                        > (24 + 38 - 48 + 119 ^ 27 + 22 - 14 + 94)) {
                     return;
                  }
               }
            }
            continue;
         }

         if(!ss.isEmpty()) {
            ss = ss.replace(ChannelHandler.strings[ChannelHandler.ints[25]], ChannelHandler.strings[ChannelHandler.ints[26]]).replace(ChannelHandler.strings[ChannelHandler.ints[27]], target.getName()).replace(ChannelHandler.strings[ChannelHandler.ints[28]], sender.getName()).replace(ChannelHandler.strings[ChannelHandler.ints[29]], log);
         }

         if(!st.isEmpty()) {
            st = st.replace(ChannelHandler.strings[ChannelHandler.ints[31]], ChannelHandler.strings[ChannelHandler.ints[32]]).replace(ChannelHandler.strings[ChannelHandler.ints[33]], target.getName()).replace(ChannelHandler.strings[ChannelHandler.ints[34]], sender.getName()).replace(ChannelHandler.strings[ChannelHandler.ints[35]], log);
         }

         if(senderApplied.isPresent()) {
            MessageFragment senderFragment = (MessageFragment)senderApplied.get();
            String tagText;
            if(sp.isEmpty()) {
               tagText = senderFragment.getContent().getText();
               if(-StringShiftDecoder2.decodeOffset949("", (byte)38, 69).length() != -StringDecoder16.decodeShift127Alt("", (byte)38, 65).length()) {
                  return;
               }
            } else {
               tagText = translatorManager.replacePlaceholders(target, sp);
            }

            String senderReplaced = tagText;
            event.setTag(searchId,
                  new FragmentValue(senderReplaced).setHoverText(translatorManager.replacePlaceholders(target, ss).replace(ChannelHandler.strings[ChannelHandler.ints[30]], message))
                  .setSuggestCommand(translatorManager.replacePlaceholders(target, st).replace(ChannelHandler.strings[ChannelHandler.ints[36]], message)
                  .replace(ChannelHandler.strings[ChannelHandler.ints[37]], ChannelHandler.strings[ChannelHandler.ints[38]])).applyComponents(),
                  LegacyPrivateMessageEvent.Type.SENDER);
         }

         if(targetApplied.isPresent()) {
            MessageFragment targetFragment = (MessageFragment)targetApplied.get();
            String tagText;
            if(sp.isEmpty()) {
               tagText = targetFragment.getContent().getText();
               if(-(0xc4 ^ 0xc0) > 0) {
                  return;
               }
            } else {
               tagText = translatorManager.replacePlaceholders(sender, sp);
            }

            String senderReplaced = tagText;
            event.setTag(searchId,
                  new FragmentValue(senderReplaced).setHoverText(translatorManager.replacePlaceholders(sender, ss).replace(ChannelHandler.strings[ChannelHandler.ints[30]], message))
                  .setSuggestCommand(translatorManager.replacePlaceholders(sender, st).replace(ChannelHandler.strings[ChannelHandler.ints[36]], message)
                  .replace(ChannelHandler.strings[ChannelHandler.ints[39]], ChannelHandler.strings[ChannelHandler.ints[40]])).applyComponents(),
                  LegacyPrivateMessageEvent.Type.TARGET);
         }

         if(-LegacyChatStringDecoder.decodeShift127Alt("", (byte)38, 67).length() > 0) {
            return;
         }
      }
   }

   @Override
   public String getName() {
      return ChannelHandler.strings[ChannelHandler.ints[41]];
   }
}
