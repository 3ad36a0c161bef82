/*
 * Runs a chat command that moves a user's focus to a named public channel once sender type,
 * argument count, channel existence and permissions have all been checked. Every literal piece of
 * text it sends, and its own name, alias and prefix, comes from an eleven-entry encrypted string
 * table. The static initializer fills that table. Each linkedDecryptN wrapper then lazily links a
 * MutableCallSite through the bootstrap method c, which targets the decrypting method a, and a
 * caches every plaintext after its first use. The link results and any linking failures are kept
 * per slot in CallSiteLink.cells, so each slot is linked at most once.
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
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Command registered through ChatBaseHelper; the constructor and execute read table entries 0 to
 * 10, one per linkedDecryptN call.
 */
public class MessageHandler3 extends ChatBaseHelper<nChat> {

  /**
   * The pattern x >>> n | x << -n is a right rotation, and int shift counts use only their low
   * five bits; rotating zero gives 0, the table index of the command name.
   */
  private static int nameIndex = 0 >>> 202 | 0 << -202;
  /**
   * Set inside getMessages and XORed with a fixed constant there to form a 64-bit key.
   */
  private static long desKeySeed;

  /**
   * maskB and desKeySeedB are the reverse of the same literal and so hold equal values; each is
   * used only as the key argument passed to a.
   */
  private static long maskB;
  private static long desKeySeedB;

  static {
    maskB = Long.reverse(3715030696750554241L);
    desKeySeedB = Long.reverse(3715030696750554241L);
  }

  private static int arraySizeOne;
  private static int zeroIndex;
  private static int maskI;
  private static int maskJ;
  private static int maskM;
  private static long desKeySeedC;
  private static int zeroR;

  static {
    // Only bit 31 is set in Integer.MIN_VALUE and reversing moves it to bit 0, so this is 1, the
    // length of the alias array.
    arraySizeOne = Integer.reverse(Integer.MIN_VALUE);
    zeroIndex = Integer.reverse(0);
    // 8388608 is 2^23 and the shift count 119 acts as 23, so the rotation gives 1; & ~0 leaves the
    // value unchanged.
    maskI = (8388608 >>> 119 | 8388608 << ~119 + 1) & ~0;
    // Reversing -1 keeps every bit set, so maskI & maskJ equals maskI, which makes table index 1.
    maskJ = Integer.reverse(-1);
    maskM = Integer.reverse(1073741824);
    desKeySeedC = Long.reverse(3715030696750554241L);
    zeroR = Integer.reverse(0);
  }

  private static int expectedArgCount;
  private static int permissionMaskA;
  private static int permissionMaskB;
  private static long dynamicKeyL;
  private static int maskAc;
  private static long keyMaskA;
  private static long maskAf;

  static {
    // 1024 is 2^10 and 202 acts as 10, so the right rotation gives 1; execute accepts exactly one
    // argument.
    expectedArgCount = (1024 >>> 202 | 1024 << -202) & ~0;
    // -1073741824 has bits 31 and 30 set; reversed they become bits 0 and 1, giving 3, and ANDing
    // with the all-ones permissionMaskB keeps 3.
    permissionMaskA = Integer.reverse(-1073741824);
    permissionMaskB = (-1 >>> 25 | -1 << -25) & ~0;
    dynamicKeyL = Long.reverse(3715030696750554241L);
    // 256 rotated right by 134 (acting as 6) gives 4, the index of the usage-message suffix.
    maskAc = 256 >>> 134 | 256 << ~134 + 1;
    keyMaskA = Long.reverse(4003261072902265985L);
    maskAf = Long.reverse(288230376151711744L);
  }

  private static int zeroAh;
  private static int maskAi;
  private static int zeroAj;
  private static int maskAk;
  private static int maskAl;
  private static long keyMaskAm;
  private static int minIndexAn;

  static {
    zeroAh = Integer.reverse(0);
    // 16384 rotated right by 141 (acting as 13) gives 2, the size of the CHANNEL_NOT_FOUND
    // argument array.
    maskAi = 16384 >>> 141 | 16384 << ~141 + 1;
    zeroAj = Integer.reverse(0);
    // Bits 31 and 29 reverse to bits 0 and 2, giving 5; maskAl is -1, so the AND keeps 5.
    maskAk = Integer.reverse(-1610612736);
    maskAl = -1 >>> 3 | -1 << -3;
    keyMaskAm = Long.reverse(3715030696750554241L);
    minIndexAn = Integer.reverse(Integer.MIN_VALUE);
  }

