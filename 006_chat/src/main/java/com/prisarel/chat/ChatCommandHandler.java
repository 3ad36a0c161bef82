/*
 * Handles the chat admin command: with no arguments it sends a status report, with one argument it
 * runs a keyword subcommand (usage, a five-line listing, reload, or scheduling pending messages),
 * and with two it creates or deletes a public channel. The texts, keywords and permission names it
 * uses come from small accessor methods, each of which links a MutableCallSite through the
 * bootstrap c to the static method a. a Base64-decodes entry i of decodedSites, decrypts it with a
 * DES key spec built from the key argument, and caches the result in decryptedStrings. The static
 * block has to run in a fixed order: it sets the numeric constants, allocates both 63-entry
 * caches, lets getMessages fill decodedSites, and only then calls the four accessors that build
 * the completion list. CallSiteLinkage keeps each accessor's linked site, or the error raised
 * while linking it, in one of 64 shared cells, so linking happens once per accessor and a failure
 * repeats on later calls.
 */
package com.prisarel.chat;

import com.prisarel.chat.channel.PublicChannel;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReferenceArray;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import org.bukkit.entity.Player;

/**
 * The admin command. Holds constants, lookup caches and a fixed list of strings (the tab
 * completions), all built once when the class is initialized. It also serves as the bootstrap
 * target for linked call sites.
 *
 * Each string accessor owns one slot in CallSiteLinkage.cells. Slot 1 is taken by
 * bootstrapHandle(), so the first accessor uses slot 0 and the others use slots 2 to 63.
 * A new accessor needs a fresh slot, or it would read another accessor's cached site.
 */
public class ChatCommandHandler extends ChatBaseHelper<nChat> {


  // @formatter:off
  private static long unusedSeed;
  /**
   * Assigned in getMessages, which XORs it with the same constant that a() mixes into every key it
   * derives.
   */
  private static long keySeed;
  /**
   * Encoded entries 0 to 62 that a() Base64-decodes and decrypts; the static block allocates the
   * array before getMessages writes into it.
   */
  private static String[] decodedSites;

  private static int cursor;
  /**
   * The local byte array with the same name inside getMessages shadows this long field, so that
   * method reads and writes only the local.
   */
  private static long keyBytes;

