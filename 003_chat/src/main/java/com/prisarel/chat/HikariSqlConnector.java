/*
 * Builds the settings for a HikariCP connection pool to a remote SQL database: the driver class
 * name, the JDBC URL and the credentials, plus twelve extra pool properties, with every fixed
 * string rebuilt at runtime. The static block sets index and key fields, allocates two 28-slot
 * string arrays and fills cipherTexts from helper classes. Each stringSiteN method then links its
 * own MutableCallSite through bootstrapHandle() and d(). That call site reaches a(), which
 * decrypts one cipherTexts entry with a DES key derived from the long argument and caches the
 * result in plainTexts. configure() and applyTimeout() are the overrides that use these strings,
 * and instances come only from the three static factories.
 */
package com.prisarel.chat;

import com.zaxxer.hikari.HikariConfig;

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
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Overrides four hooks of AbstractConnectionPool and fixes the database type to
 * DatabaseType.REMOTE in its constructor, so the superclass sees the decoded driver, URL,
 * credentials and properties only through these overrides.
 */
public class HikariSqlConnector extends AbstractConnectionPool {
   // Index/key pairs handed to the string call sites; masks are combined with & or ^ at the call.
   private static int driverClassIndex = Integer.reverse(0);
   /**
    * Key passed with driverClassIndex to stringSite24; it goes to a() without a mask, so this
    * stored value is exactly what a() mixes into its DES key.
    */
   private static long driverClassKey;
   /**
    * First of the three index/key groups behind the fixed pieces of getJdbcUrl(); the prefix,
    * first separator and second separator read cipherTexts indices 1, 2 and 3.
    */
   private static int urlPrefixIndex;
   private static long urlPrefixKey;
   /**
    * XORed with urlPrefixKey at the call; the first URL separator uses the same key and mask
    * values, so both pieces go to a() with an identical key.
    */
   private static long urlPrefixKeyMask;
   private static int urlFirstSeparatorIndex;
   private static long urlFirstSeparatorKey;
   private static long urlFirstSeparatorKeyMask;
   private static int urlSecondSeparatorIndex;
   /**
    * Ends up as -1, so the & at the call in getJdbcUrl() leaves urlSecondSeparatorIndex at 3.
    */
   private static int urlSecondSeparatorIndexMask;
   private static long urlSecondSeparatorKey;
   /**
    * Start of the twelve name/value groups used by applyTimeout(); each group holds a cipherTexts
    * index, a key and, for some, a mask that is combined at the call with & for indices or ^ for
    * keys.
    */
   private static int propertyNameIndex1;
   private static long propertyNameKey1;
   private static long propertyNameKeyMask1;
   private static int propertyValueIndex1;
   private static int propertyValueIndexMask1;
   private static long propertyValueKey1;
   private static int propertyNameIndex2;
   private static int propertyNameIndexMask2;
   private static long propertyNameKey2;
   private static int propertyValueIndex2;
   private static long propertyValueKey2;
   private static long propertyValueKeyMask2;
   private static int propertyNameIndex3;
   private static long propertyNameKey3;
   private static long propertyNameKeyMask3;
   private static int propertyValueIndex3;
   private static long propertyValueKey3;
   private static long propertyValueKeyMask3;
   private static int propertyNameIndex4;
   private static long propertyNameKey4;
   private static long propertyNameKeyMask4;
   private static int propertyValueIndex4;
   private static long propertyValueKey4;
   private static int propertyNameIndex5;
   private static long propertyNameKey5;
   private static long propertyNameKeyMask5;
   private static int propertyValueIndex5;
   private static int propertyValueIndexMask5;
   private static long propertyValueKey5;
   private static int propertyNameIndex6;
   private static long propertyNameKey6;
   private static int propertyValueIndex6;
   private static long propertyValueKey6;
   private static int propertyNameIndex7;
   private static int propertyNameIndexMask7;
   private static long propertyNameKey7;
   private static int propertyValueIndex7;
   private static int propertyValueIndexMask7;
   private static long propertyValueKey7;
   private static int propertyNameIndex8;
   private static long propertyNameKey8;
   private static long propertyNameKeyMask8;
   private static int propertyValueIndex8;
   private static int propertyValueIndexMask8;
   private static long propertyValueKey8;
   private static int propertyNameIndex9;
   private static long propertyNameKey9;
   private static long propertyNameKeyMask9;
   private static int propertyValueIndex9;
   private static long propertyValueKey9;
   private static long propertyValueKeyMask9;
   private static int propertyNameIndex10;
   private static int propertyNameIndexMask10;
   private static long propertyNameKey10;
   private static int propertyValueIndex10;
   private static long propertyValueKey10;
   private static long propertyValueKeyMask10;
   private static int propertyNameIndex11;
   private static long propertyNameKey11;
   private static long propertyNameKeyMask11;
   private static int propertyValueIndex11;
   private static long propertyValueKey11;
   private static long propertyValueKeyMask11;
   private static int propertyNameIndex12;
   private static long propertyNameKey12;
   private static long propertyNameKeyMask12;
   private static int propertyValueIndex12;
   private static long propertyValueKey12;
   private static long propertyValueKeyMask12;
   /**
    * Length of plainTexts, computed as 28 in the static block; it must equal cipherTextCount,
    * because a() uses one index for both arrays.
    */
   private static int plainTextCount;
   /**
    * Length of cipherTexts; with plainTextCount it bounds every index the string sites can pass, 0
    * to 27.
    */
   private static int cipherTextCount;
   /**
    * Decrypted strings, indexed like cipherTexts; a null slot means a() has not decrypted that
    * entry yet, and a filled slot is returned as is from then on.
    */
   private static String[] plainTexts;
   /**
    * Base64 ciphertexts written once by initCipherTexts() during class initialization and only
    * read afterwards by a().
    */
   private static String[] cipherTexts;
   /**
    * Assigned at the start of initCipherTexts() and used there to derive a DES key.
    */
   private static long cipherKeySeed;