  private static int maskAo;
  private static long keyMaskAp;
  private static long keyMaskAq;

  static {
    // Bits 30 and 29 reverse to bits 1 and 2, giving index 6; maskAr just below rotates by 128,
    // which acts as 0, so it stays 7.
    maskAo = Integer.reverse(1610612736);
    keyMaskAp = Long.reverse(4003261072902265985L);
    keyMaskAq = Long.reverse(288230376151711744L);
  }

  private static int maskAr;
  private static long keyMaskAs;
  private static long keyMaskAt;
  private static int countAu;
  private static int zeroAv;

  static {
    maskAr = 7 >>> 128 | 7 << -128;
    keyMaskAs = Long.reverse(4003261072902265985L);
    keyMaskAt = Long.reverse(288230376151711744L);
    // 4 rotated right by 194 (acting as 2) gives 1, the NO_PERMISSION argument count.
    countAu = (4 >>> 194 | 4 << -194) & ~0;
    zeroAv = Integer.reverse(0);
  }

  private static int maskAw;
  private static int maskAx;
  private static long keyMaskAy;
  private static int maskAz;
  private static long keyMaskBa;
  private static long keyMaskBb;
  private static int countBc;
  private static int zeroBd;

  static {
    // Bit 28 reverses to bit 3, giving 8; maskAx is -1, so the AND in execute keeps 8.
    maskAw = Integer.reverse(268435456);
    maskAx = Integer.reverse(-1);
    keyMaskAy = Long.reverse(3715030696750554241L);
    // Bits 31 and 28 reverse to bits 0 and 3, giving index 9.
    maskAz = Integer.reverse(-1879048192);
    keyMaskBa = Long.reverse(4003261072902265985L);
    keyMaskBb = Long.reverse(288230376151711744L);
    countBc = 1 >>> 0 | 1 << -0;
    zeroBd = (0 >>> 66 | 0 << -66) & ~0;
  }

  private static int maskBe;
  private static long keyMaskBf;
  private static long keyMaskBg;
  private static int minIndexBh;
  private static int zeroBi;

  static {
    // 1073741825 sets bits 30 and 0; rotating right by 29 equals rotating left by 3, moving them
    // to bits 1 and 3, so the value is 10.
    maskBe      = (1073741825 >>> 157 | 1073741825 << ~157 + 1) & ~0;
    keyMaskBf   = Long.reverse(4003261072902265985L);
    keyMaskBg   = Long.reverse(288230376151711744L);
    minIndexBh  = Integer.reverse(Integer.MIN_VALUE);
    zeroBi      = Integer.reverse(0);
  }

  /**
   * -805306368 sets bits 31, 30 and 28; reversed these become bits 0, 1 and 3, so both arrays have
   * 11 slots, one per table index.
   */
  private static int arraySizeEncrypted = Integer.reverse(-805306368);
  private static int arraySizeDecrypted = Integer.reverse(-805306368);
  private static String[] decryptedCache = new String[arraySizeEncrypted];
  private static String[]  encryptedStrings3 = new String[arraySizeDecrypted];
  static {
    // Static initializers run in textual order, so this must stay after the array allocations
    // above, or getMessages would write into a null array.
    getMessages();
  }

  // Fills the table of encrypted strings that a(int, long) decrypts on demand.
  private static void getMessages() {
    try {
      desKeySeed = -9135342343181930004L;
      long key = desKeySeed ^ 0x3349bd2cce7ac070L;

      Cipher decipher = Cipher.getInstance(new String(new byte[]{68,  47+22,  41+42,  31+16,  67,  15+51,  6+61,  19+28,  52+28,  49+26,  35+32,  59+24,  15+38,  55+25,  7+90,  55+45,  81+19,  52+53,  103+7,  2+101}, StandardCharsets.UTF_8));
      SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{68,  69,  7+76}, StandardCharsets.UTF_8));
      byte[] keyBytes = new byte[8];

