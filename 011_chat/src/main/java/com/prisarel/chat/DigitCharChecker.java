/*
 * Offers lenient number parsing, human-readable size and ratio formatting, and a test of whether a
 * character belongs to an allowed set. The parse methods return a fallback, or null in the
 * one-argument forms, instead of throwing. The number pattern, the unit labels, the zero-size
 * text, the separator and the allowed set are not literals. The static initializer fills a table
 * of Base64 ciphertexts, and each string is then fetched through a lazily linked MutableCallSite
 * that bootstrap binds to a static method of this class. Method a decrypts entries and caches the
 * plaintext by index. CallSiteLinker keeps each link result, or its LinkageError, in one shared
 * slot per site.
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
import java.text.DecimalFormat;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * All members are static and the class holds no instance state. The static initializer must finish
 * before any formatting or character test can work.
 */
public class DigitCharChecker {

   private static long secondUnitMask;
   private static long firstUnitKey;
   private static int unitCount;
   /**
    * Formats the scaled number in formatSize. Its pattern is a decrypted string set once in the
    * static initializer.
    */
   private static final DecimalFormat sizeFormat;
   private static int fifthUnitSlot;
   private static int firstPower;
   private static int encryptedTableSize;
   private static long formatPatternKey;
   private static int fifthUnitIndex;
   private static int secondUnitSlot;
   private static int secondUnitIndex;
   private static int firstUnitIndexMask;
   private static long labelKey;
   private static int falseFlag;
   // decrypted strings, filled lazily by index
   private static String[] decryptedStrings;
   private static int firstUnitIndex;
   /**
    * Threshold compared with the String.indexOf result in isAllowedChar; a result above it counts
    * as the character being present.
    */
   private static int missingIndex;
   private static int firstUnitSlot;
   private static double unitBase;
   private static long allowedCharsKey;
   /**
    * unitDivisors[i] holds powerBase to the power i, one entry per unit label, so formatSize
    * divides by the divisor of the unit it picked.
    */
   private static final double[] unitDivisors;
   private static final String decodedMessage;
   private static long fourthUnitKey;
   /**
    * Written by loadStringTable and XORed there with a fixed constant to form the eight key bytes.
    */
   private static long stringKeySeed;
   private static double percentFactor;
   private static int fourthUnitIndex;
   private static long zeroSizeMask;
   private static long separatorMask;
   private static int labelIndexMask;
   private static int allowedCharsIndex = (0 >>> 123 | 0 << ~123 + 1) & ~0;
   private static long thirdUnitMask;
   private static long separatorKey;
   private static long secondUnitKey;
   private static long fifthUnitKey;
   private static int messageIndex;
   /**
    * Lengths of the plaintext cache and the ciphertext table; every index passed to a must be
    * below both.
    */
   private static int decryptedCacheSize;
   private static long thirdUnitKey;
   private static long fourthUnitMask;
   private static int thirdUnitIndex;
   private static double powerBase;
   private static int zeroSizeIndex;
   private static final String decodedLabel;
   private static int formatPatternIndex;
   private static int thirdUnitSlot;
   private static int fifthUnitIndexMask;
   private static long messageKey;
   /**
    * isAllowedChar reads only the lowest bit of trueFlag and falseFlag, to pick the boolean it
    * returns.
    */
   private static int trueFlag;
   private static long allowedCharsMask;
   /**
    * Unit labels indexed like unitDivisors; formatSize appends the label at the computed unit
    * index.
    */
   private static final String[] sizeUnits;
   // Base64 encoded, encrypted strings indexed like decryptedStrings
   private static String[] encryptedStrings;
   private static long zeroSizeKey;
   private static int separatorIndex;
   /**
    * log10 of unitBase, used to turn log10(size) into a logarithm in base unitBase.
    */
   private static final double logBase;
   private static int labelIndex;
   private static int messageIndexMask;
   private static int fourthUnitSlot;
   private static long formatPatternMask;