   // Decrypts cipherTexts[index] once with DES and caches it; found by name from d().
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // Combines the caller's key with two constants to get the 64-bit key material; if the result
      // is not the key the entry was encrypted with, doFinal throws or returns different text.
      long keyBits = key ^ 0x35L ^ 0x889adb7130f93162L;
      // Only the first call for an index decrypts; later calls return the cached string without
      // building a cipher, whatever key they pass.
      if (plainTexts[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            // The transformation and the key factory algorithm names are built from byte arrays at
            // runtime; the factory has to accept the DESKeySpec created below.
            cipher = Cipher.getInstance(new String(new byte[]{(byte)68, (byte)69, (byte)83, (byte)47, (byte)67, (byte)66, (byte)67, (byte)47, (byte)80, (byte)75, (byte)67, (byte)83, (byte)53, (byte)80, (byte)97, (byte)100, (byte)100, (byte)105, (byte)110, (byte)103}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte)68, (byte)69, (byte)83}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            // A missing cipher or key factory is turned into an unchecked RuntimeException, so a
            // string site fails without a checked exception to declare.
            throw new RuntimeException(StringDecoderH.decode("\u014a\u0157\u0156\u0119\u0159\u0155\u0150\u0159\u0164\u0153\u0120\u0155\u015b\u0155\u0169\u0125\u048a\u048b\u04b4\u04b2\u04c0\u04af\u049d\u04b6\u04a2", (byte)52, 66));
         }

         // A DES key is 8 bytes, so the 64-bit value is split big-endian; byte 0 is the top byte,
         // taken by a plain >>> 56.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(keyBits >>> 56));
         int i = 1;

         while(i < 8) {
            // Shifting left by i*8 drops the bytes already taken, and >>> 56 keeps the next one;
            // for 0x0102030405060708, i = 1 gives 0x02 and i = 7 gives 0x08.
            keyBytes[i] = (byte)((int)(keyBits << i * 8 >>> 56));
            ++i;
         }

         // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, shared by every entry, so
         // one key and index always decrypt to the same text.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Base64-decodes the stored entry, decrypts it and reads the bytes as UTF-8, then stores
         // the text so later calls skip all of this.
         plainTexts[index] = new String(cipher.doFinal(Base64.getDecoder().decode(cipherTexts[index])), StandardCharsets.UTF_8);
      }

