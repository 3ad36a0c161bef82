/*
 * Decrypts a small table of encoded strings while the class initializes, then uses them to probe
 * which classes and methods are present and records the answers as static boolean flags. The
 * static initializer sizes the two string arrays, fills encodedStrings through initEncodedStrings,
 * and only then calls decodeSite0 to decodeSite7. Each of those lazily links a MutableCallSite
 * through the bootstrap method c, whose target a(int, long) turns its long into an 8-byte DES key,
 * decrypts the Base64 text at that index and caches the result in decodedStrings. CallSiteCache
 * keeps the linked handles, or the linkage error, in nine atomic cells, so each link is attempted
 * once. The order matters: a decodeSite call made before the arrays exist or before encodedStrings
 * is filled fails.
 */
package com.prisarel.chat;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class StringDecryptor2 {
   /**
    * Ciphertext slots read by a(); filled once by initEncodedStrings, index for index with
    * decodedStrings.
    */
   private static String[] encodedStrings;
   /**
    * Plaintext cache; a null entry means that index has not been decrypted yet.
    */
   private static String[] decodedStrings;
   /**
    * Only assigned in initEncodedStrings, just before it is mixed into that method's key.
    */
   private static long longDesSeed;
   /**
    * Rotating 8 by 64 bits is a rotation by 0 (shift distances are taken mod 32), so this is 8,
    * the same length as encodedStrings.
    */
   private static int stringTableSize = (8 >>> 64 | 8 << ~64 + 1) & ~0;
   private static long longKeyD = Long.reverse(6443339850990800321L);
   private static long longKeyE = Long.reverse(7493989779944505344L);
   /**
    * This rotates 65536 right by 13 (77 mod 32), giving 8. The left shift by 19 pushes the bit
    * out, so it adds nothing.
    */
   private static int encodedCount = 65536 >>> 77 | 65536 << -77;
   /**
    * This field and the int fields below are rotations or bit reversals of constants that the
    * static block uses as indices, array sizes or flag bits. For example, intSlotJ rotates
    * 134217728 (2^27) right by 26, which gives 2, and intSlotU reverses bits 31 and 29 into bits 0
    * and 2, which gives 5.
    */
   private static int emptyIndexC2 = 0 >>> 252 | 0 << -252;
   private static int classArgCountF = (0 >>> 219 | 0 << ~219 + 1) & ~0;
   private static int intSlotG = Integer.reverse(Integer.MIN_VALUE);
   private static long longKeyH = Long.reverse(3561036089473682881L);
   private static int intSlotI = Integer.reverse(0);
   private static int intSlotJ = 134217728 >>> 250 | 134217728 << -250;
   private static int intMaskK2 = (-1 >>> 18 | -1 << ~18 + 1) & ~0;
   private static long longKeyL = Long.reverse(3561036089473682881L);
   private static int intSeedM = Integer.reverse(0);
   private static int intSlotN2 = (50331648 >>> 120 | 50331648 << ~120 + 1) & ~0;
   private static long longKeyO = Long.reverse(6443339850990800321L);
   private static long longKeyP = Long.reverse(7493989779944505344L);
   private static int intSlotQ = Integer.reverse(0);
   private static int intSlotR = Integer.reverse(536870912);
   private static long longKeyS = Long.reverse(3561036089473682881L);
   private static int intSlotT = Integer.reverse(0);
   private static int intSlotU = Integer.reverse(-1610612736);
   private static long longKeyV = Long.reverse(3561036089473682881L);
   private static int intSlotW = Integer.reverse(0);
   private static int intSlotX = 33554432 >>> 121 | 33554432 << -121;
   private static int intFlagY = Integer.reverse(0);
   private static int intFlagZ = Integer.reverse(Integer.MIN_VALUE);
   private static int intSlotAa = Integer.reverse(0);
   private static int intSlotAb = (3072 >>> 137 | 3072 << -137) & ~0;
   private static long longKeyAc = Long.reverse(6443339850990800321L);
   private static long longKeyAd = Long.reverse(7493989779944505344L);
   private static int intSlotAe = 0 >>> 12 | 0 << -12;
   private static int intSlotAf = 114688 >>> 14 | 114688 << ~14 + 1;
   private static long longKeyAg = Long.reverse(6443339850990800321L);
   private static long longKeyAh = Long.reverse(7493989779944505344L);
   private static int intSlotAi = Integer.reverse(0);
   private static int intFlagAj = Integer.reverse(Integer.MIN_VALUE);
   private static int intFlagAk = Integer.reverse(0);
   private static int intFlagAl = 4 >>> 194 | 4 << -194;
   private static int intFlagAm = Integer.reverse(0);
   private static int intFlagAn = (8388608 >>> 23 | 8388608 << -23) & ~0;
   private static int intFlagAo = 0 >>> 18 | 0 << -18;
   /**
    * Results of the class lookups in the static block; any of them may be null, and every later
    * check tests for that before using it.
    */
   private static final Class<?> baseClassK;
   private static final Class<?> loaderClassN;
   private static final Class<?> itemClassM2;
   private static final Class<?> playerClassL2;
   private static final Class<?> optionalClassO2;
   /**
    * Computed once in the static block from the lookups above; each flag's reason is given where
    * it is assigned.
    */
   static final boolean hasOptionalClassS;
   static final boolean hasFallbackT;
   static final boolean hasDecodedMarker;
   static final boolean isEntityV;
   static final boolean isPlayerTypeW;
   static final boolean isItemStackX;

   /**
    * Runs once from the static block and fills encodedStrings[0..7]. A failure anywhere here
    * escapes through rethrow, so class initialization fails with it.
    */
   private static void initEncodedStrings() {
      try {
         longDesSeed = -8956755228134549862L;
         // The constant XORed here is the same one a() mixes into its own key material.
         long keyMaterial = longDesSeed ^ 0x5d2315175ad18bc9L;
         // The transformation name is assembled from a byte array; this cipher is set up but the
         // slot values below come from the helper calls, not from it.
         Cipher cipher = Cipher.getInstance(new String(new byte[]{68, (byte) (19 + 50), (byte) (5 + 78),
               (byte) (4 + 43), (byte) (26 + 41), (byte) (62 + 4), (byte) (54 + 13), (byte) (30 + 17),
               (byte) (46 + 34), (byte) (33 + 42), (byte) (19 + 48), (byte) (61 + 22), (byte) (24 + 29),
               (byte) (42 + 38), (byte) (17 + 80), (byte) (59 + 41), (byte) (16 + 84), (byte) (91 + 14), 110,
               (byte) (42 + 61)}, StandardCharsets.UTF_8));
         SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (42 + 41)}, StandardCharsets.UTF_8));
         // Key bytes are packed big-endian from keyMaterial: byte 0 is the top 8 bits and byte 7
         // the lowest.
         byte[] desKey = new byte[8];
         desKey[0] = (byte)((int)(keyMaterial >>> 56));
         int i = 1;

         while(true) {
            if (i >= 8) {
               // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, the same IV a() uses.
               cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(desKey)), new IvParameterSpec(new byte[8]));
               // -215 has its sign bit set, and 223 mod 32 is 31, so the shift leaves 1. The for
               // loop therefore runs only with j = 0.
               i = -215 >>> 223;

               // With i = 1, only case 0 executes. It assigns all eight slots, which matches the
               // indices 0 to 7 that the static block passes to the decode sites.
               for(int j = 0; j < i; ++j) {
                  switch (j) {
                     case 0:
                        // Each helper gets a masked literal, a byte and an int, and returns the
                        // text that a() will later Base64-decode and decrypt for that slot.
                        encodedStrings[0] = ActionStrings.reveal("\u0565\u0583\u055d\u0585\u054e\u0598\u0591\u0582\u0599\u0590\u0569\u0558\u055f\u05a1\u0580\u058b\u058e\u055d\u057b\u056f\u059c\u059f\u05a4\u058b\u05a1\u0599\u05aa\u059f\u058c\u0598\u0588\u05aa\u058a\u0592\u05ac\u059f\u05b6\u05aa\u0574\u0590\u05b1\u05a7\u05b2\u058d\u0596\u05ba\u05a2\u058f\u057e\u05bd\u057e\u05af\u0579\u05c6\u058d\u058e", (byte)94, 69);
                        encodedStrings[1] = DescriptorDecoder.restore("\u0565\u0583\u055d\u0585\u054e\u0598\u0591\u0582\u0599\u0590\u0569\u0558\u055f\u05a1\u0580\u058b\u058e\u055d\u057b\u056f\u059c\u0598\u057c\u05a4\u0583\u0586\u05ae\u057b\u058e\u0598\u0580\u05b3\u05ae\u0580\u05af\u0594\u05ac\u0580\u059a\u058e\u0576\u0575\u056f\u059f\u05bd\u05b4\u059c\u05ab\u05af\u05ae\u05b6\u05b3\u05b4\u05a0\u058d\u058e", (byte)94, 70);
                        encodedStrings[2] = StringDecoderM.reveal("\u0565\u0583\u055d\u0585\u054e\u0598\u0591\u0582\u0599\u0590\u0569\u0558\u055f\u05a1\u0580\u058b\u058e\u055d\u057b\u056f\u059c\u059f\u05a4\u058b\u05a1\u0599\u05aa\u059f\u058c\u0598\u0588\u05aa\u058d\u0589\u05b5\u05a5\u0569\u0588\u05a1\u0592\u05af\u05ad\u0574\u0589\u057d\u058d\u058d\u0582\u0594\u057b\u05b2\u0583\u0579\u0587\u05ca\u05a3\u0596\u05a9\u05c5\u05a1\u05cb\u058b\u05d0\u05be", (byte)94, 69);
                        encodedStrings[3] = StringDecoderM.unmask("\u051a\u0538\u0512\u053a\u0503\u054d\u0546\u0537\u054e\u0545\u051e\u050d\u0514\u0556\u0535\u0540\u0543\u0512\u0530\u0524\u0551\u0554\u0559\u0540\u0556\u054e\u055f\u0554\u0541\u054d\u053d\u055f\u053c\u0523\u0538\u055c\u056b\u0545\u054b\u055c\u052a\u053d\u053f\u0549\u055c\u053f\u0545\u0532\u0548\u0550\u0534\u0547\u0532\u0567\u0578\u055c\u056f\u055b\u0554\u057e\u0542\u053f\u0570\u0555", (byte)94, 68);
                        encodedStrings[4] = StringDecoderH.reveal("\u0581\u056c\u0551\u056d\u0572\u056d\u0589\u056e\u058f\u0577\u0578\u0559\u057a\u0593\u0573\u0598\u056b\u059e\u055c\u055d\u0584\u05a1\u059b\u05a5\u05a7\u0594\u056c\u057a\u05a6\u056a\u059f\u0570\u0582\u056a\u056c\u05ae\u0594\u0594\u058c\u056c\u058d\u05b6\u05af\u05a9\u059e\u05b9\u05b0\u058b\u05b3\u059f\u059b\u05b6\u05b4\u0590\u058d\u058e", (byte)94, 69);
                        encodedStrings[5] = DescriptorDecoder.decrypt("\u01b0\u0172\u019f\u01ad\u0186\u01ad\u0195\u019b\u01a5\u0176\u01ac\u0183", (byte)94, 66);
                        encodedStrings[6] = ExceptionMessages2.decrypt("\u0186\u01a4\u017e\u01a6\u016f\u01b9\u01b2\u01a3\u01ba\u01b1\u018a\u0179\u0180\u01c2\u01a1\u01ac\u01af\u017e\u019c\u0190\u01bd\u01c0\u01c5\u01ac\u01c2\u01ba\u01cb\u01c0\u01ad\u01b9\u01a9\u01cb\u01be\u01ab\u01af\u01c8\u01c8\u01a9\u01bb\u01b2\u01db\u01d3\u01bf\u019d\u01c9\u01d4\u01cf\u01cd\u01dc\u01cf\u01e5\u01d5\u01a1\u01c6\u01d9\u01e1\u01cd\u01e1\u01be\u01a9\u01ad\u01aa\u01c5\u01ef\u01ac\u01c9\u01cb\u01d1\u01e5\u01cb\u01cb\u01f2\u01c7\u01ba\u01d2\u01c3", (byte)94, 66);
                        encodedStrings[7] = ChatStrings.reveal("\u0563\u0582\u056f\u0583\u058c\u0573\u0564\u056c\u0573\u055c\u0587\u0562", (byte)94, 69);
                        break;
                     case 1:
                        encodedStrings[0] = LiteralDecoder.decode("\u0186\u01a4\u017e\u01a6\u016f\u01b9\u01b2\u01a3\u01ba\u01b1\u018a\u0179\u0180\u01c2\u01a1\u01ac\u01af\u017e\u019c\u0190\u01bd\u01c0\u01c5\u01ac\u01c2\u01ba\u01cb\u01c0\u01ad\u01b9\u01a9\u01cb\u01ab\u01b3\u01cd\u01c0\u01d7\u01cb\u0195\u01b1\u01d2\u01c8\u01d0\u01b7\u01bf\u01b8\u01a1\u01bc\u01df\u01c2\u01ae\u01d6\u01d5\u01e7\u01ae\u01af", (byte)94, 65);
                        encodedStrings[1] = ChannelStrings.unmask("\u051a\u0538\u0512\u053a\u0503\u054d\u0546\u0537\u054e\u0545\u051e\u050d\u0514\u0556\u0535\u0540\u0543\u0512\u0530\u0524\u0551\u054d\u0531\u0559\u0538\u053b\u0563\u0530\u0543\u054d\u0535\u0568\u0563\u0535\u0564\u0549\u0561\u0535\u054f\u0543\u052b\u052a\u0531\u056c\u054d\u054b\u056d\u0575\u054d\u0561\u056f\u055b\u0554\u0558\u0571\u057e\u0580\u0573\u0542\u0556\u0584\u057a\u055b\u0562", (byte)94, 68);
                        encodedStrings[2] = StringDecoder22.restore("\u0565\u0583\u055d\u0585\u054e\u0598\u0591\u0582\u0599\u0590\u0569\u0558\u055f\u05a1\u0580\u058b\u058e\u055d\u057b\u056f\u059c\u059f\u05a4\u058b\u05a1\u0599\u05aa\u059f\u058c\u0598\u0588\u05aa\u058d\u0589\u05b5\u05a5\u0569\u0588\u05a1\u0592\u05af\u05ad\u0574\u0589\u057d\u058d\u058d\u0582\u0594\u057b\u05b2\u0583\u0579\u0584\u05a7\u0599\u05a6\u05ac\u05ca\u05bd\u05b8\u0590\u05a3\u05a7\u0589\u059e\u05c9\u0595\u0596\u05cc\u05b3\u05d2\u05a8\u05b8\u05cf\u05a2", (byte)94, 70);
                        encodedStrings[3] = StringDecoder07.decode("\u0186\u01a4\u017e\u01a6\u016f\u01b9\u01b2\u01a3\u01ba\u01b1\u018a\u0179\u0180\u01c2\u01a1\u01ac\u01af\u017e\u019c\u0190\u01bd\u01c0\u01c5\u01ac\u01c2\u01ba\u01cb\u01c0\u01ad\u01b9\u01a9\u01cb\u01a8\u018f\u01a4\u01c8\u01d7\u01b1\u01b7\u01c8\u0196\u01a9\u01ab\u01b5\u01c8\u01ab\u01b1\u019e\u01b4\u01bc\u01a0\u01b3\u019e\u01c1\u01b5\u01e0\u01e9\u01d6\u01ab\u01cd\u01ce\u01dd\u01dd\u01a5", (byte)94, 65);
                        encodedStrings[4] = PermissionStrings.unscramble("\u0536\u0521\u0506\u0522\u0527\u0522\u053e\u0523\u0544\u052c\u052d\u050e\u052f\u0548\u0528\u054d\u0520\u0553\u0511\u0512\u0539\u0556\u0550\u055a\u055c\u0549\u0521\u052f\u055b\u051f\u0554\u0525\u0537\u051f\u0521\u0563\u0549\u0549\u0541\u0521\u0542\u056b\u0567\u0549\u0544\u0540\u0554\u0558\u0562\u054e\u0552\u0571\u0559\u055d\u054b\u0538\u053a\u0569\u0558\u057f\u057a\u0570\u057d\u0543", (byte)94, 67);
                        encodedStrings[5] = ChannelStrings.decrypt("\u01b5\u0189\u017e\u01b3\u0196\u0198\u01a3\u019c\u017b\u01b2\u0188\u01bc\u01b4\u017d\u019b\u01b6\u01c1\u01b2\u01bf\u0199\u01be\u01c7\u018e\u018f", (byte)94, 66);
                        encodedStrings[6] = PermissionStrings.decrypt("\u0186\u01a4\u017e\u01a6\u016f\u01b9\u01b2\u01a3\u01ba\u01b1\u018a\u0179\u0180\u01c2\u01a1\u01ac\u01af\u017e\u019c\u0190\u01bd\u01c0\u01c5\u01ac\u01c2\u01ba\u01cb\u01c0\u01ad\u01b9\u01a9\u01cb\u01be\u01ab\u01af\u01c8\u01c8\u01a9\u01bb\u01b2\u01db\u01d3\u01bf\u019d\u01c9\u01d4\u01cf\u01cd\u01dc\u01cf\u01e5\u01d5\u01a1\u01c6\u01d9\u01e1\u01cd\u01e1\u01be\u01a9\u01ad\u01aa\u01c5\u01ef\u01be\u01ab\u01b6\u01f2\u01d3\u01ed\u01cf\u01e4\u01bb\u01f7\u01da\u01c3", (byte)94, 66);
                        encodedStrings[7] = ActionStrings.decode("\u01a6\u0194\u01ac\u01a8\u016f\u01af\u01b9\u019b\u01b3\u017d\u01bc\u0194\u0192\u01a9\u0181\u01b9\u01be\u019b\u01c6\u01c5\u019a\u01b7\u018e\u018f", (byte)94, 65);
                        break;
                     case 2:
                        encodedStrings[0] = StringDecoderH.unscramble("\u0536\u0520\u0536\u0548\u052c\u054e\u051f\u0539\u0540\u052a\u0546\u0527\u050a\u0507\u0553\u0551\u0511\u0532\u0544\u052f\u053b\u054b\u0522\u0523", (byte)94, 67);
                        break;
                     case 4:
                        encodedStrings[0] = StringDecoder22.decode("\u0170\u0183\u0194\u0174\u0184\u01ae\u0189\u018a\u0190\u017b\u01b4\u0178\u0188\u018a\u01b4\u01ae\u0180\u019f\u01be\u01be\u0193\u01c7\u01a1\u0199\u019f\u01a4\u01a9\u0186\u01a7\u01b0\u01c3\u01c6", (byte)94, 65);
                  }
               }
               break;
            }

            // Shifting left by i*8 drops the bytes above byte i, and >>> 56 keeps the next 8 bits.
            // For keyMaterial 0x0102030405060708, i = 3 yields 0x04, so desKey ends up
            // {1,2,3,4,5,6,7,8}.
            desKey[i] = (byte)((int)(keyMaterial << i * 8 >>> 56));
            ++i;
         }
      } catch (Throwable ex) {
         // rethrow passes checked exceptions from the crypto calls through unwrapped, so callers
         // of initEncodedStrings do not have to declare them.
         throw rethrow(ex);
      }
   }

   // Bootstrap for the decode call sites; found by name "c" and binds each site to a(int, long).
   private static Object c(MethodHandles.Lookup lookup, String methodName, MethodType methodType) {
      try {
         // asType adapts a's handle to the type the call site asks for. site() checks that the
         // target type equals the requested type, and invokeExact in the decodeSite methods needs
         // that exact match. The name argument is used only in the error message below.
         return new MutableCallSite(lookup.findStatic(StringDecryptor2.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.unscramble("\u0443\u0465\u0467\u0447\u046b\u048a\u0482\u0498\u0484\u0453\u0491\u0487\u0495\u048f\u0458\u047d\u049f\u049e\u0496\u049c\u0496\u046b", (byte)34, 67), StringDecryptor2.class.getClassLoader())).asType(methodType));
      } catch (Exception e) {
         // A lookup or type-conversion failure becomes a RuntimeException whose message includes
         // the requested name and type, with the original exception as its cause.
         throw new RuntimeException(StringDecoderS.decrypt("\u0126\u0133\u0132\u00f5\u0135\u0131\u012c\u0135\u0140\u012f\u00fc\u0131\u0137\u0131\u0145\u0101\u049c\u049d\u0493\u0476\u048d\u0480\u0474\u0490\u049c\u049b\u0495\u0492\u0491\u0493\u011b", (byte)34, 66) + methodName + ServerStrings.decrypt("\u00fd", (byte)34, 66) + methodType.toString(), e);
      }
   }

   // Decrypts and caches the string at the given index; looked up by name "a" from c.
   private static String a(int index, long rawKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The caller's long is not the key itself; it is XORed with 0x16 and the shared constant
      // first, so callers must pass the value paired with each index.
      long keyMaterial = rawKey ^ 0x16L ^ 0x5d2315175ad18bc9L;
      // Only the first call for an index does any crypto work; later calls return the cached
      // string. The index must lie between 0 and 7, because both arrays have 8 slots.
      if (decodedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory secretKeyFactory;
         try {
            // A fresh cipher and key factory are created for each uncached index; the key factory
            // takes a DESKeySpec below.
            cipher = Cipher.getInstance(new String(new byte[]{(byte) (62 + 6), (byte) (66 + 3), (byte) (73 + 10),
                  (byte) (43 + 4), (byte) (45 + 22), (byte) (64 + 2), 67, (byte) (10 + 37), (byte) (73 + 7),
                  (byte) (62 + 13), (byte) (11 + 56), (byte) (62 + 21), 53, (byte) (21 + 59), (byte) (54 + 43),
                  (byte) (68 + 32), (byte) (61 + 39), (byte) (78 + 27), (byte) (74 + 36), (byte) (46 + 57)},
                  StandardCharsets.UTF_8));
            secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (52 + 31)}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            // A provider lookup failure becomes a RuntimeException with its own message and no
            // cause attached.
            throw new RuntimeException(StringDecoderI.decode("\u016c\u0179\u0178\u013b\u017b\u0177\u0172\u017b\u0186\u0175\u0142\u0177\u017d\u0177\u018b\u0147\u04e2\u04e3\u04d9\u04bc\u04d3\u04c6\u04ba\u04d6\u04e2\u04e1\u04db\u04d8\u04d7\u04d9", (byte)69, 65));
         }

         byte[] desKey = new byte[8];
         // This packs the key exactly as initEncodedStrings does: the most significant byte first,
         // one byte per loop step.
         desKey[0] = (byte)((int)(keyMaterial >>> 56));

         for(int i = 1; i < 8; ++i) {
            desKey[i] = (byte)((int)(keyMaterial << i * 8 >>> 56));
         }

         // This also uses mode 2 (decrypt) with a zero IV; a wrong key or corrupt text surfaces as
         // the declared BadPaddingException or IllegalBlockSizeException.
         cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(desKey)), new IvParameterSpec(new byte[8]));
         // The slot text is Base64-decoded, decrypted and read as UTF-8 before it is stored, so
         // the cache holds only finished plaintext.
         decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
      }

      return decodedStrings[index];
   }

   /**
    * A generic cast whose type is erased lets any Throwable escape without being declared. Its
    * RuntimeException return type lets callers write "throw rethrow(ex)", so the compiler knows
    * the path ends; it never actually returns.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static String decodeSite0(int index, long key) {
      // Cell 0 holds this site. On a miss it links through the bootstrap handle from cell 1,
      // passing a lookup, a name string and the type (int, long) String.
      StringDecryptor2.CallSiteCache linked = StringDecryptor2.CallSiteCache.cells.get(0);
      if (linked == null) {
         try {
            // keep stores only if the cell is still empty, so threads that race here all end up
            // using the first stored entry.
            linked = StringDecryptor2.CallSiteCache.keep(0, StringDecryptor2.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeSiteType()), null);
         } catch (LinkageError error) {
            // A linkage failure is stored as well, so every later call rethrows the same error
            // from get() instead of trying to link again.
            linked = StringDecryptor2.CallSiteCache.keep(0, null, error);
         }
      }

      try {
         // invokeExact requires the argument types (int, long) and the String cast to match the
         // target type exactly, which c guarantees through asType.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         // pass rethrows whatever the target threw, unchanged, including the checked exceptions
         // that a() declares.
         throw StringDecryptor2.CallSiteCache.pass(thrown);
      }
   }

   /**
    * Finds c once and stores the handle in cell 1, which every decodeSite method shares. A failure
    * is stored too and thrown from get() on each later request.
    */
   private static MethodHandle bootstrapHandle() {
      StringDecryptor2.CallSiteCache callSiteCache = StringDecryptor2.CallSiteCache.cells.get(1);
      if (callSiteCache == null) {
         try {
            // findStatic matches on name and exact type, so bootstrapType must keep c's parameter
            // list.
            callSiteCache = StringDecryptor2.CallSiteCache.keep(1, MethodHandles.lookup().findStatic(StringDecryptor2.class, "c", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective exceptions are converted to the matching LinkageError, so that only
            // LinkageErrors are ever stored.
            callSiteCache = StringDecryptor2.CallSiteCache.keep(1, null, StringDecryptor2.CallSiteCache.failure(error));
         } catch (LinkageError error) {
            callSiteCache = StringDecryptor2.CallSiteCache.keep(1, null, error);
         }
      }

      return (MethodHandle)callSiteCache.get();
   }

   /**
    * Matches c's signature (Lookup, String, MethodType) returning Object; changing either one
    * breaks the lookup in bootstrapHandle.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * This is the type every decode site links to; site() compares it with the target's type before
    * it accepts a call site.
    */
   private static MethodType decodeSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same scheme as decodeSite0 but for cell 2. The decode sites use cells 0 and 2 to 8, and cell
    * 1 holds the bootstrap handle.
    */
   private static String decodeSite1(int index, long key) {
      StringDecryptor2.CallSiteCache linked = StringDecryptor2.CallSiteCache.cells.get(2);
      if (linked == null) {
         try {
            linked = StringDecryptor2.CallSiteCache.keep(2, StringDecryptor2.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = StringDecryptor2.CallSiteCache.keep(2, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw StringDecryptor2.CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same as decodeSite0, using cell 3 and its own name string.
    */
   private static String decodeSite2(int index, long key) {
      StringDecryptor2.CallSiteCache linked = StringDecryptor2.CallSiteCache.cells.get(3);
      if (linked == null) {
         try {
            linked = StringDecryptor2.CallSiteCache.keep(3, StringDecryptor2.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = StringDecryptor2.CallSiteCache.keep(3, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw StringDecryptor2.CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same as decodeSite0, using cell 4.
    */
   private static String decodeSite3(int index, long key) {
      StringDecryptor2.CallSiteCache linked = StringDecryptor2.CallSiteCache.cells.get(4);
      if (linked == null) {
         try {
            linked = StringDecryptor2.CallSiteCache.keep(4, StringDecryptor2.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = StringDecryptor2.CallSiteCache.keep(4, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw StringDecryptor2.CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same as decodeSite0, using cell 5.
    */
   private static String decodeSite4(int index, long key) {
      StringDecryptor2.CallSiteCache linked = StringDecryptor2.CallSiteCache.cells.get(5);
      if (linked == null) {
         try {
            linked = StringDecryptor2.CallSiteCache.keep(5, StringDecryptor2.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = StringDecryptor2.CallSiteCache.keep(5, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw StringDecryptor2.CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same as decodeSite0, using cell 6; it is reached only when optionalClassO2 was found.
    */
   private static String decodeSite5(int index, long key) {
      StringDecryptor2.CallSiteCache linked = StringDecryptor2.CallSiteCache.cells.get(6);
      if (linked == null) {
         try {
            linked = StringDecryptor2.CallSiteCache.keep(6, StringDecryptor2.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = StringDecryptor2.CallSiteCache.keep(6, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw StringDecryptor2.CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same as decodeSite0, using cell 7.
    */
   private static String decodeSite6(int index, long key) {
      StringDecryptor2.CallSiteCache linked = StringDecryptor2.CallSiteCache.cells.get(7);
      if (linked == null) {
         try {
            linked = StringDecryptor2.CallSiteCache.keep(7, StringDecryptor2.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = StringDecryptor2.CallSiteCache.keep(7, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw StringDecryptor2.CallSiteCache.pass(thrown);
      }
   }

   /**
    * Same as decodeSite0, using cell 8, the last of the nine cells; it is reached only when
    * loaderClassN was found.
    */
   private static String decodeSite7(int index, long key) {
      StringDecryptor2.CallSiteCache linked = StringDecryptor2.CallSiteCache.cells.get(8);
      if (linked == null) {
         try {
            linked = StringDecryptor2.CallSiteCache.keep(8, StringDecryptor2.CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = StringDecryptor2.CallSiteCache.keep(8, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw StringDecryptor2.CallSiteCache.pass(thrown);
      }
   }

   static {
      // Both sizes work out to 8, and both arrays must exist before initEncodedStrings writes into
      // them.
      decodedStrings = new String[stringTableSize];
      encodedStrings = new String[encodedCount];
      // This must run before the first decodeSite call, because a() reads encodedStrings[index].
      initEncodedStrings();
      // The index here is 0, and the array passed along is empty because classArgCountF is 0. The
      // seven lookups below follow the same pattern with indices 1, 2 (2 & -1), 3 and 4.
      baseClassK = ClassResolver.loadFirstClass(decodeSite0(emptyIndexC2, longKeyD ^ longKeyE), new String[classArgCountF]);
      playerClassL2 = ClassResolver.loadFirstClass(decodeSite1(intSlotG, longKeyH), new String[intSlotI]);
      itemClassM2 = ClassResolver.loadFirstClass(decodeSite2(intSlotJ & intMaskK2, longKeyL), new String[intSeedM]);
      loaderClassN = ClassResolver.loadFirstClass(decodeSite3(intSlotN2, longKeyO ^ longKeyP), new String[intSlotQ]);
      optionalClassO2 = ClassResolver.loadFirstClass(decodeSite4(intSlotR, longKeyS), new String[intSlotT]);
      // Because && short-circuits, decodeSite5 (index 5) runs only when optionalClassO2 is
      // non-null. The flag ends up true only if the method lookup also succeeds: intSlotX is 1 and
      // intFlagY is 0.
      if (optionalClassO2 != null && FieldResolver.hasMethod(optionalClassO2, decodeSite5(intSlotU, longKeyV), new Class[intSlotW]) != null) {
         hasOptionalClassS = (intSlotX & 1) != 0;
      } else {
         hasOptionalClassS = (intFlagY & 1) != 0;
      }

      // intFlagZ is 1 and intSlotAa is 0, so this flag simply records whether optionalClassO2 was
      // found.
      if (optionalClassO2 != null) {
         hasFallbackT = (intFlagZ & 1) != 0;
      } else {
         hasFallbackT = (intSlotAa & 1) != 0;
      }

      // Index 6 is 6 after rotating 3072 right by 9; the result of the availability check is
      // stored directly.
      hasDecodedMarker = ClassResolver.isClassAvailable(decodeSite6(intSlotAb, longKeyAc ^ longKeyAd), new String[intSlotAe]);
      // decodeSite7 (index 7) runs only when loaderClassN is non-null. The flag is true only when
      // the method is also found: intFlagAj is 1 and intFlagAk is 0.
      if (loaderClassN != null && FieldResolver.hasMethod(loaderClassN, decodeSite7(intSlotAf, longKeyAg ^ longKeyAh), new Class[intSlotAi]) != null) {
         isEntityV = (intFlagAj & 1) != 0;
      } else {
         isEntityV = (intFlagAk & 1) != 0;
      }

      // isAssignableFrom(Player.class) is true when playerClassL2 is Player itself or one of its
      // supertypes. The flag is set only when baseClassK was also found (intFlagAl rotates to 1,
      // intFlagAm is 0).
      if (baseClassK != null && playerClassL2 != null && playerClassL2.isAssignableFrom(Player.class)) {
         isPlayerTypeW = (intFlagAl & 1) != 0;
      } else {
         isPlayerTypeW = (intFlagAm & 1) != 0;
      }

      // This is the same supertype test against ItemStack; intFlagAn rotates to 1, so the flag is
      // true exactly when the test passes.
      if (itemClassM2 != null && itemClassM2.isAssignableFrom(ItemStack.class)) {
         isItemStackX = (intFlagAn & 1) != 0;
      } else {
         isItemStackX = (intFlagAo & 1) != 0;
      }

   }

   /**
    * Write-once holder for a linked value or its linkage error; instances are shared through the
    * static cells array.
    */
   private static final class CallSiteCache {
      /**
       * Nine cells: 0 and 2 to 8 for the decode call sites, 1 for the bootstrap handle.
       */
      static final AtomicReferenceArray<StringDecryptor2.CallSiteCache> cells = new AtomicReferenceArray<>(9);
      /**
       * As created here, at most one of value and error is set, and get() checks error first.
       */
      final Object value;
      final LinkageError error;

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet from null makes the first stored entry permanent. The read that follows
       * returns that entry even when this call lost the race.
       */
      static StringDecryptor2.CallSiteCache keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new StringDecryptor2.CallSiteCache(value, error));
         return cells.get(cell);
      }

      /**
       * Throws the stored error on every call, so a failed link keeps failing the same way.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * args holds the lookup, the name and the requested type, in that order; the checks below
       * rely on args[2] being that type.
       */
      static Object site(MethodHandle bootstrap, Object... args) {
         try {
            Object result = bootstrap.invokeWithArguments(args);
            // A bootstrap result that is not a CallSite is rejected before its target is used.
            if (!(result instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)result).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return result;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Constant-style linking: the bootstrap result is passed through identity on args[2]'s
       * class, which checks its type before it is returned.
       */
      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            // The bootstrap needs at least two parameters with a Lookup first; anything else gets
            // a BootstrapMethodError with no cause.
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective exception to the LinkageError of the same kind, and uses a cause that is
       * already a LinkageError directly.
       */
      static LinkageError failure(ReflectiveOperationException problem) {
         if (problem.getCause() instanceof LinkageError) {
            return (LinkageError)problem.getCause();
         } else {
            // IncompatibleClassChangeError is the default; the checks that follow replace it with
            // a more specific error type when one matches.
            LinkageError error = new IncompatibleClassChangeError(problem.getMessage());
            if (problem instanceof IllegalAccessException) {
               error = new IllegalAccessError(problem.getMessage());
            }

            if (problem instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(problem.getMessage());
            }

            if (problem instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(problem.getMessage());
            }

            // The cause is the original's own cause when there is one, otherwise the reflective
            // exception itself, so the chain always leads back to the problem.
            error.initCause(problem.getCause() == null ? problem : problem.getCause());
            return error;
         }
      }

      /**
       * Same unchecked-rethrow trick as rethrow: the decode sites use it to pass any throwable out
       * unchanged.
       */
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable problem) throws T {
         throw (T) problem;
      }
   }
}