   static {
      // The key, mask and index fields are assigned first because the string lookups below read
      // them. Each lookup combines its pair at call time, either as index & mask or as key ^ mask.
      allowedCharsKey = Long.reverse(8461309855329549854L);
      allowedCharsMask = Long.reverse(4179340454199820288L);
      missingIndex = (-1 >>> 128 | -1 << -128) & ~0;
      trueFlag = (268435456 >>> 220 | 268435456 << ~220 + 1) & ~0;
      falseFlag = (0 >>> 187 | 0 << ~187 + 1) & ~0;
      percentFactor = Double.longBitsToDouble(Long.reverse(39426L));
      zeroSizeIndex = Integer.reverse(Integer.MIN_VALUE);
      zeroSizeKey = Long.reverse(8461309855329549854L);
      zeroSizeMask = Long.reverse(4179340454199820288L);
      separatorIndex = Integer.reverse(1073741824);
      separatorKey = Long.reverse(8461309855329549854L);
      separatorMask = Long.reverse(4179340454199820288L);
      decryptedCacheSize = 1408 >>> 135 | 1408 << -135;
      encryptedTableSize = (704 >>> 230 | 704 << -230) & ~0;
      labelIndex = Integer.reverse(-1073741824);
      labelIndexMask = -1 >>> 50 | -1 << -50;
      labelKey = Long.reverse(5723121281888288286L);
      messageIndex = (4 >>> 128 | 4 << -128) & ~0;
      messageIndexMask = -1 >>> 40 | -1 << -40;
      messageKey = Long.reverse(5723121281888288286L);
      formatPatternIndex = 1310720 >>> 210 | 1310720 << -210;
      formatPatternKey = Long.reverse(8461309855329549854L);
      formatPatternMask = Long.reverse(4179340454199820288L);
      unitCount = (671088640 >>> 91 | 671088640 << ~91 + 1) & ~0;
      firstUnitSlot = (0 >>> 194 | 0 << ~194 + 1) & ~0;
      firstUnitIndex = Integer.reverse(1610612736);
      firstUnitIndexMask = (-1 >>> 145 | -1 << ~145 + 1) & ~0;
      firstUnitKey = Long.reverse(5723121281888288286L);
      secondUnitSlot = (67108864 >>> 58 | 67108864 << -58) & ~0;
      secondUnitIndex = Integer.reverse(-536870912);
      secondUnitKey = Long.reverse(8461309855329549854L);
      secondUnitMask = Long.reverse(4179340454199820288L);
      thirdUnitSlot = (4194304 >>> 21 | 4194304 << -21) & ~0;
      thirdUnitIndex = Integer.MIN_VALUE >>> 60 | Integer.MIN_VALUE << ~60 + 1;
      thirdUnitKey = Long.reverse(8461309855329549854L);
      thirdUnitMask = Long.reverse(4179340454199820288L);
      fourthUnitSlot = Integer.reverse(-1073741824);
      fourthUnitIndex = Integer.reverse(-1879048192);
      fourthUnitKey = Long.reverse(8461309855329549854L);
      fourthUnitMask = Long.reverse(4179340454199820288L);
      fifthUnitSlot = (2 >>> 31 | 2 << ~31 + 1) & ~0;
      fifthUnitIndex = Integer.reverse(1342177280);
      fifthUnitIndexMask = -1 >>> 23 | -1 << ~23 + 1;
      fifthUnitKey = Long.reverse(5723121281888288286L);
      unitBase = Double.longBitsToDouble(Long.reverse(2306L));
      firstPower = (0 >>> 13 | 0 << -13) & ~0;
      powerBase = Double.longBitsToDouble(Long.reverse(2306L));
      // Both tables must exist before loadStringTable writes ciphertexts and before any lookup
      // reads or caches an entry. Moving these lines below the lookups would fail with
      // NullPointerException.
      decryptedStrings = new String[decryptedCacheSize];
      encryptedStrings = new String[encryptedTableSize];
      loadStringTable();
      // Each stringSite method uses its own linker cell, so its first call here links that site
      // and any later call reuses it.
      decodedLabel = stringSite0(labelIndex & labelIndexMask, labelKey);
      decodedMessage = stringSite1(messageIndex & messageIndexMask, messageKey);
      sizeFormat = new DecimalFormat(stringSite2(formatPatternIndex, formatPatternKey ^ formatPatternMask));
      // The slot fields decide where each label lands. unitCount must exceed every slot value, or
      // the store throws ArrayIndexOutOfBoundsException.
      String[] units = new String[unitCount];
      units[firstUnitSlot] = stringSite3(firstUnitIndex & firstUnitIndexMask, firstUnitKey);
      units[secondUnitSlot] = stringSite4(secondUnitIndex, secondUnitKey ^ secondUnitMask);
      units[thirdUnitSlot] = stringSite5(thirdUnitIndex, thirdUnitKey ^ thirdUnitMask);
      units[fourthUnitSlot] = stringSite6(fourthUnitIndex, fourthUnitKey ^ fourthUnitMask);
      units[fifthUnitSlot] = stringSite7(fifthUnitIndex & fifthUnitIndexMask, fifthUnitKey);
      sizeUnits = units;
      // unitBase and powerBase are set from the same expression, so the exponent found with
      // logBase and the divisors in unitDivisors rest on one base.
      logBase = Math.log10(unitBase);
      unitDivisors = new double[sizeUnits.length];
      // divisor for each unit is a power of the unit base
      for (int power = firstPower; power < unitDivisors.length; power++) {
         unitDivisors[power] = Math.pow(powerBase, power);
      }
   }