      return plainTexts[index];
   }

   @Override
   protected void applyTimeout(Properties properties, boolean enabled) {
      // Superclass settings go in first; the additions below use putIfAbsent, so any value already
      // set under the same name by the superclass or the caller is kept.
      super.applyTimeout(properties, enabled);
      // With enabled false, only the superclass has a say in the properties.
      if (enabled) {
         // Each call decodes one property name and its value through two separate call sites, with
         // the name evaluated first; this pair reads the name from cipherTexts index 4 and the
         // value from index 5.
         properties.putIfAbsent(stringSite0(propertyNameIndex1, propertyNameKey1 ^ propertyNameKeyMask1), stringSite1(propertyValueIndex1 & propertyValueIndexMask1, propertyValueKey1));
         // Name index 6 and value index 7; from here on, pair n reads indices 2n + 2 and 2n + 3,
         // so pair 1 read 4 and 5.
         properties.putIfAbsent(stringSite2(propertyNameIndex2 & propertyNameIndexMask2, propertyNameKey2), stringSite3(propertyValueIndex2, propertyValueKey2 ^ propertyValueKeyMask2));
         properties.putIfAbsent(stringSite4(propertyNameIndex3, propertyNameKey3 ^ propertyNameKeyMask3), stringSite5(propertyValueIndex3, propertyValueKey3 ^ propertyValueKeyMask3));
         properties.putIfAbsent(stringSite6(propertyNameIndex4, propertyNameKey4 ^ propertyNameKeyMask4), stringSite7(propertyValueIndex4, propertyValueKey4));
         properties.putIfAbsent(stringSite8(propertyNameIndex5, propertyNameKey5 ^ propertyNameKeyMask5), stringSite9(propertyValueIndex5 & propertyValueIndexMask5, propertyValueKey5));
         // This pair passes indices and keys with no mask at all, since neither group has a mask
         // field.
         properties.putIfAbsent(stringSite10(propertyNameIndex6, propertyNameKey6), stringSite11(propertyValueIndex6, propertyValueKey6));
         properties.putIfAbsent(stringSite12(propertyNameIndex7 & propertyNameIndexMask7, propertyNameKey7), stringSite13(propertyValueIndex7 & propertyValueIndexMask7, propertyValueKey7));
         properties.putIfAbsent(stringSite14(propertyNameIndex8, propertyNameKey8 ^ propertyNameKeyMask8), stringSite15(propertyValueIndex8 & propertyValueIndexMask8, propertyValueKey8));
         properties.putIfAbsent(stringSite16(propertyNameIndex9, propertyNameKey9 ^ propertyNameKeyMask9), stringSite17(propertyValueIndex9, propertyValueKey9 ^ propertyValueKeyMask9));
         properties.putIfAbsent(stringSite18(propertyNameIndex10 & propertyNameIndexMask10, propertyNameKey10), stringSite19(propertyValueIndex10, propertyValueKey10 ^ propertyValueKeyMask10));
         properties.putIfAbsent(stringSite20(propertyNameIndex11, propertyNameKey11 ^ propertyNameKeyMask11), stringSite21(propertyValueIndex11, propertyValueKey11 ^ propertyValueKeyMask11));
         // Reads indices 26 and 27, the last slots of the 28-entry arrays, so together with the
         // driver (0) and URL (1 to 3) every slot is used.
         properties.putIfAbsent(stringSite22(propertyNameIndex12, propertyNameKey12 ^ propertyNameKeyMask12), stringSite23(propertyValueIndex12, propertyValueKey12 ^ propertyValueKeyMask12));
      }

   }

   /**
    * Called once from the static block after both arrays exist; a() reads cipherTexts directly, so
    * the slots must be filled before any string site runs.
    */
   private static void initCipherTexts() {
      try {
         // The seed is set here rather than in a field initializer, so it is in place before the
         // key is derived from it.
         cipherKeySeed = -3380736351397699358L;
         var key = cipherKeySeed ^ 0x889adb7130f93162L;
         var cipher = Cipher.getInstance(new String(new byte[]{(byte)68, (byte)69, (byte)83, (byte)47, (byte)67, (byte)66, (byte)67, (byte)47, (byte)80, (byte)75, (byte)67, (byte)83, (byte)53, (byte)80, (byte)97, (byte)100, (byte)100, (byte)105, (byte)110, (byte)103}, StandardCharsets.UTF_8));
         var keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte)68, (byte)69, (byte)83}, StandardCharsets.UTF_8));
         // Same big-endian split of a 64-bit key into 8 DES key bytes as in a().
         var keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));
         int i = 1;

         while(i < 8) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
            ++i;
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // step counts up from 0; the loop returns as soon as step reaches steps.
         int steps = 1;
         int step = 0;

         while(true) {
            if (step >= steps) {
               return;
            }

            switch(step) {
            // Fills all 28 slots, 0 to 27, each from a static method of a helper class given the
            // same byte argument, then returns from the method.
            case 0:
               cipherTexts[0] = Base64Decoder.decode("\u0162\u0199\u01a5\u0182\u017d\u0167\u017b\u017d\u0179\u01a0\u01a5\u01ad\u018a\u01aa\u0191\u018f\u01a5\u0172\u0192\u0187\u0187\u01a6\u0179\u018f\u01a9\u01ac\u0190\u01af\u018f\u018b\u01b6\u018f\u01b8\u01bf\u01c5\u0185\u0193\u01a2\u01bb\u01a6\u01a2\u018b\u01b8\u01bb\u01bb\u01ae\u01d2\u01bf\u0193\u01c0\u01b5\u01aa\u01b2\u01ac\u01d9\u019b\u019b\u01bc\u01b2\u01d4\u01b7\u01d0\u01d3\u01d9", (byte)87, 66);
               cipherTexts[1] = StringDecoder10Helper3.decode("\u015c\u0184\u0183\u0198\u0195\u0161\u0185\u017a\u018a\u017f\u0198\u01a4\u019c\u0184\u01b5\u0193\u0170\u0188\u0195\u0179\u0175\u01a9\u0180\u0181", (byte)87, 66);
               cipherTexts[2] = ChatStringDecoderH.decode("\u0192\u01a1\u0173\u019d\u0166\u017a\u017a\u0198\u0185\u0169\u01a2\u0175", (byte)87, 66);
               cipherTexts[3] = ByteStringDecoderA.decode("\u017a\u0177\u019f\u0176\u0179\u01aa\u01a8\u01a8\u0160\u0188\u0184\u0175", (byte)87, 66);
               cipherTexts[4] = StringDecoderThirteen.unscramble("\u0575\u0578\u0549\u056f\u0550\u0592\u054f\u055e\u056b\u0560\u0552\u056b\u0576\u0585\u0591\u0583\u0564\u0598\u059f\u056f\u0574\u059f\u0566\u0567", (byte)87, 69);
               cipherTexts[5] = ChatStringDecoderB.decipher("\u015c\u019d\u01a9\u0196\u0172\u01a3\u0174\u019d\u017e\u0182\u0180\u0175", (byte)87, 65);
               cipherTexts[6] = StringDecoder22.unscramble("\u058b\u0568\u057a\u0586\u055f\u055d\u0565\u0565\u0568\u0592\u0590\u056b\u0584\u058d\u0564\u0578\u0572\u0590\u0557\u0588\u0575\u0553\u0582\u0590\u056d\u0598\u057d\u0579\u0561\u0580\u057c\u0593", (byte)87, 69);
               cipherTexts[7] = StringTableJ.decode("\u0175\u0175\u0184\u019a\u019b\u017b\u01a7\u0187\u018d\u0186\u0167\u0175", (byte)87, 66);
               cipherTexts[8] = BaseComponentDecoder.reveal("\u058b\u0568\u057a\u0586\u055f\u055d\u0565\u0565\u0568\u0592\u0591\u0594\u0560\u0557\u056c\u0585\u058b\u056f\u0556\u057e\u0574\u05a1\u0573\u0590\u05a1\u056f\u0561\u0580\u0583\u0578\u059c\u0582", (byte)87, 70);
               cipherTexts[9] = MaskStringDecoder.reveal("\u0586\u0584\u056b\u055c\u055b\u0587\u057e\u0549\u0594\u056f\u0576\u055b", (byte)87, 70);
               cipherTexts[10] = StringDecoderE2.unscramble("\u0564\u0586\u056c\u0584\u056b\u0559\u0573\u056b\u058d\u0584\u0553\u056b\u0593\u0592\u0593\u0597\u0598\u0590\u0596\u059d\u0578\u05a0\u0599\u0598\u056f\u0596\u0582\u057b\u0574\u0578\u0582\u059d", (byte)87, 69);
               cipherTexts[11] = ByteStringDecoderB.unscramble("\u0542\u0583\u058f\u057c\u0558\u0589\u055a\u0583\u0564\u0568\u0566\u055b", (byte)87, 69);
               cipherTexts[12] = StringDecoderEHelper.unmask("\u0514\u0515\u04f5\u0527\u04f3\u0512\u0501\u0507\u0524\u0517\u052b\u0512\u04fa\u0541\u04f7\u053b\u0511\u04f6\u052e\u04fd\u0533\u0531\u0513\u0541\u0549\u0538\u052e\u051b\u0526\u0539\u0524\u0521", (byte)87, 68);
               cipherTexts[13] = StringDecoderE2.unmask("\u04e9\u052a\u0536\u0523\u04ff\u0530\u0501\u052a\u050b\u050f\u050d\u0502", (byte)87, 68);
               cipherTexts[14] = ChatStringDecoderB.decipher("\u01a2\u015e\u0199\u017e\u016a\u0164\u01ab\u01aa\u01a2\u018e\u017a\u01a4\u01a3\u016e\u01a3\u0171\u016d\u01ab\u018c\u0189\u0190\u01b5\u0192\u0173\u0174\u01b4\u01be\u01ae\u0174\u017a\u01b0\u0177\u01a7\u01bf\u0194\u019d\u01c9\u01be\u01b5\u01b8\u01a0\u01a4\u018b\u0195", (byte)87, 65);
               cipherTexts[15] = ByteStringDecoderE.decode("\u015c\u019d\u01a9\u0196\u0172\u01a3\u0174\u019d\u017e\u0182\u0180\u0175", (byte)87, 66);
               cipherTexts[16] = StringDecoder22.reveal("\u054c\u0583\u055b\u057e\u0588\u0559\u057d\u057d\u054c\u0591\u058c\u0566\u0596\u0591\u0569\u0564\u0567\u0596\u0576\u059c\u0574\u059a\u058f\u059b\u0576\u0599\u05a7\u0579\u0563\u0585\u05a1\u0575", (byte)87, 70);
               cipherTexts[17] = ChatStringDecoderB.decipher("\u015c\u019d\u01a9\u0196\u0172\u01a3\u0174\u019d\u017e\u0182\u0180\u0175", (byte)87, 65);
               cipherTexts[18] = BaseComponentDecoder.decrypt("\u050e\u04f3\u0530\u04fe\u0505\u0510\u053a\u04f6\u04f6\u0531\u0512\u04fe\u051f\u053f\u0532\u0539\u0539\u0537\u050e\u04fe\u053c\u0549\u0506\u051c\u0508\u052a\u0521\u0524\u054a\u054c\u051b\u0521\u0553\u0527\u0556\u054c\u054b\u0548\u0515\u0510\u0517\u0519\u0539\u0522", (byte)87, 67);
               cipherTexts[19] = StringDecoder4Helper.decrypt("\u04e9\u052a\u0536\u0523\u04ff\u0530\u0501\u052a\u050b\u050f\u050d\u0502", (byte)87, 67);
               cipherTexts[20] = LookupMessages.unmask("\u04ec\u04f0\u04ff\u0514\u0518\u04f1\u051a\u04f9\u0532\u0537\u053d\u0526\u0509\u0535\u0536\u0513\u051b\u0514\u051e\u0541\u0540\u0541\u0534\u051c\u052c\u051a\u054d\u0543\u0543\u0528\u051c\u0553", (byte)87, 68);
               cipherTexts[21] = StringDecoderE3.decode("\u015c\u019d\u01a9\u0196\u0172\u01a3\u0174\u019d\u017e\u0182\u0180\u0175", (byte)87, 66);
               cipherTexts[22] = StringDecoder22.decrypt("\u0507\u04f0\u0529\u0529\u051f\u0517\u052a\u04f6\u050d\u04f5\u052a\u0535\u04f9\u0520\u0539\u051d\u0540\u0540\u0505\u050f\u0513\u0512\u0516\u052b\u0548\u0546\u0515\u051d\u051c\u051f\u051b\u0527", (byte)87, 67);
               cipherTexts[23] = XorStringDecoder.decipher("\u017d\u0166\u0199\u0176\u01a9\u0178\u0198\u01a5\u0179\u01aa\u016b\u0175", (byte)87, 65);
               cipherTexts[24] = ByteStringDecoder.reveal("\u054b\u0587\u0583\u0588\u057e\u0550\u056a\u0588\u056c\u058c\u056f\u0561\u0593\u0586\u0574\u0579\u057b\u0589\u0595\u058d\u055e\u0574\u059d\u0595\u0562\u05a1\u058f\u0570\u0570\u0589\u05a9\u0569", (byte)87, 70);
               cipherTexts[25] = ChatMotd.decipher("\u017d\u0166\u0199\u0176\u01a9\u0178\u0198\u01a5\u0179\u01aa\u016b\u0175", (byte)87, 65);
               cipherTexts[26] = StringDecoderG.unscramble("\u0579\u0545\u0580\u0541\u056e\u055c\u0564\u0568\u0584\u054c\u0577\u0572\u0572\u0595\u0576\u0595\u0555\u057c\u0599\u056c\u055c\u0593\u058f\u0575\u0590\u059b\u056e\u058f\u0567\u05a3\u059f\u0586", (byte)87, 69);
               cipherTexts[27] = StringDecoderG.reveal("\u0542\u0583\u058f\u057c\u0558\u0589\u055a\u0583\u0564\u0568\u0566\u055b", (byte)87, 70);
               return;
            case 1:
               cipherTexts[0] = ByteStringDecoderB.decode("\u0162\u0199\u01a5\u0182\u017d\u0167\u017b\u017d\u0179\u01a0\u01a5\u01ad\u018a\u01aa\u0191\u018f\u01a5\u0172\u0192\u0187\u0187\u01a6\u0179\u018f\u01a9\u01ac\u0190\u01af\u018f\u018b\u01b6\u018f\u01b8\u01bf\u01c5\u0185\u0193\u01a2\u01bb\u01a6\u01a2\u018b\u01b8\u01bb\u01bb\u01ae\u01d2\u01bf\u0193\u01c0\u01b5\u01aa\u01b2\u01ab\u01c7\u01a6\u01c6\u01c0\u0197\u01d7\u01d7\u01ac\u01d7\u01e6", (byte)87, 66);
               cipherTexts[1] = StringTableJ.reveal("\u0542\u056a\u0569\u057e\u057b\u0547\u056b\u0560\u0570\u0565\u0576\u0578\u0566\u0584\u0579\u0565\u0553\u058a\u057d\u0589\u0591\u058f\u0566\u0567", (byte)87, 70);
               cipherTexts[2] = ChatMotd.reveal("\u0582\u0581\u058c\u0568\u058c\u054b\u055e\u056a\u055e\u0562\u0580\u055b", (byte)87, 70);
               cipherTexts[3] = BaseComponentDecoder.unscramble("\u0581\u0544\u057c\u057d\u0581\u057e\u0571\u054b\u0562\u0550\u054d\u055b", (byte)87, 69);
               cipherTexts[4] = ChatStringsC.reveal("\u0575\u0578\u0549\u056f\u0550\u0592\u054f\u055e\u056b\u0560\u0553\u0569\u0565\u0554\u0555\u0583\u0589\u057e\u058c\u0580\u0560\u057b\u0582\u0571\u059f\u0584\u059e\u059d\u0560\u0599\u0592\u0573", (byte)87, 70);
               cipherTexts[5] = Base64Decoder.unmask("\u04ea\u052d\u050b\u0532\u0524\u0526\u04f1\u0538\u0527\u0538\u04f8\u0502", (byte)87, 68);
               cipherTexts[6] = StringDecoderH.unmask("\u0532\u050f\u0521\u052d\u0506\u0504\u050c\u050c\u050f\u0539\u0537\u0512\u052b\u0534\u050b\u051f\u0519\u0537\u04fe\u052f\u051c\u0506\u0507\u0534\u0522\u051f\u053c\u054d\u054c\u0518\u0548\u052b", (byte)87, 68);
               cipherTexts[7] = XorStringDecoder.decrypt("\u04fe\u04f1\u052e\u050c\u04ee\u04f6\u0539\u04fa\u053a\u052e\u04fc\u0502", (byte)87, 67);
               cipherTexts[8] = ByteStringDecoderB.decipher("\u01a5\u0182\u0194\u01a0\u0179\u0177\u017f\u017f\u0182\u01ac\u01ab\u01ae\u017a\u0171\u0186\u019f\u01a5\u0189\u0170\u0198\u018e\u01b9\u0196\u017b\u0198\u0194\u01ac\u01bc\u01b5\u0192\u017b\u01c6\u0198\u01c1\u019b\u01c6\u01c0\u01a3\u019b\u01ce\u0186\u01ca\u01a0\u0195", (byte)87, 65);
               cipherTexts[9] = ChatCommands.decipher("\u01a3\u0175\u017d\u015f\u015c\u018b\u0180\u019c\u016b\u019b\u01aa\u0175", (byte)87, 65);
               cipherTexts[10] = DecoderSeven.decipher("\u017e\u01a0\u0186\u019e\u0185\u0173\u018d\u0185\u01a7\u019e\u016d\u0185\u01ad\u01ac\u01ad\u01b1\u01b2\u01aa\u01b0\u01b7\u0192\u016d\u018a\u0187\u0178\u01b0\u01b5\u0179\u01bc\u01ad\u01b3\u019a", (byte)87, 65);
               cipherTexts[11] = XorStringDecoder.reveal("\u055a\u055c\u0564\u0582\u058a\u0588\u0566\u0593\u0560\u058e\u055e\u055b", (byte)87, 70);
               cipherTexts[12] = ChatMotd.unscramble("\u056d\u056e\u054e\u0580\u054c\u056b\u055a\u0560\u057d\u0570\u0584\u056b\u0553\u059a\u0550\u0594\u056a\u054f\u0587\u0556\u058c\u0580\u0593\u058b\u059f\u0570\u0584\u05a5\u0577\u0571\u059c\u057f", (byte)87, 69);
               cipherTexts[13] = ByteStringDecoderA.decipher("\u018f\u01a1\u0176\u0199\u0187\u0183\u0187\u016d\u01ac\u0167\u0179\u019c\u0183\u0187\u0182\u01ad\u01b2\u0173\u0178\u018a\u01ac\u01b9\u0180\u0181", (byte)87, 65);
               cipherTexts[14] = StringTableJ.reveal("\u0588\u0544\u057f\u0564\u0550\u054a\u0591\u0590\u0588\u0574\u0560\u058a\u0589\u0554\u0589\u0557\u0553\u0591\u0572\u056f\u0576\u059b\u0578\u0559\u055a\u059a\u05a4\u0594\u055a\u0560\u0596\u055d\u05aa\u0599\u058c\u057f\u059d\u0585\u056e\u059e\u056e\u056d\u0596\u057b", (byte)87, 70);
               cipherTexts[15] = ChatCommands.decipher("\u0165\u0173\u01a9\u015f\u017e\u01a3\u016b\u01a7\u016a\u01a6\u01a4\u01b0\u017e\u0186\u0186\u01ac\u0168\u018f\u0187\u0172\u0193\u0193\u0180\u0181", (byte)87, 65);
               cipherTexts[16] = XorStringDecoder.decode("\u0166\u019d\u0175\u0198\u01a2\u0173\u0197\u0197\u0166\u01ab\u01a6\u0180\u01b0\u01ab\u0183\u017e\u0181\u01b0\u0190\u01b6\u018e\u01ac\u018a\u0199\u0189\u01bb\u018c\u0194\u01ae\u019d\u01c0\u01c4\u01c6\u01b2\u017e\u0197\u01a3\u01c2\u0184\u01c3\u0187\u01b7\u01be\u0195", (byte)87, 66);
               cipherTexts[17] = ByteStringDecoder.decipher("\u015d\u01a2\u01a3\u0193\u016a\u0169\u0179\u0165\u01a3\u019a\u019e\u0175", (byte)87, 65);
               cipherTexts[18] = StringDecoder10Helper3.decrypt("\u050e\u04f3\u0530\u04fe\u0505\u0510\u053a\u04f6\u04f6\u0531\u0512\u04fe\u051f\u053f\u0532\u0539\u0539\u0537\u050e\u04fe\u053c\u0549\u0506\u051c\u0508\u052a\u0521\u0524\u054a\u054c\u051b\u0521\u0529\u052c\u0526\u0531\u0538\u0518\u052c\u0535\u0539\u0524\u0557\u0522", (byte)87, 67);
               cipherTexts[19] = StringDecoderThirteen.reveal("\u055f\u0564\u056a\u057d\u054b\u0566\u0573\u057c\u0567\u0562\u056f\u0560\u0582\u0557\u0595\u054d\u058f\u056b\u058f\u057b\u058b\u0579\u0566\u0567", (byte)87, 70);
               cipherTexts[20] = MaskStringDecoder.unscramble("\u0545\u0549\u0558\u056d\u0571\u054a\u0573\u0552\u058b\u0590\u0596\u057f\u0562\u058e\u058f\u056c\u0574\u056d\u0577\u059a\u0599\u0597\u0582\u05a3\u058c\u059a\u057b\u05a0\u05a2\u0563\u0592\u0574", (byte)87, 69);
               cipherTexts[21] = ChatStringsC.decode("\u01a6\u01a8\u0198\u0189\u0167\u017e\u01a5\u01aa\u01a9\u01b0\u0190\u0175", (byte)87, 66);
               cipherTexts[22] = StringDecoderH.reveal("\u0560\u0549\u0582\u0582\u0578\u0570\u0583\u054f\u0566\u054e\u0583\u058e\u0552\u0579\u0592\u0576\u0599\u0599\u055e\u0568\u056c\u056b\u0575\u05a4\u055b\u058e\u059c\u05a7\u0563\u0564\u0579\u0565", (byte)87, 70);
               cipherTexts[23] = MaskStringDecoder.reveal("\u0574\u0565\u0548\u0565\u0548\u056f\u054b\u055c\u057f\u058d\u0554\u0586\u0563\u0564\u0599\u058e\u0592\u057a\u058f\u0551\u0590\u058f\u0566\u0567", (byte)87, 70);
               cipherTexts[24] = ChatCommands.unscramble("\u054b\u0587\u0583\u0588\u057e\u0550\u056a\u0588\u056c\u058c\u056f\u0561\u0593\u0586\u0574\u0579\u057b\u0589\u0595\u058d\u055e\u0575\u0573\u0555\u057a\u055e\u059d\u0580\u0587\u0584\u0563\u05a3\u0569\u056d\u0567\u05ac\u058a\u0583\u058b\u05b0\u0566\u058b\u0582\u057b", (byte)87, 69);
               cipherTexts[25] = ChatMotd.unmask("\u051e\u0503\u0522\u0516\u050b\u052f\u050c\u052b\u04f5\u0531\u050e\u053e\u053d\u0533\u0509\u0531\u053b\u0517\u0512\u051c\u0547\u0536\u050d\u050e", (byte)87, 68);
               cipherTexts[26] = ByteStringDecoderE.decode("\u0193\u015f\u019a\u015b\u0188\u0176\u017e\u0182\u019e\u0166\u0191\u018c\u018c\u01af\u0190\u01af\u016f\u0196\u01b3\u0186\u0176\u01ad\u0174\u01bd\u0176\u0190\u01c1\u0177\u01c2\u0193\u0184\u0195", (byte)87, 66);
               cipherTexts[27] = StringDecoder4Helper.unscramble("\u0575\u058c\u055e\u0549\u056f\u0547\u058e\u0545\u0546\u0570\u0595\u0563\u058b\u0555\u058f\u0584\u0577\u0593\u0593\u0568\u0598\u059f\u0566\u0567", (byte)87, 69);
               break;
            case 2:
               cipherTexts[0] = ChatStringDecoderH.unmask("\u04fc\u0505\u0508\u050a\u0528\u0502\u04f5\u0512\u0535\u0514\u0519\u053a\u051f\u0529\u0530\u0521\u0530\u04fe\u04fc\u0512\u051b\u0520\u050d\u050e", (byte)87, 68);
               break;
            case 4:
               cipherTexts[0] = ByteStringDecoderE.unscramble("\u055a\u056d\u055d\u0541\u0564\u054c\u0569\u058e\u0546\u0553\u0591\u0589\u056d\u058f\u0586\u0573\u0554\u058f\u058f\u0594\u0599\u0579\u0566\u0567", (byte)87, 69);
            }

            ++step;
         }
      } catch (Throwable thrown) {
         // Passes any failure out unchanged; a non-Error thrown from the static block makes class
         // initialization fail with ExceptionInInitializerError.
         throw rethrow(thrown);
      }
   }

   /**
    * Private, so callers go through the factories, which pick the mode and the configurer; the
    * database type is always REMOTE.
    */
   private HikariSqlConnector(PluginWrapper<?> plugin, ChatEndpoint endpoint, Consumer<HikariConfig> configurer, ChatMode mode) {
      super(DatabaseType.REMOTE, plugin, endpoint, configurer, mode);
   }

   @Override
   protected String getDriverClassName() {
      // Reads cipherTexts index 0 through stringSite24, which links call-site cell 25.
      return stringSite24(driverClassIndex, driverClassKey);
   }

   // Bootstrap method for the string call sites.
   private static Object d(MethodHandles.Lookup lookup, String name, MethodType type) {
      // Resolves a static method of this class from a name and descriptor built at runtime, then
      // asType(type) adapts it to the (int, long) -> String shape each site needs; name is used
      // only in the error message below.
      try {
         return new MutableCallSite(
            lookup.findStatic(
                  HikariSqlConnector.class, new String(new byte[]{(byte)97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ChatStringsC.unscramble("\u0528\u054a\u054c\u052c\u0550\u056f\u0567\u057d\u0569\u0538\u0576\u056c\u057a\u0574\u053d\u0562\u0584\u0583\u057b\u0581\u057b\u0550", (byte)68, 69), HikariSqlConnector.class.getClassLoader())
               )
               .asType(type)
         );
      } catch (Exception e) {
         // Any lookup or adaptation failure, including WrongMethodTypeException from asType,
         // becomes a RuntimeException naming the site and its type; CallSiteCache.site() then
         // wraps it in BootstrapMethodError.
         throw new RuntimeException(
            StringDecoderE3.unscramble("\u0563\u0570\u056f\u0532\u0572\u056e\u0569\u0572\u057d\u056c\u0539\u056e\u0574\u056e\u0582\u053e\u08a3\u08a4\u08cd\u08cb\u08d9\u08c8\u08b6\u08cf\u08bb\u0553", (byte)68, 69)
               + name
               + StringDecoder22.reveal("\u053a", (byte)68, 70)
               + type.toString(),
            e
         );
      }
   }

   @Override
   protected String getJdbcUrl(ChatEndpoint endpoint) {
      // Joins prefix, endpoint.getName(), first separator, endpoint.getPort(), second separator
      // and endpoint.getHost() in that order; the three fixed pieces come from cipherTexts indices
      // 1, 2 and 3.
      return stringSite25(urlPrefixIndex, urlPrefixKey ^ urlPrefixKeyMask)
         + endpoint.getName()
         + stringSite26(urlFirstSeparatorIndex, urlFirstSeparatorKey ^ urlFirstSeparatorKeyMask)
         + endpoint.getPort()
         + stringSite27(urlSecondSeparatorIndex & urlSecondSeparatorIndexMask, urlSecondSeparatorKey)
         + endpoint.getHost();
   }

   /**
    * BARE mode with no configurer.
    */
   public static HikariSqlConnector createBare(PluginWrapper<?> plugin, ChatEndpoint endpoint) {
      return new HikariSqlConnector(plugin, endpoint, null, ChatMode.BARE);
   }

   /**
    * Delegates with a null configurer, so the result is DEFAULT mode exactly as
    * createWithConsumer(plugin, endpoint, null) would give.
    */
   public static HikariSqlConnector create(PluginWrapper<?> plugin, ChatEndpoint endpoint) {
      return createWithConsumer(plugin, endpoint, null);
   }

   /**
    * The configurer goes to the superclass constructor as given, null included.
    */
   public static HikariSqlConnector createWithConsumer(PluginWrapper<?> plugin, ChatEndpoint endpoint, Consumer<HikariConfig> configurer) {
      return new HikariSqlConnector(plugin, endpoint, configurer, ChatMode.DEFAULT);
   }

   @Override
   protected void configure(HikariConfig config, ChatEndpoint endpoint) {
      // Each configure() call goes through the string sites again, but after the first call both
      // the linked site and the plainTexts entry are cached.
      config.setDriverClassName(this.getDriverClassName());
      config.setJdbcUrl(this.getJdbcUrl(endpoint));
      // Username and password come straight from the endpoint's getToken() and getFormat().
      config.setUsername(endpoint.getToken());
      config.setPassword(endpoint.getFormat());
   }

   /**
    * Generic unchecked rethrow: T is inferred as RuntimeException at the call, so any Throwable
    * leaves without a throws clause, and the return type lets callers write throw rethrow(x) to
    * end the path.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static String stringSite0(int index, long key) {
      // Cell 0 holds this site; the first caller links it, and every later caller reuses the
      // stored CallSite or rethrows the stored LinkageError.
      CallSiteCache linked = CallSiteCache.cells.get(0);
      if (linked == null) {
         try {
            // site() calls d() through bootstrapHandle() with the lookup, this site's name and the
            // (int, long) -> String type; keep() stores the result, and if two threads link at
            // once, both continue with whichever stored first.
            linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
         } catch (LinkageError error) {
            // BootstrapMethodError is a LinkageError, so failures from site() are cached too;
            // linking is tried once and the same error is rethrown on every later call.
            linked = CallSiteCache.keep(0, null, error);
         }
      }

      try {
         // invokeExact requires the call's type to match the target exactly; the (int, long)
         // arguments and the String cast give (int, long) -> String, the type site() checked.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         // Whatever a() throws, including its checked crypto exceptions, reaches the caller
         // without wrapping.
         throw CallSiteCache.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 1 caches the handle to d(); all string sites share it, which is why their cells skip
      // index 1.
      CallSiteCache linked = CallSiteCache.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
               1, MethodHandles.lookup().findStatic(HikariSqlConnector.class, "d", bootstrapType()), null
            );
         } catch (ReflectiveOperationException error) {
            // failure() turns the reflective exception into the matching LinkageError, so it can
            // be cached and rethrown like any other linkage failure.
            linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(1, null, error);
         }
      }

      // Throws the cached error if the lookup failed; otherwise returns the handle to d().
      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      // Must match d()'s signature (Lookup, String, MethodType) -> Object, or findStatic throws
      // NoSuchMethodException.
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType stringSiteType() {
      // The type every string site is linked with; site() rejects a CallSite whose target type
      // differs.
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String stringSite1(int index, long key) {
      // From here on, the cell is one above the method number, because cell 1 belongs to
      // bootstrapHandle(): stringSite1 uses cell 2, and stringSite27 uses cell 28.
      CallSiteCache linked = CallSiteCache.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite2(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite3(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite4(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite5(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite6(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite7(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite8(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite9(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite10(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite11(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(12);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite12(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(13);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea4", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(13, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite13(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(14);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea7", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(14, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite14(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(15);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eaa", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(15, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite15(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(16);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ead", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(16, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite16(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(17);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb0", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(17, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite17(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(18);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb3", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(18, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite18(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(19);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(19, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb6", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(19, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite19(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(20);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(20, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb9", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(20, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite20(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(21);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(21, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebc", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(21, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite21(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(22);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(22, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebf", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(22, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite22(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(23);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(23, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec2", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(23, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String stringSite23(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(24);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(24, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec5", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(24, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Passes the same name as stringSite0 but keeps its own cell 25, so it links a separate
    * MutableCallSite; the shared name does not matter, as d() uses it only in its error message.
    */
   private static String stringSite24(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(25);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(25, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(25, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Cell 26; getJdbcUrl() uses this site for the URL prefix.
    */
   private static String stringSite25(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(26);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(26, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(26, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Cell 27; decodes the first URL separator.
    */
   private static String stringSite26(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(27);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(27, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(27, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Cell 28, the last of the 29 cells.
    */
   private static String stringSite27(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(28);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(28, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(28, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   static {
      // Long.reverse flips the bit order of the literal; the reversed value is the key later
      // passed on to a().
      driverClassKey = Long.reverse(-1511786832169490293L);
      // The sign bit reversed becomes bit 0, so the index is 1.
      urlPrefixIndex = Integer.reverse(Integer.MIN_VALUE);
      urlPrefixKey = Long.reverse(5117511819319879819L);
      urlPrefixKeyMask = Long.reverse(-6052837899185946624L);
      // 1 << 30 reversed is 1 << 1, index 2.
      urlFirstSeparatorIndex = Integer.reverse(1073741824);
      urlFirstSeparatorKey = Long.reverse(5117511819319879819L);
      urlFirstSeparatorKeyMask = Long.reverse(-6052837899185946624L);
      // 0xC0000000 has bits 31 and 30 set; reversed, they become bits 0 and 1, index 3.
      urlSecondSeparatorIndex = Integer.reverse(-1073741824);
      // Java takes int shift counts mod 32, so this is a rotation of -1, which stays -1 for any
      // count and keeps every bit under &.
      urlSecondSeparatorIndexMask = -1 >>> 164 | -1 << ~164 + 1;
      urlSecondSeparatorKey = Long.reverse(-1511786832169490293L);
      // 1 << 29 shifted right by 59 mod 32 = 27 gives 4; the left shift by -59 mod 32 = 5 pushes
      // the bit out, and & ~0 changes nothing.
      propertyNameIndex1 = (536870912 >>> 59 | 536870912 << ~59 + 1) & ~0;
      propertyNameKey1 = Long.reverse(5117511819319879819L);
      propertyNameKeyMask1 = Long.reverse(-6052837899185946624L);
      // 65 mod 32 is 1 and -65 mod 32 is 31, so 10 >>> 1 = 5 and 10 << 31 = 0, giving index 5.
      propertyValueIndex1 = 10 >>> 65 | 10 << -65;
      // Integer.reverse(-1) is -1, a mask that keeps every bit of the index.
      propertyValueIndexMask1 = Integer.reverse(-1);
      propertyValueKey1 = Long.reverse(-1511786832169490293L);
      // 0x60000000 reversed moves bits 30 and 29 to 1 and 2, giving 6.
      propertyNameIndex2 = Integer.reverse(1610612736);
      propertyNameIndexMask2 = (-1 >>> 193 | -1 << ~193 + 1) & ~0;
      propertyNameKey2 = Long.reverse(-1511786832169490293L);
      // 0x1C000000 rotated right by 186 mod 32 = 26 moves bits 26 to 28 down to 0 to 2, giving 7.
      propertyValueIndex2 = 469762048 >>> 186 | 469762048 << ~186 + 1;
      propertyValueKey2 = Long.reverse(5117511819319879819L);
      propertyValueKeyMask2 = Long.reverse(-6052837899185946624L);
      propertyNameIndex3 = Integer.reverse(268435456);
      propertyNameKey3 = Long.reverse(5117511819319879819L);
      propertyNameKeyMask3 = Long.reverse(-6052837899185946624L);
      propertyValueIndex3 = 603979776 >>> 218 | 603979776 << ~218 + 1;
      propertyValueKey3 = Long.reverse(5117511819319879819L);
      propertyValueKeyMask3 = Long.reverse(-6052837899185946624L);
      propertyNameIndex4 = Integer.reverse(1342177280);
      propertyNameKey4 = Long.reverse(5117511819319879819L);
      propertyNameKeyMask4 = Long.reverse(-6052837899185946624L);
      propertyValueIndex4 = Integer.reverse(-805306368);
      propertyValueKey4 = Long.reverse(-1511786832169490293L);
      propertyNameIndex5 = 50331648 >>> 118 | 50331648 << ~118 + 1;
      propertyNameKey5 = Long.reverse(5117511819319879819L);
      propertyNameKeyMask5 = Long.reverse(-6052837899185946624L);
      propertyValueIndex5 = 851968 >>> 144 | 851968 << ~144 + 1;
      propertyValueIndexMask5 = -1 >>> 124 | -1 << ~124 + 1;
      propertyValueKey5 = Long.reverse(-1511786832169490293L);
      propertyNameIndex6 = (469762048 >>> 89 | 469762048 << -89) & ~0;
      propertyNameKey6 = Long.reverse(-1511786832169490293L);
      propertyValueIndex6 = (2013265920 >>> 91 | 2013265920 << ~91 + 1) & ~0;
      propertyValueKey6 = Long.reverse(-1511786832169490293L);
      propertyNameIndex7 = Integer.reverse(134217728);
      propertyNameIndexMask7 = (-1 >>> 213 | -1 << -213) & ~0;
      propertyNameKey7 = Long.reverse(-1511786832169490293L);
      propertyValueIndex7 = Integer.reverse(-2013265920);
      propertyValueIndexMask7 = Integer.reverse(-1);
      propertyValueKey7 = Long.reverse(-1511786832169490293L);
      propertyNameIndex8 = 9437184 >>> 51 | 9437184 << ~51 + 1;
      propertyNameKey8 = Long.reverse(5117511819319879819L);
      propertyNameKeyMask8 = Long.reverse(-6052837899185946624L);
      propertyValueIndex8 = 2490368 >>> 113 | 2490368 << ~113 + 1;
      propertyValueIndexMask8 = Integer.reverse(-1);
      propertyValueKey8 = Long.reverse(-1511786832169490293L);
      propertyNameIndex9 = Integer.reverse(671088640);
      propertyNameKey9 = Long.reverse(5117511819319879819L);
      propertyNameKeyMask9 = Long.reverse(-6052837899185946624L);
      propertyValueIndex9 = Integer.reverse(-1476395008);
      propertyValueKey9 = Long.reverse(5117511819319879819L);
      propertyValueKeyMask9 = Long.reverse(-6052837899185946624L);
      propertyNameIndex10 = Integer.reverse(1744830464);
      propertyNameIndexMask10 = -1 >>> 60 | -1 << -60;
      propertyNameKey10 = Long.reverse(-1511786832169490293L);
      propertyValueIndex10 = Integer.reverse(-402653184);
      propertyValueKey10 = Long.reverse(5117511819319879819L);
      propertyValueKeyMask10 = Long.reverse(-6052837899185946624L);
      propertyNameIndex11 = (49152 >>> 11 | 49152 << ~11 + 1) & ~0;
      propertyNameKey11 = Long.reverse(5117511819319879819L);
      propertyNameKeyMask11 = Long.reverse(-6052837899185946624L);
      propertyValueIndex11 = Integer.reverse(-1744830464);
      propertyValueKey11 = Long.reverse(5117511819319879819L);
      propertyValueKeyMask11 = Long.reverse(-6052837899185946624L);
      // 0x58000000 reversed gives bits 1, 3 and 4, that is 2 + 8 + 16 = 26.
      propertyNameIndex12 = Integer.reverse(1476395008);
      propertyNameKey12 = Long.reverse(5117511819319879819L);
      propertyNameKeyMask12 = Long.reverse(-6052837899185946624L);
      // 0x6C000000 rotated right by 26 gives bits 0, 1, 3 and 4, that is 27, the last slot.
      propertyValueIndex12 = (1811939328 >>> 58 | 1811939328 << ~58 + 1) & ~0;
      propertyValueKey12 = Long.reverse(5117511819319879819L);
      propertyValueKeyMask12 = Long.reverse(-6052837899185946624L);
      // A rotation by 224 is a rotation by 224 mod 32 = 0, so the count stays 28.
      plainTextCount = (28 >>> 224 | 28 << ~224 + 1) & ~0;
      // 939524096 is 0x38000000, bits 27 to 29; reversed they become bits 2 to 4, which is 0x1C =
      // 28, matching plainTextCount.
      cipherTextCount = Integer.reverse(939524096);
      // Both arrays must exist before initCipherTexts() writes cipherTexts and before any site
      // runs a().
      plainTexts = new String[plainTextCount];
      cipherTexts = new String[cipherTextCount];
      // Runs last in the block, after both arrays are allocated, since it writes straight into
      // cipherTexts.
      initCipherTexts();
   }

   // Lazily linked call site targets, one cell per site.
   private static final class CallSiteCache {
      /**
       * 29 cells: cell 1 for the handle to d() and cells 0 and 2 to 28 for the 28 string sites;
       * compareAndSet from null means each cell is written at most once.
       */
      static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(29);
      /**
       * The linked object, a CallSite for string sites or a MethodHandle for cell 1; every shown
       * call passes null here whenever error is set.
       */
      final Object value;
      /**
       * Linking failure remembered for this cell; get() throws it instead of returning value.
       */
      final LinkageError error;

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteCache keep(int cell, Object value, LinkageError error) {
         // compareAndSet from null lets the first stored entry win; a thread that loses the race
         // drops its own entry and returns the winner's, so every caller sees one result per cell.
         cells.compareAndSet(cell, null, new CallSiteCache(value, error));
         return cells.get(cell);
      }

      Object get() {
         // Throws the cached error object itself on each call, so repeated calls report the same
         // instance and stack trace.
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * arguments are (lookup, name, type) as passed by the string sites; the bootstrap result
       * must be a CallSite whose target type equals arguments[2], or ClassCastException or
       * WrongMethodTypeException is raised.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }

            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }

            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Rejects a bootstrap that takes fewer than two parameters or does not take a Lookup first,
       * then passes its result through an identity handle for the class in arguments[2], which
       * casts the value to that class.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }

            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * If the reflective exception already wraps a LinkageError, that cause is returned as is.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }

         // IncompatibleClassChangeError is the fallback; the checks below replace it with a more
         // specific error for access, method or field failures.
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

         // The cause is the reflective exception's own cause when it has one, otherwise the
         // exception itself, so the stack trace leads back to the failed lookup.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as rethrow(); each string site uses it to pass its target's
       * exceptions on unchanged.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