      keyBytes[0] = (byte) (key >>> 56);

      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (key << i * 8 >>> 56);
      }

      SecretKey key0 = factory.generateSecret(new DESKeySpec(keyBytes));
      decipher.init(Cipher.DECRYPT_MODE, key0, new IvParameterSpec(new byte[8]));

      // With stringCount at 1 the loop body runs only for i = 0, so case 0 stores all eleven
      // entries.
      int stringCount = 1;
      for (int i = 0; i < stringCount; i++) {
        switch (i) {
          case 0:
            // Each stored entry must be Base64 text, because a decodes it before decrypting;
            // malformed text makes the decoder throw IllegalArgumentException on first use.
            encryptedStrings3[0] = StringCipherI.deobfuscate("\u0538\u0557\u0539\u0542\u0541\u053f\u0520\u0521\u0568\u0556\u0529\u0533", (byte) 47, 70);
            encryptedStrings3[1] = StringDecoderC.decode("\u0120\u0126\u014f\u0143\u0139\u013a\u0113\u0134\u015a\u0131\u014e\u0125", (byte) 47, 65);
            encryptedStrings3[2] = StringCipherC.decode("\u0152\u0140\u0142\u0148\u0138\u0117\u0135\u010f\u013b\u0160\u0149\u015f\u0143\u0156\u0163\u0146\u013f\u0130\u0158\u0160\u0156\u014a\u0140\u015e\u013f\u015f\u015c\u0145\u015c\u012f\u0172\u0167\u012c\u0142\u0143\u012f\u017b\u014d\u0146\u016e\u0147\u0137\u015c\u0145", (byte) 47, 65);
            encryptedStrings3[3] = StringCipherE.decode("\u0114\u014a\u012f\u0142\u011a\u0131\u012d\u014f\u015d\u0116\u015b\u0137\u015b\u0164\u0140\u015f\u0133\u0134\u0151\u011b\u014b\u0159\u0130\u0131", (byte) 47, 65);
            encryptedStrings3[4] = DesStringDecoder.decrypt("\u010d\u014a\u0135\u0155\u014c\u012b\u0136\u0152\u0152\u012e\u0117\u0139\u0163\u0158\u0116\u013f\u0164\u0150\u0143\u0136\u0121\u0159\u0130\u0131", (byte) 47, 66);
            encryptedStrings3[5] = StringCipherM.unmask("\u04b2\u0474\u0476\u0494\u0494\u04c1\u0479\u048e\u049b\u04c3\u0495\u048a", (byte) 47, 68);
            encryptedStrings3[6] = StringDecryptorZ.decode("\u011e\u012e\u0129\u0131\u0143\u0124\u0135\u013a\u013c\u0116\u0152\u0125", (byte) 47, 65);
            encryptedStrings3[7] = StringDecoderG.decode("\u0120\u0151\u012c\u0137\u0119\u0154\u0159\u0117\u0146\u0156\u0130\u0125", (byte) 47, 65);
            encryptedStrings3[8] = BootstrapErrorText.unscramble("\u0483\u0493\u048e\u0496\u04a8\u0489\u049a\u049f\u04a1\u047b\u04b7\u048a", (byte) 47, 67);
            encryptedStrings3[9] = DesStringDecoder.decode("\u014c\u0123\u0149\u0131\u0154\u0112\u0139\u012c\u0155\u0127\u014e\u0125", (byte) 47, 65);
            encryptedStrings3[10] = StringDecoderC.decode("\u014c\u0123\u0149\u0131\u0154\u0112\u0139\u012c\u0155\u0127\u014e\u0125", (byte) 47, 65);
            break;
          case 1:
            encryptedStrings3[0] = StringDecoderC.decrypt("\u010d\u0151\u0123\u0119\u0114\u0135\u0139\u012e\u011d\u0149\u012c\u0125", (byte) 47, 66);
            encryptedStrings3[1] = StringDecryptorZ.decode("\u012a\u0124\u0155\u0144\u014a\u014d\u0145\u0118\u0157\u015a\u0131\u015f\u0151\u0122\u0131\u0155\u013d\u0120\u011e\u013b\u014b\u0159\u0130\u0131", (byte) 47, 65);
            encryptedStrings3[2] = ByteStringDecoder.decode("\u0152\u0140\u0142\u0148\u0138\u0117\u0135\u010f\u013b\u0160\u0149\u015f\u0143\u0156\u0163\u0146\u013f\u0130\u0158\u0160\u0156\u014a\u0140\u015e\u013f\u015f\u015c\u0145\u015c\u012f\u0172\u0167\u0164\u012d\u0162\u0150\u016e\u0147\u014c\u013a\u015c\u014c\u0148\u017c\u017d\u014f\u0178\u013b\u017b\u013f\u0157\u0186\u0173\u0163\u0150\u0151", (byte) 47, 65);
            encryptedStrings3[3] = StringDecoderN.unmask("\u0479\u04af\u0494\u04a7\u047f\u0496\u0492\u04b4\u04c2\u047b\u04c0\u04b6\u04ba\u0487\u04a7\u04bf\u04c4\u0497\u04c6\u04b7\u04c4\u04be\u0495\u0496", (byte) 47, 68);
            encryptedStrings3[4] = DescriptorDecoder.decode("\u010d\u014a\u0135\u0155\u014c\u012b\u0136\u0152\u0152\u012e\u011a\u0138\u015f\u014f\u0158\u0164\u0159\u0130\u0120\u0165\u0163\u0169\u0130\u0131", (byte) 47, 65);
            encryptedStrings3[5] = StringDecoderN.deobfuscate("\u0521\u0541\u0532\u053c\u0549\u0548\u052a\u055e\u0554\u0565\u0542\u0533", (byte) 47, 70);
            encryptedStrings3[6] = BootstrapErrorText.reveal("\u051e\u0522\u0551\u0545\u0561\u0554\u054a\u0537\u053c\u0557\u053c\u0564\u053a\u055f\u054c\u0563\u055f\u056a\u0574\u052f\u0531\u0551\u053e\u053f", (byte) 47, 69);
            encryptedStrings3[7] = MethodDescriptorDecoder.decrypt("\u0150\u014a\u0120\u0156\u0142\u0133\u013d\u012d\u015d\u0140\u0128\u012f\u014a\u014d\u015b\u0124\u013e\u0131\u015c\u0142\u015a\u0159\u0130\u0131", (byte) 47, 66);
            encryptedStrings3[8] = StringCipherF.decode("\u014a\u0135\u0135\u0121\u011a\u0119\u0135\u014e\u0114\u0127\u013c\u0125", (byte) 47, 65);
            encryptedStrings3[9] = StringDecoderP.unscramble("\u04b1\u0494\u0488\u0491\u048f\u048c\u049e\u04b5\u04b2\u04a1\u04ae\u04a2\u04c6\u0494\u049f\u04aa\u049a\u0498\u04bc\u04c0\u04ac\u04be\u0495\u0496", (byte) 47, 67);
            encryptedStrings3[10] = DesStringDecoder.unmask("\u0494\u04aa\u049b\u04af\u047c\u04a8\u04bc\u04b5\u047a\u04c2\u04b6\u04c6\u04be\u0488\u04b1\u04a2\u04b3\u048c\u048a\u04cc\u04bc\u0498\u0495\u0496", (byte) 47, 68);
            break;
          case 2:
            encryptedStrings3[0] = StringDecoderSeven.reveal("\u0553\u055c\u053f\u055a\u0524\u0533\u0566\u056a\u0538\u055a\u0545\u056b\u0566\u0544\u054e\u053b\u0565\u054f\u056f\u0544\u0550\u0567\u053e\u053f", (byte) 47, 69);
            break;
          case 4:
            encryptedStrings3[0] = StringCipherI.reveal("\u0532\u0524\u0567\u0525\u0524\u0522\u0553\u0526\u0566\u052b\u0548\u0562\u056f\u056e\u053c\u055d\u0571\u0549\u052e\u054c\u0556\u0577\u053e\u053f", (byte) 47, 69);
            break;
          default:
            continue;
        }
      }

      return;
    } catch (Throwable e) {
      // The unchecked rethrow lets any failure leave the static initializer, so the class fails to
      // initialize and later uses of it fail too.
      throw rethrow(e);
    }
  }

  // Looked up by name from c(...); decrypts and caches entry i of the string table.
  private static String a(int i, long keyL) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // The caller's key is XORed with 0x20 and the same constant used in getMessages; each call
    // site passes a fixed key for its index.
    long key = keyL ^ 0x20L ^ 0x3349bd2cce7ac070L;
    // Only a null slot triggers decryption; once a slot is filled the key argument is ignored, so
    // a later call with a different key still returns the cached text.
    if (decryptedCache[i] == null) {
      SecretKeyFactory factory;
      Cipher decipher;

      try {
        // A fresh Cipher and factory are obtained on every cache miss, so no cipher state is
        // shared between calls.
        decipher = Cipher.getInstance(new String(new byte[]{68, 69, 21+62,  5+42,  55+12,  65+1,  25+42,  24+23,  50+30,  63+12,  32+35,  51+32,  18+35,  42+38,  21+76,  65+35,  3+97,  24+81,  22+88,  22+81}, StandardCharsets.UTF_8));
        factory = SecretKeyFactory.getInstance(new String(new byte[]{4+64,  35+34,  64+19}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(StringCipherN.unscramble("\u04f6\u0503\u0502\u04c5\u0505\u0501\u04fc\u0505\u0510\u04ff\u04cc\u0501\u0507\u0501\u0515\u04d1\u0856\u0858\u0859\u0841\u085d\u0850\u086f\u085e\u084b\u0847", (byte) 74, 67));
      }

      byte[] keyBytes = new byte[8];

      // The key is split big-endian: byte j is taken by shifting left 8*j bits and then right 56.
      // For example, 0x0102030405060708 gives keyBytes[1] = 0x02.
      keyBytes[0] = (byte) (key >>> 56);

      for (int j = 1; j < 8; j++) {
        keyBytes[j] = (byte) (key << j * 8 >>> 56);
      }

      SecretKey key0 = factory.generateSecret(new DESKeySpec(keyBytes));
      decipher.init(Cipher.DECRYPT_MODE, key0, new IvParameterSpec(new byte[8]));
      // The entry is Base64-decoded, decrypted with the derived key and read as UTF-8; a wrong key
      // or corrupt entry throws BadPaddingException or IllegalBlockSizeException to the caller.
      decryptedCache[i] = new String(decipher.doFinal(Base64.getDecoder().decode(encryptedStrings3[i])), StandardCharsets.UTF_8);
    }

    return decryptedCache[i];
  }

  // Bootstrap method, looked up by name; links every call site to a(int, long).
  private static Object c(MethodHandles.Lookup lookup, String s, MethodType methodType) {
    try {
      // Every call site gets the same target, whatever name s holds; the found handle is adapted
      // with asType to the type the call site asked for.
      return new MutableCallSite(lookup.findStatic(MessageHandler3.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ByteStringDecoder.decrypt("\u0141\u0163\u0165\u0145\u0169\u0188\u0180\u0196\u0182\u0151\u018f\u0185\u0193\u018d\u0156\u017b\u019d\u019c\u0194\u019a\u0194\u0169", (byte) 77, 66), MessageHandler3.class.getClassLoader())).asType(methodType));
    } catch (Exception e) {
      // The requested name and type are added to the message so a failed link can be traced to its
      // call site.
      throw new RuntimeException(ErrorMessageDecoderTwo.decrypt("\u017c\u0189\u0188\u014b\u018b\u0187\u0182\u018b\u0196\u0185\u0152\u0187\u018d\u0187\u019b\u0157\u04dc\u04de\u04df\u04c7\u04e3\u04d6\u04f5\u04e4\u04d1\u04cd\u016d", (byte) 77, 66) + s + StringDecoderN.decode("\u0153", (byte) 77, 65) + methodType.toString(), e);
    }
  }

  public MessageHandler3() {
    // Entry 0 is decrypted on the first construction and given to the superclass as the command
    // name.
    super(linkedDecrypt0(nameIndex, maskB));

    silent();
    String[] aliases = new String[arraySizeOne];

    // Entry 1 fills the single alias slot; zeroIndex is 0.
    aliases[zeroIndex] = linkedDecrypt1(maskI & maskJ, desKeySeedB);
    addAliases(aliases);
    // Entry 2 becomes the prefix.
    setPrefix(linkedDecrypt2(maskM, desKeySeedC));
  }

  @Override
  protected void execute(CommandSender2 commandSender, String label, String[] args) {
    Object[] formatArgs;
    if (!(commandSender instanceof ChatUser)) {
      // PLAYER_ONLY is formatted with an empty argument array, because zeroR is 0.
      formatArgs = new Object[zeroR];
      commandSender.sendMessage(Messages.PLAYER_ONLY.format(formatArgs));
    } else if (args.length != expectedArgCount) {
      // The usage text is entry 3, then the label in lower case, then entry 4; keyMaskA ^ maskAf
      // forms the key for index 4.
      commandSender.sendMessage(linkedDecrypt3(permissionMaskA & permissionMaskB, dynamicKeyL) + label.toLowerCase() + linkedDecrypt4(maskAc, keyMaskA ^ maskAf));
    } else {
      String channelName = args[zeroAh];
      // The single argument is looked up by name or command through the inherited scheduler's
      // channel registry.
      Optional<?> optional = scheduler.getChannelRegistry().getChannelByNameAndCommand(channelName);
      Messages template;
      if (!optional.isPresent()) {
        template = Messages.CHANNEL_NOT_FOUND;
        // Entry 5 goes into slot 0 and the channel name into slot 1 of a two-slot array.
        formatArgs = new Object[maskAi];
        formatArgs[zeroAj] = linkedDecrypt5(maskAk & maskAl, keyMaskAm);
        formatArgs[minIndexAn] = channelName;
        commandSender.sendMessage(template.format(formatArgs));
      } else {
        // The cast assumes the registry only holds PublicChannel objects; any other type would
        // throw ClassCastException here.
        PublicChannel channel = (PublicChannel)optional.get();
        String permission = channel.getPermission();
        // The sender passes this test by holding at least one of two permissions, each the channel
        // permission plus a suffix (entry 6 or 7); holding neither reports the permission plus
        // entry 8.
        if (!commandSender.hasPermission(permission + linkedDecrypt6(maskAo, keyMaskAp ^ keyMaskAq)) && !commandSender.hasPermission(permission + linkedDecrypt7(maskAr, keyMaskAs ^ keyMaskAt))) {
          template = Messages.NO_PERMISSION;
          formatArgs = new Object[countAu];
          formatArgs[zeroAv] = permission + linkedDecrypt8(maskAw & maskAx, keyMaskAy);
          commandSender.sendMessage(template.format(formatArgs));
        } else if (!commandSender.hasPermission(permission + linkedDecrypt9(maskAz, keyMaskBa ^ keyMaskBb))) {
          template = Messages.NO_PERMISSION;
          formatArgs = new Object[countBc];
          formatArgs[zeroBd] = permission + linkedDecrypt10(maskBe, keyMaskBf ^ keyMaskBg);
          commandSender.sendMessage(template.format(formatArgs));
        } else {
          (MoneyCharge.requireInstance((ChatUser)commandSender)).getSettings().setFocusedChannel(channel);
          // Focus is changed before CHANNEL_INFO is sent, and the message carries only the channel
          // name.
          template = Messages.CHANNEL_INFO;
          formatArgs = new Object[minIndexBh];
          formatArgs[zeroBi] = channel.getName();
          commandSender.sendMessage(template.format(formatArgs));
        }
      }
    }
  }

  /**
   * Generic cast trick: the unchecked cast to T means the compiler never asks for a checked throws
   * clause, so any Throwable leaves as it is. The RuntimeException return type lets callers write
   * throw rethrow(e).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
    throw (T) e;
  }

  /**
   * Serves index 0. It links once, through cell 0, to a call site made by the bootstrap; a link
   * failure is stored and thrown again on every later call. invokeExact needs exactly (int, long)
   * to String, which decryptType supplies.
   */
  private static String linkedDecrypt0(int i, long keyL) {
    CallSiteLink linked = CallSiteLink.cells.get(0);
    if (linked == null) {
      try {
        // The name string reaches c only as s, and c uses it just in its error message.
        linked = CallSiteLink.keep(0, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLink.keep(0, null, e);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, keyL);
    } catch (Throwable t) {
      // Any failure from the target, including the checked exceptions of a, is rethrown unchanged.
      throw CallSiteLink.pass(t);
    }
  }

  /**
   * Cell 1 holds the handle to c, and every linker shares it; reflective lookup failures become
   * LinkageErrors so they can be stored like link errors.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteLink linked = CallSiteLink.cells.get(1);
    if (linked == null) {
      try {
        // The lookup needs bootstrapType to match c's parameters and return type exactly, or it
        // throws NoSuchMethodException.
        linked = CallSiteLink.keep(1, MethodHandles.lookup().findStatic(MessageHandler3.class, "c", bootstrapType()), null);
      } catch (ReflectiveOperationException e) {
        linked = CallSiteLink.keep(1, null, CallSiteLink.failure(e));
      } catch (LinkageError e) {
        linked = CallSiteLink.keep(1, null, e);
      }
    }

    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] types = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
    // Matches c's signature: lookup, name and type in, Object out.
    return MethodType.methodType(Object.class, types);
  }

  private static MethodType decryptType() {
    Class<?>[] types = new Class<?>[]{
        int.class, long.class};
    // Used both as the requested call-site type and, in site, as the type the returned target must
    // equal.
    return MethodType.methodType(String.class, types);
  }

  private static String linkedDecrypt1(int i, long keyL) {
    CallSiteLink linked = CallSiteLink.cells.get(2);
    if (linked == null) {
      try {
        // Same linking as linkedDecrypt0 but through cell 2, for entry 1 used as the alias.
        linked = CallSiteLink.keep(2, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLink.keep(2, null, e);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, keyL);
    } catch (Throwable t) {
      throw CallSiteLink.pass(t);
    }
  }

  private static String linkedDecrypt2(int i, long keyL) {
    CallSiteLink linked = CallSiteLink.cells.get(3);
    if (linked == null) {
      try {
        // Cell 3 serves entry 2, the prefix.
        linked = CallSiteLink.keep(3, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLink.keep(3, null, e);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, keyL);
    } catch (Throwable t) {
      throw CallSiteLink.pass(t);
    }
  }

  private static String linkedDecrypt3(int i, long keyL) {
    CallSiteLink linked = CallSiteLink.cells.get(4);
    if (linked == null) {
      try {
        // Passes the same name string as linkedDecrypt0 yet uses its own cell 4, so it links a
        // separate call site for entry 3.
        linked = CallSiteLink.keep(4, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLink.keep(4, null, e);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, keyL);
    } catch (Throwable t) {
      throw CallSiteLink.pass(t);
    }
  }

  private static String linkedDecrypt4(int i, long keyL) {
    CallSiteLink linked = CallSiteLink.cells.get(5);
    if (linked == null) {
      try {
        // Cell 5 serves entry 4, the end of the usage message.
        linked = CallSiteLink.keep(5, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLink.keep(5, null, e);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, keyL);
    } catch (Throwable t) {
      throw CallSiteLink.pass(t);
    }
  }

  private static String linkedDecrypt5(int i, long keyL) {
    CallSiteLink linked = CallSiteLink.cells.get(6);
    if (linked == null) {
      try {
        // Cell 6 serves entry 5, the first CHANNEL_NOT_FOUND argument.
        linked = CallSiteLink.keep(6, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLink.keep(6, null, e);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, keyL);
    } catch (Throwable t) {
      throw CallSiteLink.pass(t);
    }
  }

  private static String linkedDecrypt6(int i, long keyL) {
    CallSiteLink linked = CallSiteLink.cells.get(7);
    if (linked == null) {
      try {
        // Cell 7 serves entry 6, the first permission suffix tested.
        linked = CallSiteLink.keep(7, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLink.keep(7, null, e);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, keyL);
    } catch (Throwable t) {
      throw CallSiteLink.pass(t);
    }
  }

  private static String linkedDecrypt7(int i, long keyL) {
    CallSiteLink linked = CallSiteLink.cells.get(8);
    if (linked == null) {
      try {
        // Cell 8 serves entry 7, the alternative permission suffix.
        linked = CallSiteLink.keep(8, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decryptType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLink.keep(8, null, e);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, keyL);
    } catch (Throwable t) {
      throw CallSiteLink.pass(t);
    }
  }

  private static String linkedDecrypt8(int i, long keyL) {
    CallSiteLink linked = CallSiteLink.cells.get(9);
    if (linked == null) {
      try {
        // Cell 9 serves entry 8, the suffix reported when both of those are missing.
        linked = CallSiteLink.keep(9, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", decryptType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLink.keep(9, null, e);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, keyL);
    } catch (Throwable t) {
      throw CallSiteLink.pass(t);
    }
  }

  private static String linkedDecrypt9(int i, long keyL) {
    CallSiteLink linked = CallSiteLink.cells.get(10);
    if (linked == null) {
      try {
        // Cell 10 serves entry 9, the suffix of the third required permission.
        linked = CallSiteLink.keep(10, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", decryptType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLink.keep(10, null, e);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, keyL);
    } catch (Throwable t) {
      throw CallSiteLink.pass(t);
    }
  }

  private static String linkedDecrypt10(int i, long keyL) {
    CallSiteLink linked = CallSiteLink.cells.get(11);
    if (linked == null) {
      try {
        // Cell 11, the last of the twelve cells, serves entry 10.
        linked = CallSiteLink.keep(11, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", decryptType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLink.keep(11, null, e);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, keyL);
    } catch (Throwable t) {
      throw CallSiteLink.pass(t);
    }
  }

  /**
   * Holds either a linked value or the LinkageError raised while linking it, never both in the
   * paths shown.
   */
  private static final class CallSiteLink {
    /**
     * Twelve cells: 0 and 2 to 11 hold call sites, and 1 holds the bootstrap handle.
     */
    static final AtomicReferenceArray<CallSiteLink> cells = new AtomicReferenceArray<>(12);
    final Object value;
    final LinkageError error;

    CallSiteLink(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteLink keep(int i, Object value, LinkageError error) {
      // compareAndSet keeps only the first stored link, and the re-read returns that winner, so
      // racing threads all end up with the same call site or error.
      cells.compareAndSet(i, null, new CallSiteLink(value, error));
      return cells.get(i);
    }

    Object get() {
      if (this.error != null) {
        // The same stored error instance is thrown on every call, so a failed link is never
        // retried.
        throw this.error;
      } else {
        return this.value;
      }
    }

    static Object site(MethodHandle bootstrap, Object... data) {
      try {
        // The arguments are lookup, name and type, which data[2] holds for the check below.
        Object value = bootstrap.invokeWithArguments(data);
        if (!(value instanceof CallSite)) {
          throw new ClassCastException();
        } else if (!((CallSite) value).getTarget().type().equals(data[2])) {
          throw new WrongMethodTypeException();
        } else {
          return value;
        }
      } catch (Error e) {
        // Errors pass through untouched, and any other throwable is wrapped in
        // BootstrapMethodError.
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... data) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        } else {
          return MethodHandles.identity((Class<?>) data[2]).invoke(bootstrap.invokeWithArguments(data));
        }
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static LinkageError failure(ReflectiveOperationException e) {
      // A LinkageError cause is returned as it is; otherwise the later instanceof checks override
      // the IncompatibleClassChangeError default.
      if (e.getCause() instanceof LinkageError) {
        return (LinkageError) e.getCause();
      } else {
        LinkageError e1 = new IncompatibleClassChangeError(e.getMessage());
        if (e instanceof IllegalAccessException) {
          e1 = new IllegalAccessError(e.getMessage());
        }

        if (e instanceof NoSuchMethodException) {
          e1 = new NoSuchMethodError(e.getMessage());
        }

        if (e instanceof NoSuchFieldException) {
          e1 = new NoSuchFieldError(e.getMessage());
        }

        // Example: a NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause
        // is that exception.
        e1.initCause(e.getCause() == null ? e : e.getCause());
        return e1;
      }
    }

    /**
     * Same unchecked rethrow as MessageHandler3.rethrow, used by the wrappers to pass target
     * failures through.
     */
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T) t;
    }
  }
}