  /**
   * Called once from the static block, right after decodedSites is allocated; without that
   * allocation the first store below would throw NullPointerException.
   */
  private static void getMessages() {
    try {
      keySeed = 5658098373034923737L;
      long decodeKey = keySeed ^ 0x171ae6dca1a210c7L;
      Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      // the 8 key bytes are taken from the derived key, most significant byte first
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (decodeKey >>> 56);
      for (int i = 1; i < keyBytes.length; ++i) {
        keyBytes[i] = (byte) (decodeKey << i * 8 >>> 56);
      }
      // Same cipher setup that a() repeats whenever it meets an index that is not cached yet.
      cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new javax.crypto.spec.DESKeySpec(keyBytes)), new javax.crypto.spec.IvParameterSpec(new byte[8]));
      // With length fixed at 1 the body runs once, with i = 0, so the case 0 branch does the
      // stores; its 63 stores write the distinct indices 0 to 62, which matches the 63 slots of
      // decodedSites.
      for (int i = 0, length = 1; i < length; ++i) {
        switch (i) {
        case 0:
          // @formatter:off
          decodedSites[0] = StringDecoderFive.decodeBlock("", (byte) 95, 66);
          decodedSites[1] = DesStringDecoder.decodeEntry("", (byte) 95, 69);
          decodedSites[2] = StringCipherI.decode("", (byte) 95, 65);
          decodedSites[3] = ChunkStringDecoder.decodeBlock("", (byte) 95, 66);
          decodedSites[4] = ErrorMessageDecoderTwo.decodeChars("", (byte) 95, 67);
          decodedSites[5] = StringDecoderP.decodeEntry("", (byte) 95, 69);
          decodedSites[6] = StringDecoderSeven.decode("", (byte) 95, 65);
          decodedSites[7] = StringCipherC.decodeField("", (byte) 95, 70);
          decodedSites[8] = StringCipherF.decode("", (byte) 95, 65);
          decodedSites[9] = StringDecoderHelper6.decodeField("", (byte) 95, 70);
          decodedSites[10] = StringCipherE.decodeData("", (byte) 95, 68);
          decodedSites[11] = StringCipherI.decodeData("", (byte) 95, 68);
          decodedSites[12] = StringCipherF.decodeField("", (byte) 95, 70);
          decodedSites[13] = StringCipherN.decodeChars("", (byte) 95, 67);
          decodedSites[14] = StringDecryptorZ.decodeBlock("", (byte) 95, 66);
          decodedSites[15] = StringCipherI.decodeField("", (byte) 95, 70);
          decodedSites[16] = PackedStringDecoder.decodeData("", (byte) 95, 68);
          decodedSites[17] = MethodDescriptorDecoder.decodeEntry("", (byte) 95, 69);
          decodedSites[18] = StringDecoderSeven.decode("", (byte) 95, 65);
          decodedSites[19] = MethodDescriptorDecoder.decodeData("", (byte) 95, 68);
          decodedSites[20] = StringCipherC.decodeEntry("", (byte) 95, 69);
          decodedSites[21] = StringDecoderC.decodeChars("", (byte) 95, 67);
          decodedSites[22] = MethodDescriptorDecoder.decodeChars("", (byte) 95, 67);
          decodedSites[23] = StringDecoderFive.decodeData("", (byte) 95, 68);
          decodedSites[24] = HexStringDecoder.decodeData("", (byte) 95, 68);
          decodedSites[25] = DescriptorDecoder.decode("", (byte) 95, 65);
          decodedSites[26] = SuffixDecoder.decodeEntry("", (byte) 95, 69);
          decodedSites[27] = StringCipherE.decodeData("", (byte) 95, 68);
          decodedSites[28] = StringCipherF.decodeChars("", (byte) 95, 67);
          decodedSites[29] = StringDecoderP.decodeBlock("", (byte) 95, 66);
          decodedSites[30] = StringDecoderF.decode("", (byte) 95, 65);
          decodedSites[31] = BootstrapErrorText.decodeChars("", (byte) 95, 67);
          decodedSites[32] = StringDecoderM.decode("", (byte) 95, 65);
          decodedSites[33] = DescriptorDecoder.decode("", (byte) 95, 65);
          decodedSites[34] = ErrorMessageDecoderTwo.decodeField("", (byte) 95, 70);
          decodedSites[35] = StringCipherM.decodeField("", (byte) 95, 70);
          decodedSites[36] = StringCipherB.decodeData("", (byte) 95, 68);
          decodedSites[37] = StringDecoderC.decodeBlock("", (byte) 95, 66);
          decodedSites[38] = StringDecryptorZ.decodeField("", (byte) 95, 70);
          decodedSites[39] = StringCipherN.decode("", (byte) 95, 65);
          decodedSites[40] = ChunkStringDecoder.decodeEntry("", (byte) 95, 69);
          decodedSites[41] = StringDecoderP.decodeEntry("", (byte) 95, 69);
          decodedSites[42] = StringCipherC.decodeChars("", (byte) 95, 67);
          decodedSites[43] = StringDecoderM.decodeData("", (byte) 95, 68);
          decodedSites[44] = StringCipherB.decode("", (byte) 95, 65);
          decodedSites[45] = StringCipherM.decodeChars("", (byte) 95, 67);
          decodedSites[46] = StringDecoderSix.decode("", (byte) 95, 65);
          decodedSites[47] = StringDecoderF.decode("", (byte) 95, 65);
          decodedSites[48] = DesStringDecoder.decodeChars("", (byte) 95, 67);
          decodedSites[49] = MethodDescriptorDecoder.decodeData("", (byte) 95, 68);
          decodedSites[50] = StringDecoderC.decodeField("", (byte) 95, 70);
          decodedSites[51] = StringDecoderSix.decode("", (byte) 95, 65);
          decodedSites[52] = StringDecoderN.decodeEntry("", (byte) 95, 69);
          decodedSites[53] = StringDecoderB.decodeBlock("", (byte) 95, 66);
          decodedSites[54] = StringDecoderSix.decodeBlock("", (byte) 95, 66);
          decodedSites[55] = StringDecoderF.decodeBlock("", (byte) 95, 66);
          decodedSites[56] = StringDecoderSix.decodeBlock("", (byte) 95, 66);
          decodedSites[57] = DesStringDecoder.decodeEntry("", (byte) 95, 69);
          decodedSites[58] = StringDecoderSix.decodeChars("", (byte) 95, 67);
          decodedSites[59] = StringDecoderC.decodeChars("", (byte) 95, 67);
          decodedSites[60] = StringDecoderB.decode("", (byte) 95, 65);
          decodedSites[61] = StringDecoderM.decodeData("", (byte) 95, 68);
          decodedSites[62] = StringCipherB.decodeData("", (byte) 95, 68);
          // @formatter:on
          break;
        case 1:
          // @formatter:off
          decodedSites[0] = StringCipherN.decodeChars("", (byte) 95, 67);
          decodedSites[1] = StringDecoderP.decodeBlock("", (byte) 95, 66);
          decodedSites[2] = StringDecoderF.decodeField("", (byte) 95, 70);
          decodedSites[3] = MethodDescriptorDecoder.decodeChars("", (byte) 95, 67);
          decodedSites[4] = StringDecoderC.decodeEntry("", (byte) 95, 69);
          decodedSites[5] = StringDecoderF.decode("", (byte) 95, 65);
          decodedSites[6] = StringDecoderC.decodeEntry("", (byte) 95, 69);
          decodedSites[7] = ChunkStringDecoder.decodeField("", (byte) 95, 70);
          decodedSites[8] = StringCipherB.decodeChars("", (byte) 95, 67);
          decodedSites[9] = StringCipherM.decodeChars("", (byte) 95, 67);
          decodedSites[10] = ErrorMessageDecoderOne.decodeEntry("", (byte) 95, 69);
          decodedSites[11] = StringDecoderB.decodeData("", (byte) 95, 68);
          decodedSites[12] = StringDecoderFive.decodeChars("", (byte) 95, 67);
          decodedSites[13] = StringDecryptorZ.decode("", (byte) 95, 65);
          decodedSites[14] = StringDecoderB.decodeField("", (byte) 95, 70);
          decodedSites[15] = StringDecoderB.decodeEntry("", (byte) 95, 69);
          decodedSites[16] = StringDecoderN.decodeBlock("", (byte) 95, 66);
          decodedSites[17] = StringDecryptorZ.decodeChars("", (byte) 95, 67);
          decodedSites[18] = StringDecoderB.decode("", (byte) 95, 65);
          decodedSites[19] = DesStringDecoder.decodeEntry("", (byte) 95, 69);
          decodedSites[20] = StringDecoderB.decodeBlock("", (byte) 95, 66);
          decodedSites[21] = StringCipherM.decodeEntry("", (byte) 95, 69);
          decodedSites[22] = MethodDescriptorDecoder.decodeEntry("", (byte) 95, 69);
          decodedSites[23] = ErrorMessageDecoderOne.decodeData("", (byte) 95, 68);
          decodedSites[24] = StringCipherE.decodeData("", (byte) 95, 68);
          decodedSites[25] = BootstrapErrorText.decodeField("", (byte) 95, 70);
          decodedSites[26] = HexStringDecoder.decodeField("", (byte) 95, 70);
          decodedSites[27] = BootstrapErrorText.decodeBlock("", (byte) 95, 66);
          decodedSites[28] = StringCipherB.decodeField("", (byte) 95, 70);
          decodedSites[29] = DescriptorDecoder.decode("", (byte) 95, 65);
          decodedSites[30] = StringDecoderG.decode("", (byte) 95, 65);
          decodedSites[31] = StringCipherN.decodeData("", (byte) 95, 68);
          decodedSites[32] = StringCipherE.decodeField("", (byte) 95, 70);
          decodedSites[33] = StringDecoderSeven.decodeBlock("", (byte) 95, 66);
          decodedSites[34] = PackedStringDecoder.decodeData("", (byte) 95, 68);
          decodedSites[35] = DesStringDecoder.decodeField("", (byte) 95, 70);
          decodedSites[36] = MethodDescriptorDecoder.decodeBlock("", (byte) 95, 66);
          decodedSites[37] = StringDecoderG.decodeChars("", (byte) 95, 67);
          decodedSites[38] = StringDecryptorZ.decodeField("", (byte) 95, 70);
          decodedSites[39] = StringDecoderM.decode("", (byte) 95, 65);
          decodedSites[40] = BootstrapErrorText.decodeChars("", (byte) 95, 67);
          decodedSites[41] = MethodDescriptorDecoder.decodeData("", (byte) 95, 68);
          decodedSites[42] = StringDecoderSix.decodeBlock("", (byte) 95, 66);
          decodedSites[43] = PackedStringDecoder.decodeBlock("", (byte) 95, 66);
          decodedSites[44] = DesStringDecoder.decodeBlock("", (byte) 95, 66);
          decodedSites[45] = PackedStringDecoder.decodeEntry("", (byte) 95, 69);
          decodedSites[46] = SuffixDecoder.decodeChars("", (byte) 95, 67);
          decodedSites[47] = StringDecoderB.decodeChars("", (byte) 95, 67);
          decodedSites[48] = HexStringDecoder.decodeField("", (byte) 95, 70);
          decodedSites[49] = StringDecoderHelper6.decodeData("", (byte) 95, 68);
          decodedSites[50] = PackedStringDecoder.decodeEntry("", (byte) 95, 69);
          decodedSites[51] = BootstrapErrorText.decodeBlock("", (byte) 95, 66);
          decodedSites[52] = HexStringDecoder.decodeData("", (byte) 95, 68);
          decodedSites[53] = DescriptorDecoder.decodeBlock("", (byte) 95, 66);
          decodedSites[54] = StringDecoderSix.decode("", (byte) 95, 65);
          decodedSites[55] = StringCipherE.decodeField("", (byte) 95, 70);
          decodedSites[56] = StringDecoderM.decode("", (byte) 95, 65);
          decodedSites[57] = StringDecoderC.decodeChars("", (byte) 95, 67);
          decodedSites[58] = StringDecoderN.decodeChars("", (byte) 95, 67);
          decodedSites[59] = ErrorMessageDecoderTwo.decodeBlock("", (byte) 95, 66);
          decodedSites[60] = StringCipherN.decodeData("", (byte) 95, 68);
          decodedSites[61] = ErrorMessageDecoderOne.decodeField("", (byte) 95, 70);
          decodedSites[62] = StringCipherF.decodeData("", (byte) 95, 68);
          // @formatter:on
          break;
        case 2:
          // @formatter:off
          decodedSites[0] = StringCipherM.decodeChars("", (byte) 95, 67);
          // @formatter:on
          break;
        case 4:
          // @formatter:off
          decodedSites[0] = StringDecoderSix.decodeEntry("", (byte) 95, 69);
          // @formatter:on
        }
      }
    } catch (Throwable throwable) {
      // rethrow passes the original throwable on without wrapping it; because this runs inside
      // class initialization, a checked or runtime exception reaches the first user of the class
      // as ExceptionInInitializerError.
      throw ChatCommandHandler.rethrow(throwable);
    }
  }
  // @formatter:on


    @Override
    protected List<String> resolveTargets(CommandSender2 sender, String name, String[] args) {
        // argCount is 1 (Integer.reverse of the sign bit), so completions are offered only for
        // zero or one argument, and any other argument count returns null.
        if ((args.length != 0 && args.length != argCount)) {
            return null;
        }
        // siteTable is the list built once in the static block from cache indices 59 to 62, so the
        // same four strings are passed on every call.
        return PrefixFilter.filterByPrefix(siteTable, args);
    }

    private static int argCount;
    /**
     * Parallel to decodedSites: entry i stays null until a() first decrypts index i, and then
     * holds the plain text for every later call with that index.
     */
    private static String[] decryptedStrings;
    /**
     * Assigned once at the end of the static block from Arrays.asList, which gives a fixed-size
     * list that cannot grow or shrink.
     */
    private static final List<String> siteTable;

    // Found by its name "a" in c(); decrypts the string at the given index once and caches the result
    private static String a(int i, long key) throws java.security.InvalidAlgorithmParameterException, java.security.InvalidKeyException, java.security.spec.InvalidKeySpecException, javax.crypto.BadPaddingException, javax.crypto.IllegalBlockSizeException {
        // Every caller key is XORed with the same two constants, and XOR is order-free, so this is
        // one fixed mask; the larger constant is also the one getMessages applies to keySeed.
        key ^= 0x73L ^ 0x171ae6dca1a210c7L;

        // Only the first call for an index decrypts. Later calls return the cached string at once,
        // so the key argument of later calls is not used.
        if (decryptedStrings[i] == null) {
            javax.crypto.Cipher c;
            javax.crypto.SecretKeyFactory f;
            try {
                c = javax.crypto.Cipher.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
                f = javax.crypto.SecretKeyFactory.getInstance(new String(new byte[]{}, java.nio.charset.StandardCharsets.UTF_8));
            } catch (Exception ex) {
                // A failed provider lookup becomes an unchecked RuntimeException whose message
                // comes from another decoder; failures in init or doFinal below leave as the
                // checked exceptions declared on this method.
                throw new RuntimeException(StringDecoderHelper6.decode("", (byte) 56, 70));
            }

            byte[] k = new byte[8];
            // The 64-bit key is split big-endian into eight bytes: for i1 = 1 the value is shifted
            // left 8 bits, and >>> 56 then keeps what were bits 55 to 48.
            k[0] = (byte) (key >>> 56);
            for (int i1 = 1; i1 < 8; i1++) {
                k[i1] = (byte) (key << (8 * i1) >>> 56);
            }

            c.init(javax.crypto.Cipher.DECRYPT_MODE, f.generateSecret(new javax.crypto.spec.DESKeySpec(k)), new javax.crypto.spec.IvParameterSpec(new byte[8]));
            // The stored entry is Base64 text that is decoded to bytes, decrypted and read as
            // UTF-8. If any step throws, nothing is stored, so the next call for the same index
            // tries again.
            decryptedStrings[i] = new String(c.doFinal(java.util.Base64.getDecoder().decode(decodedSites[i])), java.nio.charset.StandardCharsets.UTF_8);
        }

        return decryptedStrings[i];
    }

    /**
     * The fields from here on are set once in the static block. The ints passed to the string
     * accessors are cache indices 0 to 62, the longs are the matching keys, and the other ints are
     * array lengths, array slots and case numbers read by execute.
     */
    private static long optionKeywordFiveKey;
    private static long channelActionKeywordThreeKey;
    private static long channelKeywordFourKeyLeft;
    private static int optionKeywordOneCase;
    private static long channelActionKeywordTwoKeyLeft;
    private static int optionKeywordFiveCase;
    private static int usageLabelSlot;
    private static long channelPermissionPrefixKeyRight;
    private static int helpFooterSeed;
    private static int channelKeywordFourCase;
    private static long optionKeywordSixKeyLeft;
    private static long channelActionKeywordOneKeyLeft;
    private static int commandStart;
    private static int optionKeywordFourCase;
    private static int reloadDoneArgCount;
    private static long helpLinePrefixSecondKey;
    private static int versionPrefixSeedRight;
    private static int reloadDenyArgCount;
    private static int channelActionKeywordOneSeed;
    private static int sessionAbsentTextSeed;
    private static int verifierAbsentTextSeedLeft;
    private static long optionKeywordFourKeyLeft;
    private static int commandArrayLength;
    private static long pluginNamePrefixKeyRight;
    private static int createDenyArgCount;
    private static int headerLineSeedLeft;
    private static int helpLineSuffixThirdSeed;
    private static long helpLinePrefixFirstKeyLeft;
    private static int createdNameSlot;
    private static int servicePrefixSeedLeft;
    private static int reloadDenySlot;
    private static int managePermissionThirdSeed;
    private static long pendingPermissionNameKeyRight;
    private static int helpLinePrefixThirdSeedLeft;
    private static int pendingTaskAsync;
    private static long defaultChannelFormatKeyLeft;
    private static int channelActionKeywordTwoCase;
    private static int channelKeywordTwoSeed;
    private static long reloadPermissionKeyRight;
    private static int unknownActionLabelSlot;
    private static int createPermissionSeed;
    private static long optionKeywordThreeKeyRight;
    private static long channelKeywordOneKey;
    private static int unknownSubcommandArgCount;
    private static int helpLinePrefixThirdSeedRight;
    private static int commandSlot;
    private static long channelKeywordThreeKeyLeft;
    private static int detailsSubtitleSeed;
    private static int verifierLabelSeedRight;
    private static long footerLineKeyLeft;
    private static int updateFlagOnTextSeed;
    private static int managePermissionNameSeed;
    private static int createdArgCount;
    private static int helpHeaderSeed;
    private static int stateSeparatorSeedRight;
    private static int channelActionKeywordThreeCase;
    private static long managePermissionNameKeyLeft;
    private static int unknownSubcommandKeywordSlot;
    private static long stateLabelKeyRight;
    private static long helpLineSuffixThirdKey;
    private static int optionKeywordSixSeed;
    private static int channelKeywordOneCase;
    private static int createPermissionNameSeed;
    private static int channelActionKeywordThreeSeedLeft;
    private static int auxiliarySeed;
    private static int deletePermissionSeed;
    private static int singleArgLength;
    private static double defaultDelayMessage;
    private static int optionKeywordThreeSeed;
    private static long reloadPermissionKeyLeft;
    private static int unknownSubcommandLabelSlot;
    private static int reloadUnavailableTextSeedLeft;
    private static int helpLineSuffixSecondSeed;
    private static long deletePermissionKeyLeft;
    private static int footerSpacerSeed;
    private static long helpHeaderKeyRight;
    private static int stateSeparatorSeedLeft;
    private static int usageArgCount;
    private static long pendingPermissionNameKeyLeft;
    private static int helpLineSuffixFirstSeedLeft;
    private static int channelKeywordFourSeed;
    private static int existsNameSlot;
    private static long defaultChannelFormatKeyRight;
    private static long channelKeywordTwoKeyLeft;
    private static long sessionExpiryPrefixKey;
    private static int notFoundNameSlot;
    private static int helpLineSuffixFirstSeedRight;
    private static long servicePrefixKey;
    private static int deletedNameSlot;
    private static long channelActionKeywordFourKey;
    private static long countMatchLineKey;
    private static int managePermissionSeedRight;
    private static int sessionExpiryPrefixSeedRight;
    private static long updateFlagOnTextKeyLeft;
    private static int pluginNamePrefixSeed;
    private static int pendingDenyArgCount;
    private static int pendingDenySlot;
    private static int deletePermissionNameSeedRight;
    private static long createPermissionKeyLeft;
    private static long managePermissionSecondKeyRight;
    private static int channelPermissionPrefixSeed;
    private static int manageDenySlot;
    private static long deletePermissionNameKey;
    private static long helpFooterKey;
    private static long detailsSubtitleKeyLeft;
    private static long updateFlagOffTextKey;
    private static int channelKeywordThreeSeed;
    private static long sessionLabelKeyRight;
    private static int channelArgIndex;
    private static int noChannelActionMatch;
    private static long helpLinePrefixThirdKey;
    private static int notFoundArgCount;
    private static int managePermissionSecondSeed;
    private static int notFoundLabelSlot;
    private static int managePermissionSeedLeft;
    private static long usagePrefixKey;
    private static long verifierValuePrefixKey;
    private static int subcommandArgIndex;
    private static int channelActionKeywordFourSeedLeft;
    private static int playerOnlyArgCount;
    private static int verifierAbsentTextSeedRight;
    private static int helpLinePrefixFirstSeed;
    private static int deletedArgCount;
    private static int unknownActionArgCount;
    private static int pendingPermissionSeed;
    private static long pluginNamePrefixKeyLeft;
    private static int createDenySlot;
    private static long sessionAbsentTextKeyLeft;
    private static long deletePermissionKeyRight;
    private static long channelKeywordTwoKeyRight;
    private static long baseKey;
    private static int optionKeywordTwoSeed;
    private static double defaultMinBalance;
    private static int manageUsageArgCount;
    private static int sessionExpiryPrefixSeedLeft;
    private static int noSubcommandMatch;
    private static int reloadPermissionNameSeedRight;
    private static int updateFlagOffTextSeed;
    private static long helpLinePrefixFirstKeyRight;
    private static long optionKeywordFourKeyRight;
    private static int optionKeywordFiveSeed;
    private static long sessionAbsentTextKeyRight;
    private static int manageUsageKeywordSlot;
    private static long managePermissionNameKeyRight;
    private static long createPermissionNameKeyLeft;
    private static int defaultMentionable;
    private static int manageUsageLabelSlot;
    private static long optionKeywordOneKeyLeft;
    private static long managePermissionSecondKeyLeft;
    private static long versionPrefixKey;
    private static int servicePrefixSeedRight;
    private static long helpLineSuffixSecondKeyLeft;
    private static long optionKeywordOneKeyRight;
    private static long managePermissionThirdKey;
    private static int optionKeywordSixCase;
    private static int reloadPermissionSeed;
    private static int deletePermissionNameSeedLeft;
    private static long verifierLabelKey;
    private static int sessionLabelSeed;
    private static int existsArgCount;
    private static int deleteDenyArgCount;
    private static int manageDenyArgCount;
    private static int verifierValuePrefixSeedLeft;
    private static int pendingPermissionNameSeed;
    private static int commandEnd;
    private static long stateSeparatorKey;
    private static int footerLineSeed;
    private static int countThreshold;
    private static long optionKeywordThreeKeyLeft;
    private static long reloadUnavailableTextKey;
    private static long optionKeywordTwoKeyLeft;
    private static long headerLineKey;
    private static int existsLabelSlot;
    private static long channelActionKeywordTwoKeyRight;
    private static int createdLabelSlot;
    private static long channelPermissionPrefixKeyLeft;
    private static int headerLineSeedRight;
    private static int optionKeywordTwoCase;
    private static int verifierLabelSeedLeft;
    private static long auxiliaryKey;
    private static int countMatchLineSeedLeft;
    private static int optionKeywordFourSeed;
    private static long createPermissionKeyRight;
    private static int twoArgLength;
    private static long createPermissionNameKeyRight;
    private static int channelActionKeywordOneCase;
    private static long managePermissionKey;
    private static int defaultChannelFormatSeed;
    private static int stateLabelSeed;
    private static long optionKeywordSixKeyRight;
    private static long channelActionKeywordOneKeyRight;
    private static int channelKeywordThreeCase;
    private static long optionKeywordTwoKeyRight;
    private static long helpLineSuffixFirstKey;
    private static int channelKeywordTwoCase;
    private static long detailsTitleKey;
    private static long reloadPermissionNameKey;
    private static long verifierAbsentTextKey;
    private static long helpHeaderKeyLeft;
    private static int maxCommandLength;
    private static int channelActionKeywordFourSeedRight;
    private static long pendingPermissionKey;
    private static int detailsTitleSeed;
    private static int countMatchLineSeedRight;
    private static int channelActionKeywordFourCase;
    private static long channelKeywordThreeKeyRight;
    private static int usagePrefixSeed;
    private static long updateFlagOnTextKeyRight;
    private static int optionKeywordThreeCase;
    private static int channelActionKeywordThreeSeedRight;
    private static int channelActionKeywordTwoSeed;
    private static long footerLineKeyRight;
    private static long detailsSubtitleKeyRight;
    private static int unknownActionKeywordSlot;
    private static long channelKeywordFourKeyRight;
    private static long helpLineSuffixSecondKeyRight;
    private static int reloadUnavailableTextSeedRight;
    private static long stateLabelKeyLeft;
    private static int versionPrefixSeedLeft;
    private static double defaultMessageCost;
    private static int helpLinePrefixSecondSeed;
    private static int optionKeywordOneSeed;
    private static int verifierValuePrefixSeedRight;
    private static long sessionLabelKeyLeft;
    private static int reloadPermissionNameSeedLeft;
    private static long footerSpacerKey;
    private static int deleteDenySlot;
    private static int channelKeywordOneSeed;
    private static int siteSlot0;
    private static long cipherLong240;
    private static long cipherLong5;
    private static long cipherLong249;
    private static int siteCount;
    private static int cipherInt246;
    private static int siteSlot2;
    private static int siteSlot1;
    private static int cipherInt247;
    private static long cipherLong2;
    private static long cipherLong248;
    private static long cipherLong244;
    private static long cipherLong237;
    private static int cipherInt242;
    private static int cipherInt236;
    private static long cipherLong243;
    private static int siteCacheSize;
    private static int nameCacheSize;
    private static int cipherInt239;
    private static int siteSlot3;
    /**
     * The only field in this group with an initializer in its declaration; it runs before the
     * static block below, and Integer.reverse(0) is 0, the cache index the constructor's first
     * string uses.
     */
    private static int cipherInt0 = Integer.reverse(0);

    // Sets up the constants, the string caches and the list of decoded site strings.
    static {
        // Long.reverse mirrors the bit order of a long, so bit 0 becomes bit 63. The same source
        // values recur throughout. Use sites combine a consecutive pair with XOR, as in the
        // constructor, so neither field of a pair means anything alone.
        baseKey = Long.reverse(-7247858396230475406L);
        // The partner of baseKey; the constructor XORs the two and hands the result to
        // decodeSite4.
        cipherLong2 = Long.reverse(-3602879701896396800L);
        // 248 & 31 = 24 and -248 & 31 = 8, so this rotates 2^24 right by 24 and gives 1, the index
        // of the prefix the constructor sets. The trailing & ~0 masks with all ones and changes
        // nothing.
        auxiliarySeed = (16777216 >>> 248 | 16777216 << -248) & ~0;
        auxiliaryKey = Long.reverse(-7247858396230475406L);
        cipherLong5 = Long.reverse(-3602879701896396800L);
        // ~n + 1 is two's-complement negation and equals -n. This line is therefore the same
        // rotate-right form as above.
        headerLineSeedLeft = (33554432 >>> 120 | 33554432 << ~120 + 1) & ~0;
        // Integer.reverse(-1) is -1, so headerLineSeedLeft & headerLineSeedRight leaves the left
        // value, 2 (2^25 rotated right by 24), unchanged.
        headerLineSeedRight = Integer.reverse(-1);
        headerLineKey = Long.reverse(6154854094824120690L);
        // 0xC0000000 has bits 31 and 30 set, and reversed they become bits 0 and 1, so this is
        // index 3.
        pluginNamePrefixSeed = Integer.reverse(-1073741824);
        pluginNamePrefixKeyLeft = Long.reverse(-7247858396230475406L);
        pluginNamePrefixKeyRight = Long.reverse(-3602879701896396800L);
        versionPrefixSeedLeft = Integer.reverse(536870912);
        // Rotating -1 by any distance gives -1 again. Every right-hand int combined with & in this
        // class is -1 in this way, so each AND returns its left seed.
        versionPrefixSeedRight = (-1 >>> 190 | -1 << -190) & ~0;
        versionPrefixKey = Long.reverse(6154854094824120690L);
        // 0xA0000000 reversed sets bits 0 and 2, which gives index 5; versionPrefixSeedLeft just
        // above is 2^29 reversed, index 4.
        servicePrefixSeedLeft = Integer.reverse(-1610612736);
        servicePrefixSeedRight = (-1 >>> 96 | -1 << ~96 + 1) & ~0;
        servicePrefixKey = Long.reverse(6154854094824120690L);
        updateFlagOnTextSeed = Integer.reverse(1610612736);
        updateFlagOnTextKeyLeft = Long.reverse(-7247858396230475406L);
        updateFlagOnTextKeyRight = Long.reverse(-3602879701896396800L);
        // 244 & 31 = 20, and 7 × 2^20 shifted right by 20 is 7; the left shift by 12 pushes the
        // set bits past bit 31, so the result is 7.
        updateFlagOffTextSeed = (7340032 >>> 244 | 7340032 << -244) & ~0;
        updateFlagOffTextKey = Long.reverse(6154854094824120690L);
        // Reversing 0x90000000 sets bits 0 and 3, so countThreshold is 9; execute sends the extra
        // line only when the refresher's mode equals 9.
        countThreshold = Integer.reverse(-1879048192);
        countMatchLineSeedLeft = Integer.reverse(268435456);
        countMatchLineSeedRight = Integer.reverse(-1);
        countMatchLineKey = Long.reverse(6154854094824120690L);
        // 1152 >>> 7 is 9, and 1152 << 25 overflows to 0, so this is index 9.
        detailsTitleSeed = 1152 >>> 39 | 1152 << -39;
        detailsTitleKey = Long.reverse(6154854094824120690L);
        detailsSubtitleSeed = Integer.reverse(1342177280);
        detailsSubtitleKeyLeft = Long.reverse(-7247858396230475406L);
        detailsSubtitleKeyRight = Long.reverse(-3602879701896396800L);
        verifierLabelSeedLeft = Integer.reverse(-805306368);
        verifierLabelSeedRight = -1 >>> 125 | -1 << -125;
        verifierLabelKey = Long.reverse(6154854094824120690L);
        // 142 & 31 = 14 and -142 & 31 = 18. 196608 is bits 16 and 17, so shifting it right by 14
        // leaves bits 2 and 3, which is 12.
        verifierValuePrefixSeedLeft = (196608 >>> 142 | 196608 << ~142 + 1) & ~0;
        verifierValuePrefixSeedRight = -1 >>> 101 | -1 << ~101 + 1;
        verifierValuePrefixKey = Long.reverse(6154854094824120690L);
        verifierAbsentTextSeedLeft = Integer.reverse(-1342177280);
        verifierAbsentTextSeedRight = Integer.reverse(-1);
        verifierAbsentTextKey = Long.reverse(6154854094824120690L);
        // 56 >>> 2 is 14, and 56 << 30 loses every set bit, so the session label uses index 14.
        sessionLabelSeed = 56 >>> 130 | 56 << ~130 + 1;
        sessionLabelKeyLeft = Long.reverse(-7247858396230475406L);
        sessionLabelKeyRight = Long.reverse(-3602879701896396800L);
        sessionExpiryPrefixSeedLeft = Integer.reverse(-268435456);
        sessionExpiryPrefixSeedRight = Integer.reverse(-1);
        sessionExpiryPrefixKey = Long.reverse(6154854094824120690L);
        sessionAbsentTextSeed = Integer.reverse(134217728);
        sessionAbsentTextKeyLeft = Long.reverse(-7247858396230475406L);
        sessionAbsentTextKeyRight = Long.reverse(-3602879701896396800L);
        // 278528 is 17 × 2^14, and 142 & 31 = 14, so this is 17.
        stateLabelSeed = 278528 >>> 142 | 278528 << ~142 + 1;
        stateLabelKeyLeft = Long.reverse(-7247858396230475406L);
        stateLabelKeyRight = Long.reverse(-3602879701896396800L);
        stateSeparatorSeedLeft = Integer.reverse(1207959552);
        stateSeparatorSeedRight = Integer.reverse(-1);
        stateSeparatorKey = Long.reverse(6154854094824120690L);
        // 1275068416 is bits 30, 27 and 26; shifting right by 26 gives 16 + 2 + 1 = 19.
        footerSpacerSeed = 1275068416 >>> 250 | 1275068416 << -250;
        footerSpacerKey = Long.reverse(6154854094824120690L);
        usagePrefixSeed = Integer.reverse(671088640);
        usagePrefixKey = Long.reverse(6154854094824120690L);
        // usageArgCount is 1 and usageLabelSlot is 0 (zero rotated stays zero), so COMMAND_USAGE
        // gets a one-element array holding the label.
        usageArgCount = Integer.reverse(Integer.MIN_VALUE);
        usageLabelSlot = 0 >>> 185 | 0 << ~185 + 1;
        // 48 & 31 = 16, and 21 × 65536 shifted right by 16 is 21, the last index of the status
        // report.
        footerLineSeed = 1376256 >>> 48 | 1376256 << ~48 + 1;
        footerLineKeyLeft = Long.reverse(-7247858396230475406L);
        footerLineKeyRight = Long.reverse(-3602879701896396800L);
        // subcommandArgIndex is 0, singleArgLength is 1, and noSubcommandMatch is -1, which
        // matches no case label in execute's second switch, so an unmatched keyword goes to
        // default.
        subcommandArgIndex = 0 >>> 158 | 0 << -158;
        singleArgLength = Integer.reverse(Integer.MIN_VALUE);
        noSubcommandMatch = Integer.reverse(-1);
        // Bits 31, 29 and 28 shifted right by 27 become bits 4, 2 and 1, which is 22; this is the
        // first of the ten keyword indices, 22 to 31.
        channelKeywordTwoSeed = -1342177280 >>> 27 | -1342177280 << ~27 + 1;
        channelKeywordTwoKeyLeft = Long.reverse(-7247858396230475406L);
        channelKeywordTwoKeyRight = Long.reverse(-3602879701896396800L);
        // channelKeywordTwoCase is 0; together with the Four, One and Three cases below (1, 2 and
        // 3), all four channel keywords fall into the shared usage branch.
        channelKeywordTwoCase = 0 >>> 234 | 0 << ~234 + 1;
        channelKeywordFourSeed = 5888 >>> 72 | 5888 << -72;
        channelKeywordFourKeyLeft = Long.reverse(-7247858396230475406L);
        channelKeywordFourKeyRight = Long.reverse(-3602879701896396800L);
        // 82 & 31 = 18, and 2^18 >>> 18 is 1.
        channelKeywordFourCase = (262144 >>> 82 | 262144 << ~82 + 1) & ~0;
        channelKeywordOneSeed = 6144 >>> 200 | 6144 << -200;
        channelKeywordOneKey = Long.reverse(6154854094824120690L);
        // 72 & 31 = 8, and 512 >>> 8 is 2.
        channelKeywordOneCase = (512 >>> 72 | 512 << -72) & ~0;
        channelKeywordThreeSeed = 209715200 >>> 55 | 209715200 << -55;
        channelKeywordThreeKeyLeft = Long.reverse(-7247858396230475406L);
        channelKeywordThreeKeyRight = Long.reverse(-3602879701896396800L);
        // Reversing 0xC0000000 gives 3.
        channelKeywordThreeCase = Integer.reverse(-1073741824);
        optionKeywordFiveSeed = (52 >>> 193 | 52 << ~193 + 1) & ~0;
        optionKeywordFiveKey = Long.reverse(6154854094824120690L);
        // Reversing 2^29 gives 4, so this keyword and optionKeywordTwo (case 5) share the branch
        // that sends five lines.
        optionKeywordFiveCase = Integer.reverse(536870912);
        optionKeywordTwoSeed = 14155776 >>> 179 | 14155776 << ~179 + 1;
        optionKeywordTwoKeyLeft = Long.reverse(-7247858396230475406L);
        optionKeywordTwoKeyRight = Long.reverse(-3602879701896396800L);
        // 2621440 is 5 × 2^19, so shifting it right by 19 gives case 5.
        optionKeywordTwoCase = 2621440 >>> 19 | 2621440 << ~19 + 1;
        optionKeywordFourSeed = Integer.reverse(939524096);
        optionKeywordFourKeyLeft = Long.reverse(-7247858396230475406L);
        optionKeywordFourKeyRight = Long.reverse(-3602879701896396800L);
        // 805306368 is bits 28 and 29, and >>> 27 leaves bits 1 and 2, which is case 6.
        optionKeywordFourCase = (805306368 >>> 27 | 805306368 << ~27 + 1) & ~0;
        optionKeywordThreeSeed = 121634816 >>> 246 | 121634816 << -246;
        optionKeywordThreeKeyLeft = Long.reverse(-7247858396230475406L);
        optionKeywordThreeKeyRight = Long.reverse(-3602879701896396800L);
        // Reversing 0xE0000000 sets bits 0 to 2, which is case 7; cases 6, 7 and 8 all reach the
        // reload branch.
        optionKeywordThreeCase = Integer.reverse(-536870912);
        optionKeywordOneSeed = 251658240 >>> 23 | 251658240 << -23;
        optionKeywordOneKeyLeft = Long.reverse(-7247858396230475406L);
        optionKeywordOneKeyRight = Long.reverse(-3602879701896396800L);
        // 239 & 31 = 15, and 2^18 >>> 15 is 8.
        optionKeywordOneCase = 262144 >>> 239 | 262144 << -239;
        optionKeywordSixSeed = Integer.reverse(-134217728);
        optionKeywordSixKeyLeft = Long.reverse(-7247858396230475406L);
        optionKeywordSixKeyRight = Long.reverse(-3602879701896396800L);
        // The same reverse as countThreshold, so this is case 9, the pending-messages branch.
        optionKeywordSixCase = Integer.reverse(-1879048192);
        managePermissionSeedLeft = Integer.reverse(67108864);
        managePermissionSeedRight = -1 >>> 223 | -1 << ~223 + 1;
        managePermissionKey = Long.reverse(6154854094824120690L);
        managePermissionSecondSeed = (1056 >>> 5 | 1056 << ~5 + 1) & ~0;
        managePermissionSecondKeyLeft = Long.reverse(-7247858396230475406L);
        managePermissionSecondKeyRight = Long.reverse(-3602879701896396800L);
        managePermissionThirdSeed = 139264 >>> 204 | 139264 << -204;
        managePermissionThirdKey = Long.reverse(6154854094824120690L);
        // manageDenyArgCount is 1 and manageDenySlot is 0: the no-permission template gets only
        // the permission name.
        manageDenyArgCount = Integer.reverse(Integer.MIN_VALUE);
        manageDenySlot = (0 >>> 70 | 0 << -70) & ~0;
        managePermissionNameSeed = Integer.reverse(-1006632960);
        managePermissionNameKeyLeft = Long.reverse(-7247858396230475406L);
        managePermissionNameKeyRight = Long.reverse(-3602879701896396800L);
        // manageUsageArgCount is 2 (2^30 reversed). The label goes in slot 0, and
        // manageUsageKeywordSlot, 2^25 rotated right by 25, is 1.
        manageUsageArgCount = Integer.reverse(1073741824);
        manageUsageLabelSlot = 0 >>> 52 | 0 << -52;
        manageUsageKeywordSlot = 33554432 >>> 249 | 33554432 << -249;
        helpHeaderSeed = 589824 >>> 78 | 589824 << -78;
        helpHeaderKeyLeft = Long.reverse(-7247858396230475406L);
        helpHeaderKeyRight = Long.reverse(-3602879701896396800L);
        helpLinePrefixFirstSeed = 18944 >>> 233 | 18944 << ~233 + 1;
        helpLinePrefixFirstKeyLeft = Long.reverse(-7247858396230475406L);
        helpLinePrefixFirstKeyRight = Long.reverse(-3602879701896396800L);
        helpLineSuffixFirstSeedLeft = Integer.reverse(1677721600);
        helpLineSuffixFirstSeedRight = -1 >>> 209 | -1 << ~209 + 1;
        helpLineSuffixFirstKey = Long.reverse(6154854094824120690L);
        helpLinePrefixSecondSeed = (4992 >>> 135 | 4992 << -135) & ~0;
        helpLinePrefixSecondKey = Long.reverse(6154854094824120690L);
        helpLineSuffixSecondSeed = Integer.reverse(335544320);
        helpLineSuffixSecondKeyLeft = Long.reverse(-7247858396230475406L);
        helpLineSuffixSecondKeyRight = Long.reverse(-3602879701896396800L);
        helpLinePrefixThirdSeedLeft = Integer.reverse(-1811939328);
        helpLinePrefixThirdSeedRight = Integer.reverse(-1);
        helpLinePrefixThirdKey = Long.reverse(6154854094824120690L);
        // 1342177281 is bits 30, 28 and 0. The right shift by 27 gives 10, and the left shift by 5
        // moves bit 0 to bit 5 (32), so the rotation yields 42.
        helpLineSuffixThirdSeed = (1342177281 >>> 91 | 1342177281 << -91) & ~0;
        helpLineSuffixThirdKey = Long.reverse(6154854094824120690L);
        helpFooterSeed = 721420288 >>> 152 | 721420288 << ~152 + 1;
        helpFooterKey = Long.reverse(6154854094824120690L);
        reloadPermissionSeed = -1342177280 >>> 218 | -1342177280 << -218;
        reloadPermissionKeyLeft = Long.reverse(-7247858396230475406L);
        reloadPermissionKeyRight = Long.reverse(-3602879701896396800L);
        reloadDenyArgCount = Integer.reverse(Integer.MIN_VALUE);
        reloadDenySlot = (0 >>> 13 | 0 << ~13 + 1) & ~0;
        reloadPermissionNameSeedLeft = Integer.reverse(-1275068416);
        reloadPermissionNameSeedRight = Integer.reverse(-1);
        reloadPermissionNameKey = Long.reverse(6154854094824120690L);
        reloadUnavailableTextSeedLeft = (771751936 >>> 56 | 771751936 << ~56 + 1) & ~0;
        reloadUnavailableTextSeedRight = -1 >>> 20 | -1 << ~20 + 1;
        reloadUnavailableTextKey = Long.reverse(6154854094824120690L);
        // Both are 0: RELOAD_SUCCESS and PLAYER_ONLY are formatted with empty argument arrays.
        reloadDoneArgCount = (0 >>> 30 | 0 << ~30 + 1) & ~0;
        playerOnlyArgCount = 0 >>> 222 | 0 << ~222 + 1;
        pendingPermissionSeed = 6160384 >>> 49 | 6160384 << -49;
        pendingPermissionKey = Long.reverse(6154854094824120690L);
        pendingDenyArgCount = Integer.reverse(Integer.MIN_VALUE);
        pendingDenySlot = 0 >>> 124 | 0 << -124;
        pendingPermissionNameSeed = Integer.reverse(201326592);
        pendingPermissionNameKeyLeft = Long.reverse(-7247858396230475406L);
        pendingPermissionNameKeyRight = Long.reverse(-3602879701896396800L);
        // 0, so execute passes false as the schedule flag.
        pendingTaskAsync = Integer.reverse(0);
        // Two format arguments: the label in slot 0 (reverse of 0) and the keyword in slot 1
        // (reverse of the sign bit).
        unknownSubcommandArgCount = Integer.reverse(1073741824);
        unknownSubcommandLabelSlot = Integer.reverse(0);
        unknownSubcommandKeywordSlot = Integer.reverse(Integer.MIN_VALUE);
        // channelArgIndex is 1 and twoArgLength is 2, so the channel name is the second argument
        // and the action branch needs exactly two.
        channelArgIndex = Integer.reverse(Integer.MIN_VALUE);
        twoArgLength = Integer.reverse(1073741824);
        // -1 rotated stays -1, which matches no case label in the action switch.
        noChannelActionMatch = (-1 >>> 6 | -1 << -6) & ~0;
        channelActionKeywordTwoSeed = 822083584 >>> 184 | 822083584 << -184;
        channelActionKeywordTwoKeyLeft = Long.reverse(-7247858396230475406L);
        channelActionKeywordTwoKeyRight = Long.reverse(-3602879701896396800L);
        channelActionKeywordTwoCase = Integer.reverse(0);
        channelActionKeywordFourSeedLeft = Integer.reverse(1275068416);
        channelActionKeywordFourSeedRight = (-1 >>> 66 | -1 << -66) & ~0;
        channelActionKeywordFourKey = Long.reverse(6154854094824120690L);
        // 71 & 31 = 7, and 128 >>> 7 is 1.
        channelActionKeywordFourCase = 128 >>> 71 | 128 << -71;
        channelActionKeywordOneSeed = 408 >>> 163 | 408 << ~163 + 1;
        channelActionKeywordOneKeyLeft = Long.reverse(-7247858396230475406L);
        channelActionKeywordOneKeyRight = Long.reverse(-3602879701896396800L);
        // 97 & 31 = 1, and 4 >>> 1 is 2; with Two at 0, Four at 1 and Three at 3, cases 0 and 1
        // create and cases 2 and 3 delete.
        channelActionKeywordOneCase = 4 >>> 97 | 4 << ~97 + 1;
        channelActionKeywordThreeSeedLeft = (3328 >>> 134 | 3328 << ~134 + 1) & ~0;
        channelActionKeywordThreeSeedRight = -1 >>> 253 | -1 << -253;
        channelActionKeywordThreeKey = Long.reverse(6154854094824120690L);
        channelActionKeywordThreeCase = Integer.reverse(-1073741824);
        // 1342177283 is bits 30, 28, 1 and 0. The right shift by 28 gives 5, the left shift by 4
        // gives 48, and together they make index 53.
        createPermissionSeed = (1342177283 >>> 60 | 1342177283 << ~60 + 1) & ~0;
        createPermissionKeyLeft = Long.reverse(-7247858396230475406L);
        createPermissionKeyRight = Long.reverse(-3602879701896396800L);
        // 217 & 31 = 25, and 2^25 >>> 25 is 1, a single permission-name argument.
        createDenyArgCount = (33554432 >>> 217 | 33554432 << -217) & ~0;
        createDenySlot = (0 >>> 148 | 0 << ~148 + 1) & ~0;
        createPermissionNameSeed = 442368 >>> 205 | 442368 << ~205 + 1;
        createPermissionNameKeyLeft = Long.reverse(-7247858396230475406L);
        createPermissionNameKeyRight = Long.reverse(-3602879701896396800L);
        existsArgCount = Integer.reverse(1073741824);
        existsLabelSlot = Integer.reverse(0);
        // 211 & 31 = 19, and 2^19 >>> 19 is 1, so CHANNEL_EXISTS gets the label in slot 0 and the
        // name in slot 1.
        existsNameSlot = 524288 >>> 211 | 524288 << -211;
        // maxCommandLength is 1, commandStart is 0 and commandEnd is 1, so a longer name is cut to
        // its first character.
        maxCommandLength = (32768 >>> 79 | 32768 << -79) & ~0;
        commandStart = Integer.reverse(0);
        commandEnd = Integer.reverse(Integer.MIN_VALUE);
        // 145 & 31 = 17, and 2^17 >>> 17 is 1, a single-command array.
        commandArrayLength = 131072 >>> 145 | 131072 << -145;
        commandSlot = Integer.reverse(0);
        defaultChannelFormatSeed = Integer.reverse(-335544320);
        defaultChannelFormatKeyLeft = Long.reverse(-7247858396230475406L);
        defaultChannelFormatKeyRight = Long.reverse(-3602879701896396800L);
        channelPermissionPrefixSeed = Integer.reverse(469762048);
        channelPermissionPrefixKeyLeft = Long.reverse(-7247858396230475406L);
        channelPermissionPrefixKeyRight = Long.reverse(-3602879701896396800L);
        // Long.reverse(192770) sets bits 62 and 55 (exponent field 1032, scale 2^9) and mantissa
        // bits 51, 50, 49, 48 and 46 (fraction 0.953125), so the value is 1.953125 × 512 = 1000.0.
        defaultMinBalance = Double.longBitsToDouble(Long.reverse(192770L));
        // The reversed bits are 62 and 54 (exponent 1028, scale 2^5) plus 51 and 48 (fraction
        // 0.5625), which gives 1.5625 × 32 = 50.0.
        defaultMessageCost = Double.longBitsToDouble(Long.reverse(37378L));
        // The reversed bits are 62 and 52 (exponent 1025, scale 4) plus 50 (fraction 0.25), which
        // gives 1.25 × 4 = 5.0.
        defaultDelayMessage = Double.longBitsToDouble(Long.reverse(10242L));
        // 151 & 31 = 23, and 2^23 >>> 23 is 1, so new channels are built with mentionable true.
        defaultMentionable = 8388608 >>> 151 | 8388608 << -151;
        // createdArgCount is 2 and createdNameSlot is 0; createdLabelSlot, 2^14 rotated right by
        // 14, is 1. The name therefore comes before the label, the reverse of the exists message.
        createdArgCount = 256 >>> 135 | 256 << -135;
        createdNameSlot = 0 >>> 126 | 0 << -126;
        createdLabelSlot = 16384 >>> 46 | 16384 << ~46 + 1;
        deletePermissionSeed = 228 >>> 66 | 228 << -66;
        deletePermissionKeyLeft = Long.reverse(-7247858396230475406L);
        deletePermissionKeyRight = Long.reverse(-3602879701896396800L);
        // 224 & 31 and -224 & 31 are both 0, so neither shift moves the 1.
        deleteDenyArgCount = 1 >>> 224 | 1 << ~224 + 1;
        deleteDenySlot = Integer.reverse(0);
        deletePermissionNameSeedLeft = 7424 >>> 199 | 7424 << ~199 + 1;
        deletePermissionNameSeedRight = (-1 >>> 31 | -1 << ~31 + 1) & ~0;
        deletePermissionNameKey = Long.reverse(6154854094824120690L);
        notFoundArgCount = Integer.reverse(1073741824);
        notFoundLabelSlot = Integer.reverse(0);
        // 232 & 31 = 8, and 256 >>> 8 is 1, so CHANNEL_NOT_FOUND takes the label first and the
        // name second.
        notFoundNameSlot = 256 >>> 232 | 256 << -232;
        // 204 & 31 = 12, and 4096 >>> 12 is 1; CHANNEL_DELETED gets only the name.
        deletedArgCount = 4096 >>> 204 | 4096 << -204;
        deletedNameSlot = 0 >>> 224 | 0 << ~224 + 1;
        // 210 & 31 = 18, and 2^19 >>> 18 is 2 arguments.
        unknownActionArgCount = 524288 >>> 210 | 524288 << -210;
        unknownActionLabelSlot = Integer.reverse(0);
        unknownActionKeywordSlot = 16 >>> 132 | 16 << ~132 + 1;
        argCount = Integer.reverse(Integer.MIN_VALUE);
        // nameCacheSize, siteCacheSize and siteCount are used as array lengths at the end of
        // this block. A negative result would throw NegativeArraySizeException during class
        // initialization.
        nameCacheSize = 264241152 >>> 150 | 264241152 << -150;
        // Reversing 0xFC000000 sets bits 0 to 5, so this is 63. nameCacheSize above is also 63
        // (bits 22 to 27 rotated right by 22), so both caches take indices 0 to 62.
        siteCacheSize = Integer.reverse(-67108864);
        // 240 & 31 = 16, and 2^18 >>> 16 is 4, so the completion list has four entries.
        siteCount = (262144 >>> 240 | 262144 << ~240 + 1) & ~0;
        // siteSlot0 through siteSlot3 index the sites array at the end of this block. Each must be in
        // 0..siteCount-1, or class initialization fails with ArrayIndexOutOfBoundsException.
        siteSlot0 = Integer.reverse(0);
        // 193 & 31 = 1, and 118 >>> 1 is 59, the first of the four completion indices.
        cipherInt236 = (118 >>> 193 | 118 << -193) & ~0;
        cipherLong237 = Long.reverse(6154854094824120690L);
        // 207 & 31 = 15, and 2^15 >>> 15 is 1.
        siteSlot1 = (32768 >>> 207 | 32768 << ~207 + 1) & ~0;
        // 491520 is 60 × 2^13, and 205 & 31 = 13, so this is 60.
        cipherInt239 = 491520 >>> 205 | 491520 << -205;
        cipherLong240 = Long.reverse(6154854094824120690L);
        siteSlot2 = Integer.reverse(1073741824);
        // Reversing 0xBC000000 sets bits 0, 2, 3, 4 and 5, which is 61.
        cipherInt242 = Integer.reverse(-1140850688);
        cipherLong243 = Long.reverse(-7247858396230475406L);
        cipherLong244 = Long.reverse(-3602879701896396800L);
        // 6291456 is bits 21 and 22, and 53 & 31 = 21, so this is 3.
        siteSlot3 = (6291456 >>> 53 | 6291456 << ~53 + 1) & ~0;
        // 1984 >>> 5 is 62, the highest cache index; ANDed with cipherInt247, which is -1, it
        // stays 62.
        cipherInt246 = 1984 >>> 133 | 1984 << -133;
        cipherInt247 = -1 >>> 92 | -1 << ~92 + 1;
        cipherLong248 = Long.reverse(6154854094824120690L);
        // Both caches must exist before getMessages and before any accessor call, because a()
        // reads decodedSites and writes decryptedStrings.
        decryptedStrings = new String[nameCacheSize];
        decodedSites = new String[siteCacheSize];
        // decodedSites has to be filled before the four accessor calls that follow, since each of
        // them ends in a().
        getMessages();
        String[] sites = new String[siteCount];
        // These four accessors link and run during class initialization, so a linkage or
        // decryption failure here surfaces from the static block.
        sites[siteSlot0] = decodeSite0(cipherInt236, cipherLong237);
        sites[siteSlot1] = decodeSite1(cipherInt239, cipherLong240);
        // The long argument is the XOR of a consecutive pair, as described at the top of this block.
        sites[siteSlot2] = decodeSite2(cipherInt242, cipherLong243 ^ cipherLong244);
        sites[siteSlot3] = decodeSite3(cipherInt246 & cipherInt247, cipherLong248);
        // Any slot that the four lines above did not write stays null in the list.
        siteTable = Arrays.asList(sites);
    }

    /**
     * Depends on the finished static block: decodeSite4 gets index 0 and decodeSite5 gets index 1,
     * each with a key made by XORing a long pair.
     */
    public ChatCommandHandler() {
        // The superclass constructor receives the text at cache index 0, so if that text cannot be
        // decrypted, construction fails before silent() runs.
        super(decodeSite4(cipherInt0, baseKey ^ cipherLong2));
        silent();
        // Decrypted only after super() returns; auxiliarySeed selects cache index 1.
        setPrefix(decodeSite5(auxiliarySeed, auxiliaryKey ^ cipherLong5));
    }

    // Bootstrap method, found by its name "c" in bootstrapHandle(): links a call site to this class's static method "a".
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The name argument does not choose the target: every call site links to the same method
        // a, and name appears only in the error text. findStatic of a private method needs a
        // lookup with private access to this class, which each accessor's MethodHandles.lookup()
        // provides.
        try {
            MethodHandle methodHandle = lookup.findStatic(ChatCommandHandler.class, new String(new byte[]{0x61}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(
                    UtilStrings.decodeDescriptor("\u0510\u0532\u0534\u0514\u0538\u0557\u054f\u0565\u0551\u0520\u055e\u0554\u0562\u055c\u0525\u054a\u056c\u056b\u0563\u0569\u0563\u0538",
                            (byte) 44, 69), ChatCommandHandler.class.getClassLoader()));
            // asType adapts a's handle to the call type. CallSiteLinkage.site then checks that the
            // target type equals decryptType() and turns a mismatch into a BootstrapMethodError.
            return new MutableCallSite(methodHandle.asType(type));
        } catch (Exception exception) {
            // This RuntimeException reaches CallSiteLinkage.site, which wraps it in a
            // BootstrapMethodError, and the calling accessor then stores that error in its cell.
            throw new RuntimeException(
                    UtilStrings.decodeMessage("\u049c\u04a9\u04a8\u046b\u04ab\u04a7\u04a2\u04ab\u04b6\u04a5\u0472\u04a7\u04ad\u04a7\u04bb\u0477\u07e4\u07ed\u07fd\u07fe\u0812\u0816\u07e3\u080c\u080b\u07f5\u0809\u07f7\u081c\u07fc\u081b\u0492",
                            (byte) 44, 67) + name
                            + StringDecoderC.decodeText("\u0111", (byte) 44, 66) + type.toString(), exception);
        }
    }

    /**
     * Dispatches on the argument count: 0 sends the status report, 1 runs a keyword subcommand,
     * and 2 creates or deletes a channel. With three or more arguments every branch is skipped and
     * nothing is sent.
     */
    @Override
    public void execute(CommandSender2 sender, String label, String[] args) {
        if (args.length == 0) {
            // The core the bootstrap hands its lifecycle to (reached through MessageTarget, the
            // interface every bootstrap implements towards it).
            CallSiteStrings2 chatService = ((MessageTarget) scheduler).getDelegate();
            SignatureVerifier verifier = chatService.getVerifier();
            AuthToken authToken = chatService.getSession();
            ChatSettings4 stateMachine = scheduler.getChatRefresher().getName2();
            // Each accessor decrypts its text on the first status request; later requests get the
            // string back from a()'s cache.
            sender.sendMessage(headerLine(headerLineSeedLeft & headerLineSeedRight, headerLineKey));
            // The enabled flag is read on every call, so the text reflects the plug-in's current
            // state.
            sender.sendMessage(pluginNamePrefix(pluginNamePrefixSeed, pluginNamePrefixKeyLeft ^ pluginNamePrefixKeyRight) + scheduler.getName2() + versionPrefix(versionPrefixSeedLeft & versionPrefixSeedRight, versionPrefixKey) + scheduler.getVersion() + servicePrefix(servicePrefixSeedLeft & servicePrefixSeedRight, servicePrefixKey) + chatService.getShortName() + (scheduler.isEnabled() ? updateFlagOnText(updateFlagOnTextSeed, updateFlagOnTextKeyLeft ^ updateFlagOnTextKeyRight) : updateFlagOffText(updateFlagOffTextSeed, updateFlagOffTextKey)));
            if (scheduler.getChatRefresher().getMode() == countThreshold) {
                sender.sendMessage(countMatchLine(countMatchLineSeedLeft & countMatchLineSeedRight, countMatchLineKey));
            }
            sender.sendMessage(detailsTitle(detailsTitleSeed, detailsTitleKey));
            sender.sendMessage(detailsSubtitle(detailsSubtitleSeed, detailsSubtitleKeyLeft ^ detailsSubtitleKeyRight));
            // A null verifier prints the absent text instead of calling getPrefix.
            sender.sendMessage(verifierLabel(verifierLabelSeedLeft & verifierLabelSeedRight, verifierLabelKey) + (verifier != null ? verifierValuePrefix(verifierValuePrefixSeedLeft & verifierValuePrefixSeedRight, verifierValuePrefixKey) + verifier.getPrefix() : verifierAbsentText(verifierAbsentTextSeedLeft & verifierAbsentTextSeedRight, verifierAbsentTextKey)));
            // formatLong is called only when a session token exists; a null token sends the absent
            // text instead.
            sender.sendMessage(sessionLabel(sessionLabelSeed, sessionLabelKeyLeft ^ sessionLabelKeyRight) + (authToken != null ? sessionExpiryPrefix(sessionExpiryPrefixSeedLeft & sessionExpiryPrefixSeedRight, sessionExpiryPrefixKey) + TextFormatter.formatLong(authToken.getExpiry()) : sessionAbsentText(sessionAbsentTextSeed, sessionAbsentTextKeyLeft ^ sessionAbsentTextKeyRight)));
            // getMode() and getFullVersion() are called without a null check, so a null server
            // description or mode throws NullPointerException here.
            sender.sendMessage(stateLabel(stateLabelSeed, stateLabelKeyLeft ^ stateLabelKeyRight) + stateMachine.getMode().getName() + stateSeparator(stateSeparatorSeedLeft & stateSeparatorSeedRight, stateSeparatorKey) + stateMachine.getFullVersion());
            sender.sendMessage(footerSpacer(footerSpacerSeed, footerSpacerKey));
            StringBuilder builder = new StringBuilder().append(usagePrefix(usagePrefixSeed, usagePrefixKey));
            Messages usageTemplate = Messages.COMMAND_USAGE;
            // usageArgCount is 1, so the lowercased label in slot 0 is the only argument
            // COMMAND_USAGE receives.
            Object[] usageArgs = new Object[usageArgCount];
            usageArgs[usageLabelSlot] = label.toLowerCase();
            sender.sendMessage(builder.append(usageTemplate.format(usageArgs)).toString());
            sender.sendMessage(footerLine(footerLineSeed, footerLineKeyLeft ^ footerLineKeyRight));
            return;
        }

        // args.length is at least 1 here, so index 0 exists; the lowercased keyword is used by
        // both the one-argument and the two-argument paths.
        String type = args[subcommandArgIndex].toLowerCase();
        if (args.length == singleArgLength) {
            // Keywords are decoded at runtime, so the case index is resolved by hash first.
            int subcommandCase = noSubcommandMatch;
            // Each case compares the hash first and then equals, so a different word with the same
            // hash still ends at noSubcommandMatch. The ten case labels are distinct, so each
            // holds one comparison.
            switch (type.hashCode()) {
                case -1130475272:
                    if (type.equals(channelKeywordOne(channelKeywordOneSeed, channelKeywordOneKey))) {
                        subcommandCase = channelKeywordOneCase;
                    }
                    break;
                case -934641255:
                    if (type.equals(optionKeywordOne(optionKeywordOneSeed, optionKeywordOneKeyLeft ^ optionKeywordOneKeyRight))) {
                        subcommandCase = optionKeywordOneCase;
                    }
                    break;
                case -308193456:
                    if (type.equals(channelKeywordTwo(channelKeywordTwoSeed, channelKeywordTwoKeyLeft ^ channelKeywordTwoKeyRight))) {
                        subcommandCase = channelKeywordTwoCase;
                    }
                    break;
                case 63:
                    if (type.equals(optionKeywordTwo(optionKeywordTwoSeed, optionKeywordTwoKeyLeft ^ optionKeywordTwoKeyRight))) {
                        subcommandCase = optionKeywordTwoCase;
                    }
                    break;
                case 114:
                    if (type.equals(optionKeywordThree(optionKeywordThreeSeed, optionKeywordThreeKeyLeft ^ optionKeywordThreeKeyRight))) {
                        subcommandCase = optionKeywordThreeCase;
                    }
                    break;
                case 3642:
                    if (type.equals(optionKeywordFour(optionKeywordFourSeed, optionKeywordFourKeyLeft ^ optionKeywordFourKeyRight))) {
                        subcommandCase = optionKeywordFourCase;
                    }
                    break;
                case 3198785:
                    if (type.equals(optionKeywordFive(optionKeywordFiveSeed, optionKeywordFiveKey))) {
                        subcommandCase = optionKeywordFiveCase;
                    }
                    break;
                case 397809717:
                    if (type.equals(channelKeywordThree(channelKeywordThreeSeed, channelKeywordThreeKeyLeft ^ channelKeywordThreeKeyRight))) {
                        subcommandCase = channelKeywordThreeCase;
                    }
                    break;
                case 1320814727:
                    if (type.equals(channelKeywordFour(channelKeywordFourSeed, channelKeywordFourKeyLeft ^ channelKeywordFourKeyRight))) {
                        subcommandCase = channelKeywordFourCase;
                    }
                    break;
                case 1895817970:
                    if (type.equals(optionKeywordSix(optionKeywordSixSeed, optionKeywordSixKeyLeft ^ optionKeywordSixKeyRight))) {
                        subcommandCase = optionKeywordSixCase;
                    }
                    break;
                default:
                    break;
            }
            // The case numbers come from the static block: 0 to 3 send a usage message, 4 and 5
            // send five lines built around the label, 6 to 8 reload, and 9 schedules
            // sendPendingMessages.
            switch (subcommandCase) {
                case 0:
                case 1:
                case 2:
                case 3: {
                    // The denial is sent only when all three checks fail, so any one of the
                    // permissions is enough. Because && stops at the first false, the later
                    // permission strings are decrypted only for senders who lack the earlier ones.
                    if (!sender.hasPermission(managePermission(managePermissionSeedLeft & managePermissionSeedRight, managePermissionKey))
                            && !sender.hasPermission(managePermissionSecond(managePermissionSecondSeed, managePermissionSecondKeyLeft ^ managePermissionSecondKeyRight))
                            && !sender.hasPermission(managePermissionThird(managePermissionThirdSeed, managePermissionThirdKey))) {
                        Messages template = Messages.NO_PERMISSION;
                        Object[] formatArgs = new Object[manageDenyArgCount];
                        formatArgs[manageDenySlot] = managePermissionName(managePermissionNameSeed, managePermissionNameKeyLeft ^ managePermissionNameKeyRight);
                        sender.sendMessage(template.format(formatArgs));
                        break;
                    }

                    // Reached when a channel keyword comes without a name: the template gets the
                    // lowercased label in slot 0 and the keyword in slot 1.
                    Messages template = Messages.SUBCOMMAND_USAGE;
                    Object[] formatArgs = new Object[manageUsageArgCount];
                    formatArgs[manageUsageLabelSlot] = label.toLowerCase();
                    formatArgs[manageUsageKeywordSlot] = type.toLowerCase();
                    sender.sendMessage(template.format(formatArgs));
                    break;
                }
                case 4:
                case 5:
                    // No permission check guards this branch. Each of the three middle lines is
                    // built as prefix + lowercased label + suffix.
                    sender.sendMessage(helpHeader(helpHeaderSeed, helpHeaderKeyLeft ^ helpHeaderKeyRight));
                    sender.sendMessage(helpLinePrefixFirst(helpLinePrefixFirstSeed, helpLinePrefixFirstKeyLeft ^ helpLinePrefixFirstKeyRight) + label.toLowerCase() + helpLineSuffixFirst(helpLineSuffixFirstSeedLeft & helpLineSuffixFirstSeedRight, helpLineSuffixFirstKey));
                    sender.sendMessage(helpLinePrefixSecond(helpLinePrefixSecondSeed, helpLinePrefixSecondKey) + label.toLowerCase() + helpLineSuffixSecond(helpLineSuffixSecondSeed, helpLineSuffixSecondKeyLeft ^ helpLineSuffixSecondKeyRight));
                    sender.sendMessage(helpLinePrefixThird(helpLinePrefixThirdSeedLeft & helpLinePrefixThirdSeedRight, helpLinePrefixThirdKey) + label.toLowerCase() + helpLineSuffixThird(helpLineSuffixThirdSeed, helpLineSuffixThirdKey));
                    sender.sendMessage(helpFooter(helpFooterSeed, helpFooterKey));
                    break;
                case 6:
                case 7:
                case 8:
                    // The order is permission, then the reload flag, then the reload itself, so a
                    // sender without permission gets the permission message whatever the flag
                    // says.
                    if (!sender.hasPermission(reloadPermission(reloadPermissionSeed, reloadPermissionKeyLeft ^ reloadPermissionKeyRight))) {
                        Messages template = Messages.NO_PERMISSION;
                        Object[] formatArgs = new Object[reloadDenyArgCount];
                        formatArgs[reloadDenySlot] = reloadPermissionName(reloadPermissionNameSeedLeft & reloadPermissionNameSeedRight, reloadPermissionNameKey);
                        sender.sendMessage(template.format(formatArgs));
                        break;
                    }

                    if (!scheduler.isReloadEnabled()) {
                        sender.sendMessage(reloadUnavailableText(reloadUnavailableTextSeedLeft & reloadUnavailableTextSeedRight, reloadUnavailableTextKey));
                        break;
                    }

                    // The platform's reload hook runs once the settings are read again.
                    scheduler.getDelegate().reload();
                    sender.sendMessage(Messages.RELOAD_SUCCESS.format(new Object[reloadDoneArgCount]));
                    break;
                case 9: {
                    // The sender type is checked before the permission, so a sender that is not a
                    // ChatUser gets the player-only message and not the permission message.
                    if (!(sender instanceof ChatUser)) {
                        sender.sendMessage(Messages.PLAYER_ONLY.format(new Object[playerOnlyArgCount]));
                        break;
                    }
                    if (!sender.hasPermission(pendingPermission(pendingPermissionSeed, pendingPermissionKey))) {
                        Messages template = Messages.NO_PERMISSION;
                        Object[] formatArgs = new Object[pendingDenyArgCount];
                        formatArgs[pendingDenySlot] = pendingPermissionName(pendingPermissionNameSeed, pendingPermissionNameKeyLeft ^ pendingPermissionNameKeyRight);
                        sender.sendMessage(template.format(formatArgs));
                        break;
                    }

                    // Any nonzero pendingTaskAsync passes true as schedule's flag. The lambda captures
                    // sender and only calls provide() when the task runs. Casting that handle to
                    // Player throws ClassCastException inside the task if it is another type.
                    scheduler.getRuntime()
                            .schedule(pendingTaskAsync != 0, () -> ChatSpoofFilter.INSTANCE.sendPendingMessages((Player) ((ChatUser) sender).provide()));
                    break;
                }
                default: {
                    // The label goes in slot 0 and the already lowercased keyword in slot 1.
                    Messages template = Messages.UNKNOWN_SUBCOMMAND;
                    Object[] formatArgs = new Object[unknownSubcommandArgCount];
                    formatArgs[unknownSubcommandLabelSlot] = label.toLowerCase();
                    formatArgs[unknownSubcommandKeywordSlot] = type;
                    sender.sendMessage(template.format(formatArgs));
                    break;
                }
            }
            return;
        }

        // Evaluated before the length check. Senders with no or one argument have already
        // returned, so args.length is at least 2 and index 1 exists.
        String name = args[channelArgIndex].toLowerCase();
        if (args.length == twoArgLength) {
            // Same runtime-decoded keyword lookup as above, for the channel actions.
            int channelAction = noChannelActionMatch;
            // The four hashes are the same as those of the channel keywords in the one-argument
            // switch, and the case numbers pair the same way: 0 and 1 create, 2 and 3 delete.
            switch (type.hashCode()) {
                case -1130475272:
                    if (type.equals(channelActionKeywordOne(channelActionKeywordOneSeed, channelActionKeywordOneKeyLeft ^ channelActionKeywordOneKeyRight))) {
                        channelAction = channelActionKeywordOneCase;
                    }
                    break;
                case -308193456:
                    if (type.equals(channelActionKeywordTwo(channelActionKeywordTwoSeed, channelActionKeywordTwoKeyLeft ^ channelActionKeywordTwoKeyRight))) {
                        channelAction = channelActionKeywordTwoCase;
                    }
                    break;
                case 397809717:
                    if (type.equals(channelActionKeywordThree(channelActionKeywordThreeSeedLeft & channelActionKeywordThreeSeedRight, channelActionKeywordThreeKey))) {
                        channelAction = channelActionKeywordThreeCase;
                    }
                    break;
                case 1320814727:
                    if (type.equals(channelActionKeywordFour(channelActionKeywordFourSeedLeft & channelActionKeywordFourSeedRight, channelActionKeywordFourKey))) {
                        channelAction = channelActionKeywordFourCase;
                    }
                    break;
                default:
                    break;
            }
            switch (channelAction) {
                case 0:
                case 1: {
                    // The permission string is cache index 53; a denied sender gets index 54 as
                    // the permission name.
                    if (!sender.hasPermission(createPermission(createPermissionSeed, createPermissionKeyLeft ^ createPermissionKeyRight))) {
                        Messages template = Messages.NO_PERMISSION;
                        Object[] formatArgs = new Object[createDenyArgCount];
                        formatArgs[createDenySlot] = createPermissionName(createPermissionNameSeed, createPermissionNameKeyLeft ^ createPermissionNameKeyRight);
                        sender.sendMessage(template.format(formatArgs));
                        break;
                    }

                    // The lookup uses the lowercased name. If the registry already finds a
                    // channel, creation stops before any builder is made.
                    if (scheduler.getChannelRegistry().getChannelByNameAndCommand(name).isPresent()) {
                        Messages existsTemplate = Messages.CHANNEL_EXISTS;
                        Object[] formatArgs = new Object[existsArgCount];
                        formatArgs[existsLabelSlot] = label.toLowerCase();
                        formatArgs[existsNameSlot] = name;
                        sender.sendMessage(existsTemplate.format(formatArgs));
                        break;
                    }

                    // maxCommandLength, commandStart and commandEnd are 1, 0 and 1. A name of four
                    // letters therefore gets only its first letter as the command, while a
                    // one-character or empty name is used as it is.
                    String command = name.length() > maxCommandLength ? name.substring(commandStart, commandEnd) : name;
                    PublicChannel.PublicChannelBuilder builder = PublicChannel.builder().name(name);
                    String[] commands = new String[commandArrayLength];
                    commands[commandSlot] = command;
                    // The channel permission is the decoded prefix plus the name. Balance, cost
                    // and delay take the static doubles 1000.0, 50.0 and 5.0, and mentionable is
                    // true because defaultMentionable is 1.
                    PublicChannel channel = builder.commands(commands)
                            .format(defaultChannelFormat(defaultChannelFormatSeed, defaultChannelFormatKeyLeft ^ defaultChannelFormatKeyRight))
                            .permission(channelPermissionPrefix(channelPermissionPrefixSeed, channelPermissionPrefixKeyLeft ^ channelPermissionPrefixKeyRight) + name)
                            .minBalance(defaultMinBalance)
                            .messageCost(defaultMessageCost)
                            .delayMessage(defaultDelayMessage)
                            .mentionable(defaultMentionable != 0)
                            .build();

                    ChannelSaver channelManager = scheduler.getChannelRegistry();
                    // The channel is saved first and the channels are reloaded second, so the
                    // reload includes the new channel.
                    channelManager.saveChannel(channel);
                    channelManager.reloadChannels();

                    Messages createdTemplate = Messages.CHANNEL_CREATED;
                    // CHANNEL_CREATED gets the name in slot 0 and the label in slot 1, the reverse
                    // of the order used for CHANNEL_EXISTS.
                    Object[] formatArgs = new Object[createdArgCount];
                    formatArgs[createdNameSlot] = name;
                    formatArgs[createdLabelSlot] = label.toLowerCase();
                    sender.sendMessage(createdTemplate.format(formatArgs));
                    break;
                }
                case 2:
                case 3: {
                    // The permission string is cache index 57; a denied sender gets index 58 as
                    // the permission name.
                    if (!sender.hasPermission(deletePermission(deletePermissionSeed, deletePermissionKeyLeft ^ deletePermissionKeyRight))) {
                        Messages template = Messages.NO_PERMISSION;
                        Object[] formatArgs = new Object[deleteDenyArgCount];
                        formatArgs[deleteDenySlot] = deletePermissionName(deletePermissionNameSeedLeft & deletePermissionNameSeedRight, deletePermissionNameKey);
                        sender.sendMessage(template.format(formatArgs));
                        break;
                    }

                    Optional<?> channelOptional = scheduler.getChannelRegistry().getChannelByNameAndCommand(name);
                    if (!channelOptional.isPresent()) {
                        Messages notFoundTemplate = Messages.CHANNEL_NOT_FOUND;
                        Object[] formatArgs = new Object[notFoundArgCount];
                        formatArgs[notFoundLabelSlot] = label.toLowerCase();
                        formatArgs[notFoundNameSlot] = name;
                        sender.sendMessage(notFoundTemplate.format(formatArgs));
                        break;
                    }

                    // A registry entry that is not a PublicChannel throws ClassCastException here,
                    // before anything is deleted.
                    PublicChannel channel = (PublicChannel) channelOptional.get();
                    // Delete, then reload: the same order as in creation, so the registry's next
                    // view no longer holds the channel.
                    scheduler.getChannelRegistry().deleteChannel(channel);
                    scheduler.getChannelRegistry().reloadChannels();

                    Messages deletedTemplate = Messages.CHANNEL_DELETED;
                    // deletedArgCount is 1, so CHANNEL_DELETED receives only the name.
                    Object[] formatArgs = new Object[deletedArgCount];
                    formatArgs[deletedNameSlot] = name;
                    sender.sendMessage(deletedTemplate.format(formatArgs));
                    break;
                }
                default: {
                    Messages template = Messages.UNKNOWN_SUBCOMMAND;
                    Object[] formatArgs = new Object[unknownActionArgCount];
                    formatArgs[unknownActionLabelSlot] = label.toLowerCase();
                    formatArgs[unknownActionKeywordSlot] = type;
                    sender.sendMessage(template.format(formatArgs));
                    break;
                }
            }
        }
    }


    /**
     * The unchecked cast to T lets any Throwable, checked ones included, leave without a throws
     * clause or wrapping. The RuntimeException return type lets callers write throw rethrow(t), so
     * the compiler treats the branch as ending there.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable fragment) throws T {
        throw (T) fragment;
    }

    // Each linked string site binds its call site once through the bootstrap handle and caches it in its own cell.
    private static String decodeSite4(int index, long key) {
        // The cell is read without a lock. Two threads may both find it empty and both link, but
        // keep stores only the first result and hands that same entry to both.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                // bootstrapHandle() is called inside the try, so a failure stored in cell 1 is
                // caught here as a LinkageError and stored in cell 0 as well; a
                // BootstrapMethodError from site() is kept the same way.
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(0, null, fragment);
            }
        }
        // get() rethrows a stored LinkageError on every call, so a site that failed once is never
        // linked again. The String cast makes invokeExact's symbolic type (int, long) to String
        // match the target exactly.
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    /**
     * Looks up c with exactly bootstrapType's signature. A ReflectiveOperationException is turned
     * into a LinkageError by failure(), so it is cached like any other linkage error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatCommandHandler.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException fragment) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(fragment));
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(1, null, fragment);
            }
        }
        // Cell 1 holds a MethodHandle, not a CallSite, which is why no string accessor uses this
        // cell.
        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        // (Lookup, String, MethodType) returning Object matches c's declaration; a change to c's
        // signature must be made here as well, or findStatic fails and the failure is cached in
        // cell 1.
        Class<?>[] params = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, params);
    }

    private static MethodType decryptType() {
        // (int, long) returning String is the call type of every string site and the type site()
        // checks the linked target against.
        Class<?>[] params = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Slot 2, the first after the bootstrap slot. The name argument differs from decodeSite4's,
     * but the call type is the same.
     */
    private static String decodeSite5(int index, long key) {
        // Receives index 1 from the constructor through auxiliarySeed; the name argument matches
        // servicePrefix's, which is harmless because c uses names only in error text.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(2, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String headerLine(int index, long key) {
        // Called from execute's no-argument branch with index 2, the first line of the status
        // report; its cell is 3, one above the index.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(3, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String pluginNamePrefix(int index, long key) {
        // Index 3 (0xC0000000 reversed). The text is followed by the plugin name from
        // scheduler.getName2().
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(4, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String versionPrefix(int index, long key) {
        // Its name argument is the same as decodeSite4's. Since c ignores the name when linking,
        // both sites reach the same target and differ only in the index, 4, and the key passed at
        // the call.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(5, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String servicePrefix(int index, long key) {
        // Index 5 (0xA0000000 reversed). The text is followed by the service's short name.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(6, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String updateFlagOnText(int index, long key) {
        // Index 6. It is used only when scheduler.isEnabled() is true; the conditional evaluates
        // just one of this and updateFlagOffText, so a single call decrypts at most one of indices
        // 6 and 7.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(7, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String updateFlagOffText(int index, long key) {
        // Index 7, used when scheduler.isEnabled() is false.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(8, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String countMatchLine(int index, long key) {
        // Index 8, called only when the refresher mode equals countThreshold (9), so this cell can
        // stay empty for a whole run.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(9, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String detailsTitle(int index, long key) {
        // Index 9 (1152 rotated right by 7). It is sent on its own line after the version line.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(10, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String detailsSubtitle(int index, long key) {
        // Index 10, sent right after detailsTitle.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(11, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String verifierLabel(int index, long key) {
        // Index 11. It starts the verifier line whether or not a verifier is present.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(12, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String verifierValuePrefix(int index, long key) {
        // Index 12. It is called only when getVerifier() returned a non-null value and comes
        // before verifier.getPrefix().
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(13, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String verifierAbsentText(int index, long key) {
        // Index 13, sent in place of the verifier value when getVerifier() returned null.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(14, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String sessionLabel(int index, long key) {
        // Index 14 (56 rotated right by 2). It starts the session line in every case.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(15, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String sessionExpiryPrefix(int index, long key) {
        // Index 15. It is called only when a session token exists, before the formatted expiry.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(16, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String sessionAbsentText(int index, long key) {
        // Index 16 (2^27 reversed), used when getSession() returned null.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(17, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String stateLabel(int index, long key) {
        // Index 17. It comes before the mode name on the state line.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(18, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String stateSeparator(int index, long key) {
        // Index 18. It separates the mode name from getFullVersion() on the same line.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea4", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(19, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String footerSpacer(int index, long key) {
        // Index 19, sent as its own line between the state line and the usage line.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(20);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea7", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(20, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String usagePrefix(int index, long key) {
        // Index 20. It is appended to the builder before the formatted COMMAND_USAGE text.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(21);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eaa", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(21, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String footerLine(int index, long key) {
        // Index 21, the last line of the no-argument report.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(22);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ead", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(22, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String channelKeywordOne(int index, long key) {
        // Index 24. It is compared only when the keyword's hash is -1130475272, and a match
        // selects case 2.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(23);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb0", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(23, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String optionKeywordOne(int index, long key) {
        // Index 30 (30 × 2^23 rotated right by 23). It is compared under hash -934641255, and a
        // match selects case 8, the reload branch.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(24);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb3", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(24, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String channelKeywordTwo(int index, long key) {
        // Index 22. It is compared under hash -308193456, and a match selects case 0.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(25);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb6", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(25, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String optionKeywordTwo(int index, long key) {
        // Index 27. It is compared under hash 63, and a match selects case 5, the five-line
        // branch.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(26);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb9", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(26, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String optionKeywordThree(int index, long key) {
        // Index 29. It is compared under hash 114, and a match selects case 7, the reload branch.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(27);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec2", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(27, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String optionKeywordFour(int index, long key) {
        // Index 28 (0x38000000 reversed). It is compared under hash 3642, and a match selects case
        // 6, the reload branch.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(28);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed4", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(28, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String optionKeywordFive(int index, long key) {
        // Index 26 (52 rotated right by 1). It is compared under hash 3198785, and a match selects
        // case 4.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(29);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(29, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebc", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(29, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String channelKeywordThree(int index, long key) {
        // Index 25. It is compared under hash 397809717, and a match selects case 3.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(30);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(30, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ecb", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(30, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String channelKeywordFour(int index, long key) {
        // Index 23. It is compared under hash 1320814727, and a match selects case 1.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(31);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(31, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed1", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(31, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String optionKeywordSix(int index, long key) {
        // Index 31 (0xF8000000 reversed). It is compared under hash 1895817970, and a match
        // selects case 9, the only branch that schedules a task.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(32);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(32, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ece", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(32, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String managePermission(int index, long key) {
        // Index 32 (2^26 reversed), the first of the three permission checks for cases 0 to 3.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(33);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(33, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec8", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(33, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    private static String managePermissionSecond(int index, long key) {
        // Index 33. It is checked only when the sender lacks the index 32 permission.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(34);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(34, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec5", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(34, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    /**
     * Slot 35 is the highest of these. The cells store must hold at least 64 entries, 0 through 63,
     * for every accessor to have its own place.
     */
    private static String managePermissionThird(int index, long key) {
        // Index 34. It is checked only when both earlier permissions are missing.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(35);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(35, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebf", decryptType()), null);
            } catch (LinkageError fragment) {
                linkage = CallSiteLinkage.keep(35, null, fragment);
            }
        }
        try { return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key); }
        catch (Throwable fragment) { throw CallSiteLinkage.pass(fragment); }
    }

    /*
     * Cells 36 to 63: merged from the piece Decrypts (the tail of this class's string sites, as
     * 008's copy holds all 63 in one class), whose decryptSite35..62 are the accessors below in
     * order, named after their callers. From its class comment: each decryptSiteN links its call
     * site on first use, then reuses it from cell N + 1 of CallSiteLinkage.cells. Cells must stay
     * distinct per method, and the highest, 63, must stay below the array length.
     */
    private static String managePermissionName(int key, long cipher) {
        // Index 35 (0xC4000000 reversed), the permission name put into slot 0 of the denial for
        // cases 0 to 3.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(36);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        36,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3ed7",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(36, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 37; same linking and caching steps as managePermissionName.
     */
    private static String helpHeader(int key, long cipher) {
        // Index 36, the first of the five lines sent for cases 4 and 5.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(37);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        37,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3eda",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(37, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 38; same linking and caching steps as managePermissionName.
     */
    private static String helpLinePrefixFirst(int key, long cipher) {
        // Index 37. It comes before the lowercased label on the first listed line.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(38);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        38,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3edd",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(38, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 39; same linking and caching steps as managePermissionName.
     */
    private static String helpLineSuffixFirst(int key, long cipher) {
        // Index 38. It follows the label on the first listed line.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(39);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        39,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3ee0",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(39, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 40; same linking and caching steps as managePermissionName.
     */
    private static String helpLinePrefixSecond(int key, long cipher) {
        // Index 39. It comes before the label on the second listed line.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(40);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        40,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3ee3",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(40, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 41; same linking and caching steps as managePermissionName.
     */
    private static String helpLineSuffixSecond(int key, long cipher) {
        // Index 40. It follows the label on the second listed line.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(41);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        41,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3ee6",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(41, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 42; same linking and caching steps as managePermissionName.
     */
    private static String helpLinePrefixThird(int key, long cipher) {
        // Index 41. It comes before the label on the third listed line.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(42);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        42,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3ee9",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(42, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 43; same linking and caching steps as managePermissionName.
     */
    private static String helpLineSuffixThird(int key, long cipher) {
        // Index 42, from the real rotation of 0x50000001. It follows the label on the third listed
        // line.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(43);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        43,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3eec",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(43, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 44; same linking and caching steps as managePermissionName.
     */
    private static String helpFooter(int key, long cipher) {
        // Index 43, the last of the five lines for cases 4 and 5.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(44);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        44,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3eef",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(44, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 45; same linking and caching steps as managePermissionName.
     */
    private static String reloadPermission(int key, long cipher) {
        // Index 44. It is the only permission checked for cases 6 to 8.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(45);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        45,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3ef2",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(45, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 46; same linking and caching steps as managePermissionName.
     */
    private static String reloadPermissionName(int key, long cipher) {
        // Index 45 (0xB4000000 reversed), put into slot 0 of the denial for the reload branch.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(46);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        46,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3ef5",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(46, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 47; same linking and caching steps as managePermissionName.
     */
    private static String reloadUnavailableText(int key, long cipher) {
        // Index 46. It is sent instead of reloading when scheduler.isReloadEnabled() is false.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(47);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        47,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3ef8",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(47, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 48; same linking and caching steps as managePermissionName.
     */
    private static String pendingPermission(int key, long cipher) {
        // Index 47. It is checked only after the sender has passed the ChatUser test.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(48);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        48,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3efb",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(48, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 49; same linking and caching steps as managePermissionName.
     */
    private static String pendingPermissionName(int key, long cipher) {
        // Index 48, put into slot 0 of the denial for case 9.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(49);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        49,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3efe",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(49, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 50; same linking and caching steps as managePermissionName.
     */
    private static String channelActionKeywordOne(int key, long cipher) {
        // Index 51. It is compared under hash -1130475272, and a match selects action 2, delete.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(50);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        50,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f01",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(50, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 51; same linking and caching steps as managePermissionName.
     */
    private static String channelActionKeywordTwo(int key, long cipher) {
        // Index 49. It is compared under hash -308193456, and a match selects action 0, create.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(51);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        51,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f04",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(51, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 52; same linking and caching steps as managePermissionName.
     */
    private static String channelActionKeywordThree(int key, long cipher) {
        // Index 52. It is compared under hash 397809717, and a match selects action 3, delete.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(52);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        52,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f07",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(52, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 53; same linking and caching steps as managePermissionName.
     */
    private static String channelActionKeywordFour(int key, long cipher) {
        // Index 50 (0x4C000000 reversed). It is compared under hash 1320814727, and a match
        // selects action 1, create.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(53);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        53,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f0a",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(53, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 54; same linking and caching steps as managePermissionName.
     */
    private static String createPermission(int key, long cipher) {
        // Index 53. The sender must hold it before the registry is consulted.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(54);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        54,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f13",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(54, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 55; same linking and caching steps as managePermissionName.
     */
    private static String createPermissionName(int key, long cipher) {
        // Index 54, put into slot 0 of the denial when creation is refused.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(55);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        55,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f0d",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(55, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 56; same linking and caching steps as managePermissionName.
     */
    private static String defaultChannelFormat(int key, long cipher) {
        // Index 55. It becomes the format of every channel this command creates.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(56);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        56,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f16",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(56, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 57; same linking and caching steps as managePermissionName.
     */
    private static String channelPermissionPrefix(int key, long cipher) {
        // Index 56. Each new channel's permission is this text followed by the lowercased name.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(57);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        57,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f10",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(57, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 58; same linking and caching steps as managePermissionName.
     */
    private static String deletePermission(int key, long cipher) {
        // Index 57. The sender must hold it before the registry lookup for deletion.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(58);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        58,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f19",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(58, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 59; same linking and caching steps as managePermissionName.
     */
    private static String deletePermissionName(int key, long cipher) {
        // Index 58, put into slot 0 of the denial when deletion is refused.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(59);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        59,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f1c",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(59, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 60; same linking and caching steps as managePermissionName.
     */
    private static String decodeSite0(int key, long cipher) {
        // Index 59. It runs in the static block and fills sites[0] of the completion list.
        CallSiteLinkage entry = CallSiteLinkage.cells.get(60);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        60,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f22",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(60, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 61; same linking and caching steps as managePermissionName.
     */
    private static String decodeSite1(int key, long cipher) {
        // Index 60. It runs in the static block and fills sites[1].
        CallSiteLinkage entry = CallSiteLinkage.cells.get(61);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        61,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f1f",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(61, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 62; same linking and caching steps as managePermissionName.
     */
    private static String decodeSite2(int key, long cipher) {
        // Index 61. It receives the XOR of cipherLong243 and cipherLong244 as its key and fills
        // sites[2].
        CallSiteLinkage entry = CallSiteLinkage.cells.get(62);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        62,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f25",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(62, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Cell 63, the last valid index; same linking and caching steps as managePermissionName.
     */
    private static String decodeSite3(int key, long cipher) {
        // Index 62, the highest cache index, read in the static block into sites[3].
        CallSiteLinkage entry = CallSiteLinkage.cells.get(63);
        if (entry == null) {
            try {
                entry = CallSiteLinkage.keep(
                        63,
                        CallSiteLinkage.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "\u3f28",
                                decryptType()
                        ),
                        null
                );
            } catch (LinkageError ex) {
                entry = CallSiteLinkage.keep(63, null, ex);
            }
        }
        try {
            return (String) ((CallSite) entry.get()).getTarget().invokeExact(key, cipher);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * One linking outcome: either the linked object or the LinkageError raised while linking.
     * get() gives back the first, or throws the second on every call.
     */
    private static final class CallSiteLinkage {
        /**
         * 64 cells, indices 0 to 63. Cell 1 holds the bootstrap MethodHandle and the others hold
         * the string accessors' CallSites; AtomicReferenceArray gives each cell atomic
         * compare-and-set and visibility across threads.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(64);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static CallSiteLinkage keep(int n, Object object, LinkageError linkageError) {
            // compareAndSet succeeds only on an empty cell, so the first stored outcome wins;
            // reading the cell back returns that winner even to a thread whose own result was
            // discarded.
            cells.compareAndSet(n, null, new CallSiteLinkage(object, linkageError));
            return cells.get(n);
        }

        Object get() {
            // A stored error is thrown again on every call, so a failed link is not retried.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                // The accessors pass (lookup, name, type), which matches c's three parameters;
                // objectArray[2] is therefore the expected MethodType.
                Object made = methodHandle.invokeWithArguments(objectArray);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Requires the target type to equal the call type exactly, so a mismatch shows up
                // here at linking and not later at invokeExact.
                if (!((CallSite)made).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                // Errors, LinkageErrors included, pass through unchanged. Every other Throwable,
                // including the two exceptions thrown above and c's RuntimeException, becomes a
                // BootstrapMethodError, which the accessors catch and cache.
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                // Accepts only handles with at least two parameters whose first is Lookup. It
                // invokes the handle, then passes the result through an identity handle for the
                // class in objectArray[2], so a result of another type fails the cast and is
                // reported as BootstrapMethodError.
                if (methodHandle.type().parameterCount() >= 2 && methodHandle.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
                }
                throw new BootstrapMethodError();
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            // A LinkageError already carried as the cause is returned as it is.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            // IncompatibleClassChangeError is the default. The three checks below are separate
            // ifs, but the three exception types do not extend one another, so at most one of them
            // replaces the default.
            LinkageError error = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The cause is set to the exception's own cause when there is one, and otherwise to
            // the exception itself, so the stack trace leads back to the reflective failure.
            error.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return error;
        }

        /**
         * The same unchecked-throw pattern as rethrow. Every accessor uses it, so a checked
         * exception thrown inside a, such as BadPaddingException, reaches execute's caller
         * undeclared and unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