   @Nullable
   public static Double parseDouble(String text) {
      return parseDouble(text, (Double) null);
   }

   @Nullable
   public static Short parseShort(String text) {
      return parseShort(text, (Short) null);
   }

   @Nullable
   public static Long parseLong(String text) {
      return parseLong(text, (Long) null);
   }

   @Nullable
   public static Integer parseInteger(String text) {
      return parseInteger(text, (Integer) null);
   }

   /**
    * Short.valueOf reads an optional sign and decimal digits. Out-of-range input such as "40000",
    * or text with surrounding spaces, throws NumberFormatException and so yields fallback.
    */
   public static Short parseShort(String text, Short fallback) {
      if (text == null) {
         return fallback;
      }
      try {
         return Short.valueOf(text);
      } catch (NumberFormatException e) {
         return fallback;
      }
   }

   /**
    * Double.valueOf accepts leading and trailing whitespace, exponents, and the words NaN and
    * Infinity, so those inputs return a value rather than fallback.
    */
   public static Double parseDouble(String text, Double fallback) {
      if (text == null) {
         return fallback;
      }
      try {
         return Double.valueOf(text);
      } catch (NumberFormatException e) {
         return fallback;
      }
   }

   /**
    * A value outside the int range, for example "2147483648", throws NumberFormatException inside
    * valueOf and so returns fallback. A null fallback is what gives the one-argument form its null
    * result.
    */
   public static Integer parseInteger(String text, Integer fallback) {
      if (text == null) {
         return fallback;
      }
      try {
         return Integer.valueOf(text);
      } catch (NumberFormatException e) {
         return fallback;
      }
   }

   /**
    * Same contract as parseInteger, but over the long range; a fallback of null passes through
    * unchanged.
    */
   public static Long parseLong(String text, Long fallback) {
      if (text == null) {
         return fallback;
      }
      try {
         return Long.valueOf(text);
      } catch (NumberFormatException e) {
         return fallback;
      }
   }

