/*
 * Keeps a registry of global tags keyed by lower-cased name and lets the chat formatter turn a tag
 * name into text for a player. setGlobalTag adds, replaces or removes a tag and keeps the
 * formatter's registration for that key in step with the map. getGlobalTag and format read the
 * same concurrent map. The error messages and the source name come from an encrypted string table.
 * Each decodeString method links a call site once, through the bootstrap c, to method a, which
 * decrypts one Base64 entry and caches it. LinkageCell stores each linked site, or its linkage
 * failure, per slot, so linking is attempted once per slot.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.translator.GlobalTag;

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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public class GlobalTagManager implements StringSource {
   /**
    * Int shift distances use only their low five bits, so 64 - 9 acts as 23. (-1 >>> 9) | (-1 <<
    * 23) rotates all ones and still gives -1, and & ~0 leaves it unchanged.
    */
   private static int maskB = (-1 >>> 9 | -1 << 64 - 9) & ~0;
   private static long seedD = Long.reverse(8582963519563046763L);
   private static int keyE = Integer.reverse(-2147483648);
   private static long seedF = Long.reverse(8582963519563046763L);
   private static int keyG = (2097152 >>> 116 | 2097152 << 32 - 116) & ~0;
   private static long seedH = Long.reverse(-7413822356856955029L);
   private static long seedI = Long.reverse(-1297036692682702848L);
   private static int keyJ = Integer.reverse(-1073741824);
   private static int maskK = Integer.reverse(-1);
   private static long seedL = Long.reverse(8582963519563046763L);
   private static int keyM = 8192 >>> 139 | 8192 << 32 - 139;
   private static long seedN = Long.reverse(-7413822356856955029L);
   private static long seedO = Long.reverse(-1297036692682702848L);
   private static int keyP = Integer.reverse(-1610612736);
   private static int keyQ = Integer.reverse(-1);
   private static long seedR = Long.reverse(8582963519563046763L);
   private static int keyS = Integer.reverse(1610612736);
   private static long seedT = Long.reverse(-7413822356856955029L);
   private static long seedU = Long.reverse(-1297036692682702848L);
   private static int keyV = Integer.reverse(-536870912);
   private static long seedW = Long.reverse(-7413822356856955029L);
   private static long seedX = Long.reverse(-1297036692682702848L);
   /**
    * Cache of decrypted strings, indexed like encodedStrings. A null slot means not yet decrypted,
    * so method a decrypts that entry on first use only.
    */
   private static String[] decodedStrings;
   private static long seedC;
   private static int decodedCount = Integer.reverse(-1879048192);
   /**
    * Same rotate form as maskB. 216 and 32 - 216 reduce mod 32 to 24 and 8, so the table length
    * comes from this single constant.
    */
   private static int encodedCount = (150994944 >>> 216 | 150994944 << 32 - 216) & ~0;
   private static int keyAa = Integer.reverse(268435456);
   private static long seedAb = Long.reverse(-7413822356856955029L);
   private static long seedAc = Long.reverse(-1297036692682702848L);
   /**
    * Created by this field initializer before the static block runs, because static initializers
    * run in textual order. initEncodedStrings can therefore write into it.
    */
   private static String[] encodedStrings = new String[encodedCount];
   /**
    * Owner object whose formatter receives register and unregister calls from setGlobalTag.
    */
   private final nChat chat;
   /**
    * Assigned once in the static block, after the string table has been filled.
    */
   private static final String preloadedText;
   private static int argA;
   /**
    * Every key put here is lower-cased first, so lookups are case-insensitive. ConcurrentHashMap
    * rejects null keys and values, but a null tag never reaches put because setGlobalTag sends it
    * to the removal branch.
    */
   private final Map<String, GlobalTag> tags = new ConcurrentHashMap<>();

   // Fills the encrypted string table; only the first pass of the loop runs.
   private static void initEncodedStrings() {
      try {
         seedC = -2956457105853040487L;
         long key = seedC ^ 0x9b12f83c047cfd67L;
         // The transformation and algorithm names are built from byte literals at run time. The
         // cipher and key factory are created before the key is derived from the long.
         Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte)(11 + 57), (byte)(28 + 41), (byte)(31 + 52), 47, (byte)(14 + 53), (byte)(58 + 8), (byte)(36 + 31), (byte)(4 + 43), (byte)(30 + 50), 75, (byte)(21 + 46), (byte)(52 + 31), (byte)(11 + 42), (byte)(62 + 18), (byte)(35 + 62), (byte)(66 + 34), (byte)(28 + 72), (byte)(18 + 87), (byte)(86 + 24), (byte)(85 + 18)}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte)(49 + 34)}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         // The long becomes eight big-endian key bytes. Byte i is bits 63-8i down to 56-8i, so a
         // key of 0x0102030405060708 yields bytes 01 through 08.
         keyBytes[0] = (byte)(key >>> 56);

         for(int i = 1; i < keyBytes.length; ++i) {
            keyBytes[i] = (byte)(key << i * 8 >>> 56);
         }

         // Mode 2 is Cipher.DECRYPT_MODE, and DESKeySpec reads its key from the first eight bytes.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int passes = 1;

         for(int pass = 0; pass < passes; ++pass) {
            switch(pass) {
            case 0:
               // Each slot gets the result of a static helper call on a string literal, with the
               // same byte and int arguments. Slot i later feeds method a for index i.
               encodedStrings[0] = KeyCodec.unmask("\u0534\u0514\u0512\u054b\u0558\u0556\u054b\u053c\u0536\u0552\u052f\u0514\u055e\u051f\u055e\u0518\u0567\u0544\u055b\u0561\u055d\u051e\u055e\u0569\u055a\u056f\u0544\u0531\u055e\u0567\u055d\u0565", (byte) 99, 67);
               encodedStrings[1] = TableCodec.reveal("\u0575\u0555\u0553\u058c\u0599\u0597\u058c\u057d\u0577\u0593\u0570\u0555\u059f\u0560\u059f\u0559\u05a8\u0585\u059c\u05a2\u059e\u055f\u059f\u05aa\u059b\u05b0\u0585\u0572\u059f\u05a8\u059e\u05a6", (byte) 99, 70);
               encodedStrings[2] = ShiftCodec.reveal("\u0594\u0578\u0553\u058c\u056d\u056f\u056b\u057e\u057d\u0579\u0576\u05a0\u0596\u05a2\u0566\u0561\u05a5\u0565\u055c\u0582\u0574\u0567\u0578\u0568\u056d\u0591\u0581\u05ab\u05ab\u059e\u058f\u05b6\u0583\u05a9\u05a5\u05a6\u058b\u05bd\u05a9\u05ad\u05b4\u05b0\u058e\u0587", (byte) 99, 70);
               encodedStrings[3] = MaskCodec.unshift("\u0587\u056b\u056e\u0574\u0574\u059b\u057d\u058b\u0581\u0597\u059e\u0579\u0580\u057d\u0561\u0565\u0589\u0572\u05a7\u05a0\u058b\u0585\u0572\u0573", (byte) 99, 69);
               encodedStrings[4] = BlockCodec.decipher("\u054b\u054d\u050b\u0549\u0511\u0528\u055e\u053a\u0517\u052e\u0551\u0538\u051f\u055e\u0563\u0535\u0522\u0537\u0553\u055d\u056c\u055c\u0564\u052b\u053b\u0539\u0565\u0567\u0573\u0571\u0547\u053e\u0563\u0534\u0549\u0544\u056a\u0568\u0566\u0578\u0536\u0537\u0561\u0546", (byte) 99, 68);
               encodedStrings[5] = StreamCodec.unshift("\u0560\u058c\u0574\u059b\u057a\u0593\u0596\u056e\u058b\u0573\u0592\u057f\u0594\u0594\u0558\u059c\u05a6\u0572\u05a2\u0579\u059e\u0585\u0572\u0573", (byte) 99, 69);
               encodedStrings[6] = PadCodec.decode("\u0197\u01b8\u01af\u01a9\u0190\u01ba\u01bd\u01ad\u01bd\u01b3\u01c5\u01c7\u01c1\u01a2\u01b5\u01cb\u01cf\u01c1\u01ba\u01c6\u01c8\u01ce\u01a3\u01b0\u01a5\u01a5\u01d6\u01d6\u01c5\u01d7\u0199\u01b3\u01b1\u019e\u01b7\u01da\u01bb\u01d8\u01b3\u01b1\u01de\u01a1\u01d6\u01c3\u01d9\u01a6\u01df\u01e2\u01e4\u01b7\u01df\u01ea\u01db\u01d0\u01e3\u01e6\u01b3\u01e0\u01d5\u01f7\u01b5\u01d9\u01e8\u01fa\u01c8\u01d3\u01dd\u01f0\u01de\u01fe\u01f7\u01cf\u01e6\u01e4\u01e9\u01e4\u01ea\u0206\u01c2\u01f7\u0201\u01de\u01fd\u0212\u01d2\u01eb\u01d8\u01d9", (byte) 99, 66);
               encodedStrings[7] = ShiftCodec.unmask("\u0528\u0528\u0541\u0511\u0536\u0528\u0550\u052c\u051a\u0536\u0542\u0533\u054f\u055d\u0552\u0542\u0531\u0525\u0534\u051c\u0562\u055f\u056b\u054c\u0568\u0526\u0562\u052f\u052a\u0572\u0532\u0577\u0574\u0576\u052f\u0564\u0535\u0574\u0545\u057b\u057a\u0555\u056f\u0546", (byte) 99, 67);
               encodedStrings[8] = SaltCodec.decode("\u018f\u018f\u01a8\u0178\u019d\u018f\u01b7\u0193\u0181\u019d\u01a9\u019a\u01b6\u01c4\u01b9\u01a9\u0198\u018c\u019b\u0183\u01c9\u01c6\u01d2\u01b3\u01cf\u018d\u01c9\u0196\u0191\u01d9\u0199\u01de\u01db\u01dd\u0196\u01cb\u019c\u01db\u01ac\u01e2\u01e1\u01bc\u01d6\u01ad", (byte) 99, 66);
               break;
            case 1:
               encodedStrings[0] = SeedCodec.decode("\u019b\u017b\u0179\u01b2\u01bf\u01bd\u01b2\u01a3\u019d\u01b9\u0196\u017b\u01c5\u0186\u01c5\u017f\u01ce\u01ab\u01c2\u01c8\u01c4\u0191\u01c1\u01ab\u019f\u01c0\u01b0\u01d4\u01b3\u01b7\u01ca\u0194", (byte) 99, 66);
               encodedStrings[1] = RotorCodec.unscramble("\u019b\u017b\u0179\u01b2\u01bf\u01bd\u01b2\u01a3\u019d\u01b9\u0196\u017b\u01c5\u0186\u01c5\u017f\u01ce\u01ab\u01c2\u01c8\u01c4\u0189\u01d2\u0191\u01c2\u01ab\u01b7\u01af\u0195\u01d3\u01a8\u01cf", (byte) 99, 65);
               encodedStrings[2] = OffsetCodec.decode("\u01ba\u019e\u0179\u01b2\u0193\u0195\u0191\u01a4\u01a3\u019f\u019c\u01c6\u01bc\u01c8\u018c\u0187\u01cb\u018b\u0182\u01a8\u019a\u018d\u019e\u018e\u0193\u01b7\u01a7\u01d1\u01d1\u01c4\u01b5\u01dc\u01ae\u01b6\u01be\u01b6\u01b0\u01a2\u01d1\u01b9\u01a6\u01e3\u01d6\u01ad", (byte) 99, 66);
               encodedStrings[3] = SaltCodec.reveal("\u0587\u056b\u056e\u0574\u0574\u059b\u057d\u058b\u0581\u0597\u059f\u0561\u056f\u0579\u0579\u0566\u057b\u0591\u05a7\u05a2\u0589\u0585\u0572\u0573", (byte) 99, 70);
               encodedStrings[4] = MixCodec.decipher("\u054b\u054d\u050b\u0549\u0511\u0528\u055e\u053a\u0517\u052e\u0551\u0538\u051f\u055e\u0563\u0535\u0522\u0537\u0553\u055d\u056c\u055c\u0564\u052b\u053b\u0539\u0565\u0567\u0573\u0571\u0547\u053e\u0566\u0557\u0545\u0579\u056c\u0549\u055d\u056d\u0560\u0559\u0553\u054b\u054f\u056c\u053d\u0570\u0577\u057b\u0557\u0583\u0578\u057a\u0551\u0552", (byte) 99, 68);
               encodedStrings[5] = WheelCodec.unmask("\u051f\u054b\u0533\u055a\u0539\u0552\u0555\u052d\u054a\u0532\u0552\u0533\u051c\u0560\u0552\u0559\u0523\u0530\u055d\u0548\u056c\u0534\u0531\u0532", (byte) 99, 67);
               encodedStrings[6] = MaskCodec.decode("\u0197\u01b8\u01af\u01a9\u0190\u01ba\u01bd\u01ad\u01bd\u01b3\u01c5\u01c7\u01c1\u01a2\u01b5\u01cb\u01cf\u01c1\u01ba\u01c6\u01c8\u01ce\u01a3\u01b0\u01a5\u01a5\u01d6\u01d6\u01c5\u01d7\u0199\u01b3\u01b1\u019e\u01b7\u01da\u01bb\u01d8\u01b3\u01b1\u01de\u01a1\u01d6\u01c3\u01d9\u01a6\u01df\u01e2\u01e4\u01b7\u01df\u01ea\u01db\u01d0\u01e3\u01e6\u01b3\u01e0\u01d5\u01f7\u01b5\u01d9\u01e8\u01fa\u01c8\u01d3\u01dd\u01f0\u01de\u01fe\u01f7\u01cf\u01e6\u01e4\u01f1\u01c9\u0209\u01ea\u01c3\u01df\u01c4\u01d9\u01ea\u0212\u0209\u0204\u01d4\u01e4\u01e8\u01e1\u01e4\u01f6\u01ee\u0217\u0214\u01dd", (byte) 99, 66);
               encodedStrings[7] = SpoolCodec.decode("\u018f\u018f\u01a8\u0178\u019d\u018f\u01b7\u0193\u0181\u019d\u01a9\u019a\u01b6\u01c4\u01b9\u01a9\u0198\u018c\u019b\u0183\u01c9\u01c6\u01d2\u01b3\u01cf\u018d\u01c9\u0196\u0191\u01d9\u0199\u01de\u01b0\u01a9\u01b0\u01be\u01b3\u01bf\u01d5\u01a2\u019e\u01e5\u01c4\u01ad", (byte) 99, 66);
               encodedStrings[8] = FrameCodec.reveal("\u0569\u0569\u0582\u0552\u0577\u0569\u0591\u056d\u055b\u0577\u0583\u0574\u0590\u059e\u0593\u0583\u0572\u0566\u0575\u055d\u05a3\u05a0\u05ac\u058d\u05a9\u0567\u05a3\u0570\u056b\u05b3\u0573\u05b8\u05b9\u05ba\u05a7\u0575\u05b8\u05a5\u05b3\u058e\u0576\u05bb\u0579\u0587", (byte) 99, 70);
               break;
            case 2:
               encodedStrings[0] = LatchCodec.unshift("\u0571\u0572\u0555\u0552\u058b\u0599\u0558\u0596\u057a\u058a\u0573\u055b\u055a\u05a2\u0561\u0599\u0579\u0592\u0569\u056a\u0568\u0597\u05a2\u0566\u0566\u0585\u056b\u056a\u057d\u05a1\u05b2\u0587", (byte) 99, 69);
               break;
            case 3:
            default:
               break;
            case 4:
               encodedStrings[0] = RotorCodec.decipher("\u0540\u052e\u0516\u0538\u0550\u053c\u053d\u055f\u0534\u0552\u054f\u0526", (byte) 99, 68);
            }
         }

      } catch (Throwable thrown) {
         // Any failure, checked or not, escapes unchanged. Because this runs from the static
         // block, the class then fails to initialise.
         throw rethrow(thrown);
      }
   }

   @Nullable
   public GlobalTag getGlobalTag(String name) {
      // The null check is explicit because name.toLowerCase() would otherwise fail with a bare
      // NullPointerException. The exception message comes from the string table.
      if (name == null) {
         throw new IllegalArgumentException(decodeString1(argA & maskB, seedD));
      } else {
         // Lower-casing matches how setGlobalTag stores keys. A name with no tag returns null
         // instead of throwing.
         return this.tags.get(name.toLowerCase());
      }
   }

   /**
    * Returns whether the key was present before the call, not whether anything changed. For
    * example, setGlobalTag("Rank", t, false) on an empty map stores t under "rank" and returns
    * false. Calling it again with false leaves t in place and returns true. A null tag removes the
    * key and unregisters it whether or not it existed.
    */
   public boolean setGlobalTag(@Nonnull String name, GlobalTag tag, boolean replace) {
      if (name == null) {
         throw new IllegalArgumentException(decodeString2(keyE, seedF));
      } else {
         String key = name.toLowerCase();
         boolean existed = this.tags.containsKey(key);
         if (tag == null) {
            // Unregistering happens before the map entry is removed, so the formatter stops
            // routing the key while the tag is still present.
            this.chat.getFormatter().unregister(key);
            this.tags.remove(key);
         } else if (!existed || replace) {
            // The map entry is written before this manager registers for the key, so any lookup
            // after registration finds the tag. With replace true the old tag is overwritten and
            // the same key is registered again.
            this.tags.put(key, tag);
            this.chat.getFormatter().register(key, this);
         }

         return existed;
      }
   }

   @Override
   public String format(Player player, String name) {
      // The name is lower-cased exactly as in setGlobalTag. An unknown name yields null so the
      // caller can treat the text as not handled.
      GlobalTag tag = this.tags.get(name.toLowerCase());
      if (tag == null) {
         return null;
      }

      try {
         String replaced = tag.replaceTag(player, name);
         // A null or empty replacement is also reported as null, so callers see one "no result"
         // value.
         return replaced != null && !replaced.isEmpty() ? replaced : null;
      } catch (Throwable thrown) {
         // Any Throwable from the tag is logged with the name, the tag's class name and its owner,
         // then swallowed. One faulty tag cannot break formatting for others.
         ChatLogger.error(decodeString3(keyG, seedH ^ seedI) + name + decodeString4(keyJ & maskK, seedL) + tag.getClass().getCanonicalName() + decodeString5(keyM, seedN ^ seedO) + tag.getOwner() + decodeString6(keyP & keyQ, seedR), thrown);
         return null;
      }
   }

   // Bootstrap that links every string call site to a(int, long); looked up by name.
   private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         // findStatic looks up the method named by the byte literal, whose type comes from a
         // descriptor string resolved with this class's loader. asType adapts that handle to the
         // type the call site requests. In the shown calls this is always stringType(). Here name
         // serves only in the error message.
         return new MutableCallSite(
            lookup.findStatic(
                  GlobalTagManager.class,
                  new String(new byte[]{97}, StandardCharsets.UTF_8),
                  MethodType.fromMethodDescriptorString(
                     OffsetCodec.unscramble("\u010b\u012d\u012f\u010f\u0133\u0152\u014a\u0160\u014c\u011b\u0159\u014f\u015d\u0157\u0120\u0145\u0167\u0166\u015e\u0164\u015e\u0133", (byte) 50, 65), GlobalTagManager.class.getClassLoader()
                  )
               )
               .asType(type)
         );
      } catch (Exception e) {
         // Reflection and type-adaptation failures are wrapped so the message carries the
         // requested name and type.
         throw new RuntimeException(
            WheelCodec.decipher("\u04ae\u04bb\u04ba\u047d\u04bd\u04b9\u04b4\u04bd\u04c8\u04b7\u0484\u04b9\u04bf\u04b9\u04cd\u0489\u081c\u0818\u081f\u0825\u0805\u0812\u081e\u0816\u081c\u0818\u080b\u0826\u04a1", (byte) 50, 68) + name + SaltCodec.decode("\u011d", (byte) 50, 66) + type.toString(), e
         );
      }
   }

   @Override
   public String getName() {
      // The source name is read from the string table through its own linked call site.
      return decodeString7(keyV, seedW ^ seedX);
   }

   @Override
   public String[] getStrings() {
      // Callers cannot list the tag strings from this source. The call always throws with a
      // message from the table.
      throw new UnsupportedOperationException(decodeString8(keyS, seedT ^ seedU));
   }

   /**
    * The chat object must be set before setGlobalTag runs, because both branches that change the
    * map call its formatter.
    */
   public GlobalTagManager(nChat chat) {
      this.chat = chat;
   }

   // Decrypts and caches one entry of the string table; found by name from c.
   private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The key mixes the caller's seed with two fixed constants, so a wrong seed gives a
      // different key. A wrong key then usually fails padding checks in doFinal.
      long key = seed ^ 119L ^ 0x9b12f83c047cfd67L;
      // Decryption runs only while the slot is empty, so later calls for the same index return the
      // cached string. An index outside the table throws ArrayIndexOutOfBoundsException here.
      if (decodedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(
               new String(
                  new byte[]{(byte)(37 + 31), (byte)(40 + 29), (byte)(79 + 4), (byte)(30 + 17), (byte)(30 + 37), 66, (byte)(19 + 48), (byte)(22 + 25), (byte)(75 + 5), 75, (byte)(20 + 47), (byte)(73 + 10), (byte)(27 + 26), (byte)(73 + 7), (byte)(80 + 17), (byte)(96 + 4), (byte)(38 + 62), (byte)(65 + 40), (byte)(92 + 18), (byte)(45 + 58)},
                  StandardCharsets.UTF_8
               )
            );
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte)(50 + 33)}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            // Failure to obtain the cipher or key factory is turned into an unchecked exception
            // with a message from a helper call.
            throw new RuntimeException(SeedCodec.decode("\u0160\u016d\u016c\u012f\u016f\u016b\u0166\u016f\u017a\u0169\u0136\u016b\u0171\u016b\u017f\u013b\u04ce\u04ca\u04d1\u04d7\u04b7\u04c4\u04d0\u04c8\u04ce\u04ca\u04bd\u04d8", (byte) 63, 66));
         }

         // Same big-endian key expansion as in initEncodedStrings.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(key >>> 56);

         for(int i = 1; i < keyBytes.length; ++i) {
            keyBytes[i] = (byte)(key << i * 8 >>> 56);
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The entry is Base64-decoded, decrypted in one doFinal call and read as UTF-8 before
         // being cached.
         decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
      }

      return decodedStrings[index];
   }

   /**
    * T is inferred as RuntimeException at the call site, so any Throwable can be rethrown without
    * a throws clause. The RuntimeException return type lets callers write throw rethrow(x), so the
    * compiler treats the path as ending.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   static {
      // Order matters. decodedStrings must exist before any decode runs, and encodedStrings must
      // be filled before preloadedText triggers the first call to a.
      argA = Integer.reverse(0);
      decodedStrings = new String[decodedCount];
      initEncodedStrings();
      preloadedText = decodeString0(keyAa, seedAb ^ seedAc);
   }

   private static String decodeString0(int key, long seed) {
      // Slot 0 caches this method's call site. If linking failed, the LinkageError is cached
      // instead and rethrown on every later call.
      LinkageCell linked = LinkageCell.cells.get(0);
      if (linked == null) {
         try {
            // The name argument only appears in c's error message. stringType() fixes the site
            // type to (int, long) String, which site() then checks.
            linked = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long) String type. That is safe here because site()
         // rejected any call site whose target type differs.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   /**
    * Slot 1 caches the handle to the bootstrap c, shared by every decodeString method.
    */
   private static MethodHandle bootstrapHandle() {
      LinkageCell linked = LinkageCell.cells.get(1);
      if (linked == null) {
         try {
            // findStatic requires c's exact signature, Lookup, String and MethodType returning
            // Object, as built by bootstrapType().
            linked = LinkageCell.keep(
               1, MethodHandles.lookup().findStatic(GlobalTagManager.class, "c", bootstrapType()), null
            );
         } catch (ReflectiveOperationException error) {
            // Reflective failures are converted to the matching LinkageError so they can be cached
            // in a cell like other linkage errors.
            linked = LinkageCell.keep(1, null, LinkageCell.failure(error));
         } catch (LinkageError error) {
            linked = LinkageCell.keep(1, null, error);
         }
      }

      // Throws the cached error if the lookup failed, otherwise returns the handle.
      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
   }

   private static MethodType stringType() {
      return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
   }

   /**
    * Like decodeString0 but uses cell slot 2. Each decodeString method owns one slot from 0 and 2
    * through 9, matching the array size of 10.
    */
   private static String decodeString1(int key, long seed) {
      LinkageCell linked = LinkageCell.cells.get(2);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String decodeString2(int key, long seed) {
      LinkageCell linked = LinkageCell.cells.get(3);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(3, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String decodeString3(int key, long seed) {
      LinkageCell linked = LinkageCell.cells.get(4);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(4, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String decodeString4(int key, long seed) {
      LinkageCell linked = LinkageCell.cells.get(5);
      if (linked == null) {
         try {
            // Same pattern with slot 5 and a different name literal. Since c uses the name only
            // for error text, all slots link to the same target method.
            linked = LinkageCell.keep(5, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String decodeString5(int key, long seed) {
      LinkageCell linked = LinkageCell.cells.get(6);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(6, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String decodeString6(int key, long seed) {
      LinkageCell linked = LinkageCell.cells.get(7);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(7, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String decodeString7(int key, long seed) {
      LinkageCell linked = LinkageCell.cells.get(8);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(8, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   private static String decodeString8(int key, long seed) {
      LinkageCell linked = LinkageCell.cells.get(9);
      if (linked == null) {
         try {
            linked = LinkageCell.keep(9, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringType()), null);
         } catch (LinkageError error) {
            linked = LinkageCell.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw LinkageCell.pass(thrown);
      }
   }

   // Holds one linked call site (or its linkage failure) per slot.
   private static final class LinkageCell {
      /**
       * Ten slots. Slot 1 holds the bootstrap handle and the others hold call sites for the
       * decodeString methods.
       */
      static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(10);
      final Object value;
      final LinkageError error;

      LinkageCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static LinkageCell keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps the first stored cell. Threads that link the same slot concurrently
         // all return the winner's value or error, not their own.
         cells.compareAndSet(cell, null, new LinkageCell(value, error));
         return cells.get(cell);
      }

      Object get() {
         // A cell holds either a value or an error. A stored error is thrown every time get is
         // called, so a failed link is never retried.
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            // The arguments are passed to the bootstrap as the lookup, name and type. arguments[2]
            // is the type the caller expects.
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            // Errors pass through unchanged, while any other Throwable is wrapped in
            // BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires a bootstrap whose first parameter is a Lookup and which takes at least two
            // parameters.
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               // The identity handle for the class in arguments[2] casts or converts the
               // bootstrap's result to that type. A value that cannot convert fails and is wrapped
               // below.
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned as is. Otherwise the default is
         // IncompatibleClassChangeError, replaced by the error that matches the exception type.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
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

            // The cause is the original cause when present, else the reflective exception itself,
            // so the stack trace stays reachable.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Same unchecked rethrow as the outer rethrow, so the decodeString methods can write throw
       * LinkageCell.pass(thrown).
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