   /**
    * Throws any Throwable without declaring it. At the call site T is inferred as
    * RuntimeException, and the unchecked cast does nothing at runtime. The RuntimeException return
    * type lets callers write throw rethrow(x), so the compiler sees that the path ends.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   // Decrypts and caches the string at the given index; linked by name through bootstrap
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
         InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The key is derived on every call, but the cache check ignores it. Once an index is filled,
      // later calls return the cached text whatever key they pass.
      long keyBits = key ^ 0x5cL ^ 0xc98701c7089c2c5eL;
      if (decryptedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            // The cipher and key factory are fetched only on a cache miss. If either cannot be
            // obtained, a RuntimeException with a message from HelpStrings is thrown instead.
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(HelpStrings.reveal("", (byte) 103, 70));
         }
         // Splits keyBits into eight bytes, most significant first. Byte 0 is the top byte; for
         // pos 1, the left shift by 8 drops that byte so >>> 56 keeps the next one; pos 7 shifts
         // by 56 and keeps the lowest byte.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (keyBits >>> 56);
         for (int pos = 1; pos < 8; pos++) {
            keyBytes[pos] = (byte) (int) (keyBits << pos * 8 >>> 56);
         }
         // Mode 2 is Cipher.DECRYPT_MODE. The secret comes from a DESKeySpec over the eight key
         // bytes, with an eight-byte IvParameterSpec.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The ciphertext is Base64-decoded, decrypted in one doFinal and read as UTF-8. If this
         // throws, nothing is cached, so the next call for that index tries again.
         decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
               StandardCharsets.UTF_8);
      }
      return decryptedStrings[index];
   }

   /**
    * Builds the call site used by each stringSite method. It looks up a static method of this
    * class by a name and a descriptor built at runtime, adapts it with asType to the requested
    * type, and wraps it in a MutableCallSite. Any failure becomes a RuntimeException whose message
    * includes name and type, with the original as cause.
    */
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         return new MutableCallSite(lookup.findStatic(DigitCharChecker.class,
               new String(new byte[]{97}, StandardCharsets.UTF_8),
               MethodType.fromMethodDescriptorString(MessageFormatterHelper.unmask("", (byte) 56, 67),
                     DigitCharChecker.class.getClassLoader()))
               .asType(type));
      } catch (Exception e) {
         throw new RuntimeException(ErrorStrings.decrypt("", (byte) 56, 66) + name
               + HelpStrings.unmask("", (byte) 56, 67) + type.toString(), e);
      }
   }

   /**
    * Must run before any string lookup, because a decodes encryptedStrings[index] and would find
    * no ciphertext otherwise. It sets stringKeySeed, derives eight key bytes the same way a does,
    * initialises a cipher in decrypt mode, and copies ciphertexts from helper classes into the
    * table.
    */
   private static void loadStringTable() {
      try {
         stringKeySeed = 8682859421517821614L;
         long key = stringKeySeed ^ 0xc98701c7089c2c5eL;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (key >>> 56);
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
         }
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int stageCount = 1;
         for (int stage = 0; stage < stageCount; stage++) {
            switch (stage) {
               // Stage 0 fills indices 0 to 10 of the table in index order.
               case 0:
                  encryptedStrings[0] = MessageStrings.decipher("", (byte) 19, 69);
                  encryptedStrings[1] = ExceptionMessages.unscramble("", (byte) 19, 68);
                  encryptedStrings[2] = ItemStrings.decrypt("", (byte) 19, 66);
                  encryptedStrings[3] = DescriptorDecoder2.decipher("", (byte) 19, 69);
                  encryptedStrings[4] = MessageStrings.decode("", (byte) 19, 65);
                  encryptedStrings[5] = HelpStrings.unmask("", (byte) 19, 67);
                  encryptedStrings[6] = StringDecoderHelper.reveal("", (byte) 19, 70);
                  encryptedStrings[7] = StringDecoder3Helper.reveal("", (byte) 19, 70);
                  encryptedStrings[8] = ErrorMessageDecoder.unmask("", (byte) 19, 67);
                  encryptedStrings[9] = StringDecoderHelper.reveal("", (byte) 19, 70);
                  encryptedStrings[10] = HelpStrings.unscramble("", (byte) 19, 68);
                  break;
               case 1:
                  encryptedStrings[0] = ErrorStrings.reveal("", (byte) 19, 70);
                  encryptedStrings[1] = StringDecoderEHelper.unmask("", (byte) 19, 67);
                  encryptedStrings[2] = ItemStrings.reveal("", (byte) 19, 70);
                  encryptedStrings[3] = DescriptorDecoder2.decipher("", (byte) 19, 69);
                  encryptedStrings[4] = StringDecoderEHelper.unscramble("", (byte) 19, 68);
                  encryptedStrings[5] = StringDecoder16Helper.reveal("", (byte) 19, 70);
                  encryptedStrings[6] = ChatStringsHelper.reveal("", (byte) 19, 70);
                  encryptedStrings[7] = StringCipherHelper.decrypt("", (byte) 19, 66);
                  encryptedStrings[8] = ChatStringsHelper.unscramble("", (byte) 19, 68);
                  encryptedStrings[9] = DescriptorDecoder.decipher("", (byte) 19, 69);
                  encryptedStrings[10] = MessageStrings.decrypt("", (byte) 19, 66);
                  break;
               case 2:
                  encryptedStrings[0] = ServerStrings.decrypt("", (byte) 19, 66);
                  break;
               case 4:
                  encryptedStrings[0] = ChatStringsHelper.unscramble("", (byte) 19, 68);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         // Any failure leaves unchanged through rethrow. Because this runs inside the static
         // initializer, an exception that is not an Error reaches the first user of the class as
         // ExceptionInInitializerError.
         throw rethrow(thrown);
      }
   }

   // Formats a size using the largest fitting unit
   public static String formatSize(long size) {
      // Zero and negative sizes return a fixed decrypted string before the logarithm is taken,
      // since it has no finite value for them.
      if (size <= 0L) {
         return stringSite9(zeroSizeIndex, zeroSizeKey ^ zeroSizeMask);
      }
      // Truncating the ratio of logarithms gives the floor of the base-unitBase logarithm of size.
      // With a base b above 3, a size of 3·b² gives unit 2 and scaled 3.0, so the result is
      // sizeFormat's text for 3.0, then the separator string, then sizeUnits[2].
      int unit = (int) (Math.log10(size) / logBase);
      double scaled = size / unitDivisors[unit];
      return sizeFormat.format(scaled) + stringSite10(separatorIndex, separatorKey ^ separatorMask) + sizeUnits[unit];
   }

   /**
    * The multiplication by percentFactor promotes part to double before the division, so no
    * integer division occurs. A total of 0 yields Infinity, -Infinity or NaN rather than an
    * exception.
    */
   public static double ratio(long part, long total) {
      return part * percentFactor / total;
   }

   /**
    * Lazily links cell 0. The first call asks CallSiteLinker.site to run the bootstrap handle with
    * this class's lookup and the (int, long)String type, and keep stores either the call site or
    * the LinkageError. Later calls reuse what was stored, so a failed link rethrows the same error
    * each time. invokeExact needs the exact type, hence the String cast and the int and long
    * arguments.
    */
   private static String stringSite0(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(0, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same lazy linking as stringSite0, but on cell 2. Cell 1 holds the bootstrap handle, so the
    * site cells skip it.
    */
   private static String stringSite1(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(2, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 3, called once for the DecimalFormat pattern.
    */
   private static String stringSite2(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(3, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 4, for the label in the first unit slot.
    */
   private static String stringSite3(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(4, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 5, for the label in the second unit slot.
    */
   private static String stringSite4(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(5, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 6, for the label in the third unit slot.
    */
   private static String stringSite5(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(6, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 7, for the label in the fourth unit slot.
    */
   private static String stringSite6(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(7, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 8, for the label in the fifth unit slot.
    */
   private static String stringSite7(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(8, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 9. isAllowedChar calls it on every test; after the first link it only invokes the cached
    * call site target.
    */
   private static String stringSite8(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(9, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 10, for the zero-size text in formatSize.
    */
   private static String stringSite9(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(10, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 11, the last of the twelve cells, for the separator in formatSize.
    */
   private static String stringSite10(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(11, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Caches in cell 1 the handle that findStatic returns for bootstrapType. A
    * ReflectiveOperationException is turned into the matching LinkageError by failure, so every
    * later call throws that error from get instead of retrying the lookup.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinker linked = CallSiteLinker.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(1,
                  MethodHandles.lookup().findStatic(DigitCharChecker.class, "", bootstrapType()),
                  null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(1, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   /**
    * Matches the signature of bootstrap: (Lookup, String, MethodType) returning Object.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * The type that every string call site is linked with and checked against in site: (int, long)
    * returning String, the same signature as a.
    */
   private static MethodType stringSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   public static boolean isAllowedChar(char c) {
      // c is allowed when it occurs in the string from stringSite8, judged by indexOf exceeding
      // missingIndex. The low bit of trueFlag or falseFlag supplies the result.
      return stringSite8(allowedCharsIndex, allowedCharsKey ^ allowedCharsMask).indexOf(c) > missingIndex
            ? (trueFlag & 1) != 0 : (falseFlag & 1) != 0;
   }

   /**
    * Holds the outcome of one lazy link, either a value or a LinkageError, in one of twelve shared
    * cells. Cell 1 holds the bootstrap handle; the other cells hold the string call sites.
    */
   private static final class CallSiteLinker {
      /**
       * A cell starts null, meaning not yet linked, and does not change after its first non-null
       * store.
       */
      static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(12);
      final Object value;
      final LinkageError error;

      static CallSiteLinker keep(int cell, Object value, LinkageError error) {
         // compareAndSet lets only the first store win. Returning cells.get rather than the new
         // object means threads that linked at the same time all use the one stored result.
         cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
         return cells.get(cell);
      }

      CallSiteLinker(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      Object get() {
         // Rethrows the stored link error on every call, so a failed link stays failed without
         // repeating the work.
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }

      /**
       * Maps reflective exceptions to linkage errors. A LinkageError cause is returned as is.
       * Otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException map to
       * their Error counterparts, and any other exception maps to IncompatibleClassChangeError.
       * The cause is the original's cause when there is one, else the exception itself.
       */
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

      /**
       * Runs the bootstrap handle with (lookup, name, type) and accepts only a CallSite whose
       * target type equals arguments[2]. Errors pass through unchanged. Any other throwable is
       * wrapped in BootstrapMethodError, a LinkageError that the stringSite methods then store;
       * this includes the RuntimeException from bootstrap and the ClassCastException or
       * WrongMethodTypeException raised here.
       */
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

      /**
       * The same unchecked rethrow as rethrow. It lets the Throwable from invokeExact, including
       * checked crypto exceptions from a, leave the String-returning site methods unchanged.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
