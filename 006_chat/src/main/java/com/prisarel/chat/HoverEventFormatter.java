/*
 * Builds a show-item hover event for a Bukkit ItemStack by reaching server-internal classes
 * through reflection. The static initializer loads an owner class, an item class and a tag class
 * from candidate names, finds a static method on the owner class that takes one ItemStack, and
 * scans the item class for an instance method that takes and returns the tag type.
 * createHoverEvent passes the stack through that static method, fills a fresh tag through the
 * scanned method and wraps the tag's text in a TextComponent, returning null whenever setup or any
 * step fails. Every message and every class or method name comes from 22 Base64 strings that the
 * decoder `a` decrypts on first use and caches by index. Each named helper reaches `a` through a
 * MutableCallSite that is built once and stored in a Linkage cell, so the string tables must be
 * loaded before any helper runs.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;

public class HoverEventFormatter extends ItemTooltipFormatter {

   private static int itemNameIndex;
   private static int componentCount;
   /**
    * Evaluates to 0, because both shifts act on 0; it is the string index of the first of the four
    * unsupported-setup lines, which use indices 0 to 3.
    */
   private static int unsupportedFirstIndex = 0 >>> 43 | 0 << ~43 + 1;
   private static int tagSecondNameMask;
   private static int itemNameCount;
   private static long initFailedKey;
   /**
    * Per-index cache filled by `a`. A null entry means that string has not been decrypted yet. The
    * static block sizes it to 22.
    */
   private static String[] decryptedStrings;
   private static long itemThirdNameKeyHigh;
   private static long itemNameKey;
   /**
    * After the first unsupported-setup warning it is set to true, so createHoverEvent logs those
    * four lines at most once per class load.
    */
   protected static boolean hoverWarned;
   private static int tagSecondNameSlot;
   private static int tooLongSuffixMask;
   private static long ownerMissingKeyHigh;
   private static int encodedCount;
   private static long tagMissingKeyLow;
   private static int itemNameSlot;
   private static int hoverFailedIndex;
   private static int copyArgCount;
   private static int saveParamCount;
   private static long ownerMissingKeyLow;
   /**
    * Static method on the owner class that takes one ItemStack. It is invoked with a null
    * receiver. It can be set even when the later tag lookup or method scan fails.
    */
   protected static Method nmsCopyMethod;
   private static int copyNameIndex;
   /**
    * Every KeyHigh field gets Long.reverse of this same constant, and every KeyLow field gets the
    * one used for unsupportedFirstKeyLow, so each High ^ Low pair yields the same key. The
    * single-key fields all share a third constant.
    */
   private static long unsupportedFirstKeyHigh = Long.reverse(-7352780137805012475L);
   private static long unsupportedLastKeyHigh;
   /**
    * Base64 text for each string index. `a` decodes an entry only when the matching
    * decryptedStrings slot is still null.
    */
   private static String[] encodedStrings;
   private static long tooLongPrefixKeyLow;
   private static int itemSecondNameSlot;
   private static int initFailedIndex;
   /**
    * Stays null if setup threw or the scan found no match, and createHoverEvent treats null as
    * unsupported. It is assigned last in the initializer, so a non-null value means every earlier
    * lookup succeeded.
    */
   private static Method nbtSaveMethod;
   private static long tagNameKeyLow;
   private static int tagSecondNameIndex;
   private static long tooLongPrefixKeyHigh;
   private static int ownerNameMask;
   private static long ownerNameKey;
   private static int tooLongItemIndex;
   private static int warnedValue;
   private static int tagLengthLimit;
   private static long itemMissingKeyHigh;
   private static int tooLongPrefixIndex;
   private static int tagNameIndex;
   private static int copySuffixMask;
   private static int saveParamSlot;
   private static int componentSlot;
   private static long tooLongLimitKey;
   private static long unsupportedSecondKey;
   private static int methodScanStart;
   private static int ownerNameCount;
   private static int tooLongLimitMask;
   private static int tagNameCount;
   /**
    * Only printed in the too-long warning. It evaluates to 10000 (320000 >>> 5), the same value as
    * the enforced maxTagLength.
    */
   private static int shownTagLimit;
   private static int itemSecondNameIndex;
   private static int itemThirdNameIndex;
   private static int tooLongLimitIndex;
   private static int tooLongSuffixIndex;
   private static int copyArgSlot;
   private static int copySuffixIndex;
   private static long copyMissingKeyHigh;
   private static int unsupportedSecondIndex;
   private static long copySuffixKey;
   private static long tagSecondNameKey;
   /**
    * Instantiated once per hover event through Class.newInstance, so it needs an accessible
    * no-argument constructor.
    */
   private static Class<?> tagClass;
   private static long tagMissingKeyHigh;
   private static int initFailedMask;
   private static int copyParamCount;
   private static long tagNameKeyHigh;
   private static long itemThirdNameKeyLow;
   private static long unsupportedVersionKey;
   private static long tooLongSuffixKey;
   private static long unsupportedFirstKeyLow = Long.reverse(-8358680908399640576L);
   private static long copyNameKeyHigh;
   private static int decryptedCount;
   private static long unsupportedLastKeyLow;
   private static int ownerNameIndex;
   private static int unsupportedLastIndex;
   private static long hoverFailedKeyHigh;
   private static int tagMissingIndex;
   private static long copyNameKeyLow;
   private static int itemMissingIndex;
   private static long copyMissingKeyLow;
   private static long stringKeySeed;
   private static int tagNameSlot;
   private static int unsupportedVersionIndex;
   private static int ownerNameSlot;
   private static int itemThirdNameSlot;
   private static long tooLongItemKey;
   private static long itemMissingKeyLow;
   private static long hoverFailedKeyLow;
   private static int saveArgCount;
   /**
    * Upper bound on the tag text length. Text longer than this gets no hover event.
    */
   private static int maxTagLength;
   private static int copyParamSlot;
   private static int saveArgSlot;
   private static long itemSecondNameKey;
   private static int copyMissingIndex;
   private static int ownerMissingIndex;

   static {
      // Each value below is either a bit reversal or a rotation. Int shifts use only the low five
      // bits of the distance, so x >>> 86 | x << ~86 + 1 rotates right by 22: 8388608 (2^23)
      // becomes 2. Integer.reverse(Integer.MIN_VALUE) moves bit 31 to bit 0 and gives 1.
      unsupportedSecondIndex = Integer.reverse(Integer.MIN_VALUE);
      unsupportedSecondKey = Long.reverse(1582361522898051589L);
      unsupportedVersionIndex = 8388608 >>> 86 | 8388608 << ~86 + 1;
      unsupportedVersionKey = Long.reverse(1582361522898051589L);
      unsupportedLastIndex = Integer.reverse(-1073741824);
      unsupportedLastKeyHigh = Long.reverse(-7352780137805012475L);
      unsupportedLastKeyLow = Long.reverse(-8358680908399640576L);
      warnedValue = Integer.reverse(Integer.MIN_VALUE);
      // Gives 1. 4 >>> 130 shifts by 2, giving 1, and 4 << -130 shifts by 30, which pushes the
      // single bit past bit 31 and leaves 0.
      copyArgCount = 4 >>> 130 | 4 << -130;
      copyArgSlot = 0 >>> 142 | 0 << ~142 + 1;
      saveArgCount = Integer.reverse(Integer.MIN_VALUE);
      saveArgSlot = Integer.reverse(0);
      tagLengthLimit = Integer.reverse(149159936);
      // Gives 10000. 81920000 is 10000 × 2^13, and rotating right by 77 (77 mod 32 = 13) removes
      // the 2^13 while the left shift by 19 overflows to 0.
      maxTagLength = 81920000 >>> 77 | 81920000 << -77;
      tooLongPrefixIndex = Integer.reverse(536870912);
      tooLongPrefixKeyHigh = Long.reverse(-7352780137805012475L);
      tooLongPrefixKeyLow = Long.reverse(-8358680908399640576L);
      tooLongLimitIndex = 40 >>> 3 | 40 << ~3 + 1;
      tooLongLimitMask = (-1 >>> 96 | -1 << ~96 + 1) & ~0;
      tooLongLimitKey = Long.reverse(1582361522898051589L);
      shownTagLimit = 320000 >>> 37 | 320000 << ~37 + 1;
      tooLongItemIndex = Integer.reverse(1610612736);
      tooLongItemKey = Long.reverse(1582361522898051589L);
      tooLongSuffixIndex = Integer.reverse(-536870912);
      tooLongSuffixMask = Integer.reverse(-1);
      tooLongSuffixKey = Long.reverse(1582361522898051589L);
      // Gives 1, because rotating 64 (2^6) right by 166 mod 32 = 6 leaves bit 0. The hover event
      // therefore carries a one-element component array.
      componentCount = 64 >>> 166 | 64 << ~166 + 1;
      componentSlot = Integer.reverse(0);
      hoverFailedIndex = Integer.reverse(268435456);
      hoverFailedKeyHigh = Long.reverse(-7352780137805012475L);
      hoverFailedKeyLow = Long.reverse(-8358680908399640576L);
      // Both counts are 22. Integer.reverse maps bits 30, 29 and 27 to bits 1, 2 and 4, and
      // 23068672 is 22 × 2^20 rotated right by 20. The helper indices below run from 0 to 21, and
      // each index is used once.
      decryptedCount = Integer.reverse(1744830464);
      encodedCount = (23068672 >>> 212 | 23068672 << -212) & ~0;
      ownerNameCount = Integer.reverse(Integer.MIN_VALUE);
      ownerNameSlot = Integer.reverse(0);
      ownerNameIndex = Integer.reverse(-1879048192);
      ownerNameMask = Integer.reverse(-1);
      ownerNameKey = Long.reverse(1582361522898051589L);
      ownerMissingIndex = (20480 >>> 139 | 20480 << -139) & ~0;
      ownerMissingKeyHigh = Long.reverse(-7352780137805012475L);
      ownerMissingKeyLow = Long.reverse(-8358680908399640576L);
      // Three item-class candidates fill slots 0, 1 and 2. Integer.reverse(-1073741824) moves bits
      // 31 and 30 to bits 0 and 1, giving 3.
      itemNameCount = Integer.reverse(-1073741824);
      itemNameSlot = (0 >>> 149 | 0 << -149) & ~0;
      itemNameIndex = Integer.reverse(-805306368);
      itemNameKey = Long.reverse(1582361522898051589L);
      itemSecondNameSlot = Integer.reverse(Integer.MIN_VALUE);
      itemSecondNameIndex = 768 >>> 70 | 768 << ~70 + 1;
      itemSecondNameKey = Long.reverse(1582361522898051589L);
      itemThirdNameSlot = Integer.reverse(1073741824);
      itemThirdNameIndex = (6815744 >>> 19 | 6815744 << -19) & ~0;
      itemThirdNameKeyHigh = Long.reverse(-7352780137805012475L);
      itemThirdNameKeyLow = Long.reverse(-8358680908399640576L);
      itemMissingIndex = 117440512 >>> 183 | 117440512 << -183;
      itemMissingKeyHigh = Long.reverse(-7352780137805012475L);
      itemMissingKeyLow = Long.reverse(-8358680908399640576L);
      copyNameIndex = (2013265920 >>> 251 | 2013265920 << -251) & ~0;
      copyNameKeyHigh = Long.reverse(-7352780137805012475L);
      copyNameKeyLow = Long.reverse(-8358680908399640576L);
      copyParamCount = Integer.reverse(Integer.MIN_VALUE);
      copyParamSlot = (0 >>> 80 | 0 << -80) & ~0;
      copyMissingIndex = Integer.reverse(134217728);
      copyMissingKeyHigh = Long.reverse(-7352780137805012475L);
      copyMissingKeyLow = Long.reverse(-8358680908399640576L);
      copySuffixIndex = 136 >>> 35 | 136 << -35;
      copySuffixMask = -1 >>> 193 | -1 << -193;
      copySuffixKey = Long.reverse(1582361522898051589L);
      tagNameCount = Integer.reverse(1073741824);
      tagNameSlot = Integer.reverse(0);
      tagNameIndex = Integer.reverse(1207959552);
      tagNameKeyHigh = Long.reverse(-7352780137805012475L);
      tagNameKeyLow = Long.reverse(-8358680908399640576L);
      // Gives 1, because 1024 (2^10) rotated right by 202 mod 32 = 10 lands on bit 0. The two tag
      // candidates use slots 0 and 1.
      tagSecondNameSlot = (1024 >>> 202 | 1024 << -202) & ~0;
      tagSecondNameIndex = 304 >>> 4 | 304 << ~4 + 1;
      tagSecondNameMask = Integer.reverse(-1);
      tagSecondNameKey = Long.reverse(1582361522898051589L);
      tagMissingIndex = Integer.reverse(671088640);
      tagMissingKeyHigh = Long.reverse(-7352780137805012475L);
      tagMissingKeyLow = Long.reverse(-8358680908399640576L);
      methodScanStart = Integer.reverse(0);
      saveParamCount = Integer.reverse(Integer.MIN_VALUE);
      saveParamSlot = 0 >>> 97 | 0 << ~97 + 1;
      initFailedIndex = Integer.reverse(-1476395008);
      initFailedMask = Integer.reverse(-1);
      initFailedKey = Long.reverse(1582361522898051589L);
      // Both arrays must exist, and loadEncodedStrings must run, before any decoder helper is
      // called, because `a` reads both arrays. This call sits outside the try, so a failure here
      // fails class initialization.
      decryptedStrings = new String[decryptedCount];
      encodedStrings = new String[encodedCount];
      loadEncodedStrings();
      try {
         String[] ownerNames = new String[ownerNameCount];
         // Index 9 masked with -1 stays 9, so this decodes string 9 into the only slot of a
         // one-element candidate array.
         ownerNames[ownerNameSlot] = ownerClassName(ownerNameIndex & ownerNameMask, ownerNameKey);
         // A null result means no candidate loaded. Each null check below throws a
         // RuntimeException that the catch at the end turns into one logged error.
         Class ownerClass = NmsSoundSender.loadFirstClass(ownerNames);
         if (ownerClass == null) {
            throw new RuntimeException(ownerMissingMessage(ownerMissingIndex, ownerMissingKeyHigh ^ ownerMissingKeyLow));
         }
         String[] itemNames = new String[itemNameCount];
         itemNames[itemNameSlot] = itemClassName(itemNameIndex, itemNameKey);
         itemNames[itemSecondNameSlot] = itemClassSecondName(itemSecondNameIndex, itemSecondNameKey);
         itemNames[itemThirdNameSlot] = itemClassThirdName(itemThirdNameIndex, itemThirdNameKeyHigh ^ itemThirdNameKeyLow);
         // Three candidate names give loadFirstClass alternatives. Only a null result from all of
         // them stops setup.
         Class itemClass = NmsSoundSender.loadFirstClass(itemNames);
         if (itemClass == null) {
            throw new RuntimeException(itemMissingMessage(itemMissingIndex, itemMissingKeyHigh ^ itemMissingKeyLow));
         }
         String copyName = copyMethodName(copyNameIndex, copyNameKeyHigh ^ copyNameKeyLow);
         Class[] copyParams = new Class[copyParamCount];
         copyParams[copyParamSlot] = ItemStack.class;
         // Looks up the method by name on the owner class with one ItemStack parameter. A null
         // result builds its message from a prefix, the owner's canonical name and a suffix.
         if ((nmsCopyMethod = ReflectionHelper.findMethodOrNull(ownerClass, copyName, copyParams)) == null) {
            throw new RuntimeException(copyMissingPrefix(copyMissingIndex, copyMissingKeyHigh ^ copyMissingKeyLow)
                  + ownerClass.getCanonicalName() + copyMissingSuffix(copySuffixIndex & copySuffixMask, copySuffixKey));
         }
         String[] tagNames = new String[tagNameCount];
         tagNames[tagNameSlot] = tagClassName(tagNameIndex, tagNameKeyHigh ^ tagNameKeyLow);
         tagNames[tagSecondNameSlot] = tagClassSecondName(tagSecondNameIndex & tagSecondNameMask, tagSecondNameKey);
         if ((tagClass = NmsSoundSender.loadFirstClass(tagNames)) == null) {
            throw new RuntimeException(tagMissingMessage(tagMissingIndex, tagMissingKeyHigh ^ tagMissingKeyLow));
         }
         // Looks for the instance method that takes the tag type and returns it.
         Method saveMethod = null;
         // getDeclaredMethods returns only methods declared on itemClass itself, in no set order.
         // If several methods match, which one is picked is not fixed.
         Method[] methods = itemClass.getDeclaredMethods();
         int count = methods.length;
         for (int index = methodScanStart; index < count; index++) {
            Method candidate = methods[index];
            // Keeps only instance methods whose return type is exactly tagClass. The next check
            // then requires exactly one parameter of that same type, because saveParamCount is 1
            // and saveParamSlot is 0.
            if (!Modifier.isStatic(candidate.getModifiers()) && candidate.getReturnType() == tagClass) {
               Class[] params = candidate.getParameterTypes();
               if (params.length == saveParamCount && params[saveParamSlot] == tagClass) {
                  saveMethod = candidate;
                  break;
               }
            }
         }
         // If nothing matched, this stores null without throwing, and createHoverEvent later
         // reports the setup as unsupported.
         nbtSaveMethod = saveMethod;
      } catch (Exception e) {
         // Only Exception is caught. A LinkageError rethrown by a decoder helper is an Error, so
         // it escapes and fails class initialization. The log line appends the server version to
         // the decoded message.
         DebugLog.error(initFailedMessage(initFailedIndex & initFailedMask, initFailedKey) + Bukkit.getServer().getVersion(), e);
      }
   }

   /**
    * Returns null when setup failed, when the tag result is null, when the text is too long, or on
    * any throwable. Otherwise it returns a SHOW_ITEM event whose single component holds the tag's
    * text.
    */
   @Override
   @Nullable
   public HoverEvent createHoverEvent(ItemStack stack) {
      // This also covers every failed-setup path, because nbtSaveMethod is the last field the
      // initializer sets.
      if (nbtSaveMethod == null) {
         if (!hoverWarned) {
            DebugLog.info(unsupportedFirstLine(unsupportedFirstIndex, unsupportedFirstKeyHigh ^ unsupportedFirstKeyLow));
            DebugLog.info(unsupportedSecondLine(unsupportedSecondIndex, unsupportedSecondKey));
            DebugLog.info(unsupportedVersionLine(unsupportedVersionIndex, unsupportedVersionKey) + Bukkit.getServer().getVersion());
            DebugLog.info(unsupportedLastLine(unsupportedLastIndex, unsupportedLastKeyHigh ^ unsupportedLastKeyLow));
            // warnedValue is 1, so this sets the flag to true and later calls return null without
            // logging again.
            hoverWarned = warnedValue != 0;
         }
         return null;
      }
      try {
         // A fresh tag per call, so no tag state is carried over between items.
         Object tag = tagClass.newInstance();
         Method copyMethod = nmsCopyMethod;
         Object[] copyArgs = new Object[copyArgCount];
         copyArgs[copyArgSlot] = stack;
         // The receiver is null because the looked-up method is static. It is called with a
         // one-element argument array holding the stack.
         Object nmsItem = copyMethod.invoke(null, copyArgs);
         Method saveMethod = nbtSaveMethod;
         Object[] saveArgs = new Object[saveArgCount];
         saveArgs[saveArgSlot] = tag;
         // Fills the fresh tag from the server item. The returned object, not the argument, is
         // what gets rendered.
         Object saved = saveMethod.invoke(nmsItem, saveArgs);
         if (saved == null) {
            return null;
         }
         String text = saved.toString();
         int limit = tagLengthLimit;
         // The comparison is strict: a 10000-character text passes, while a 10001-character one
         // logs a warning with the length, the limit and the item's material, then yields null.
         if (text.length() > maxTagLength) {
            DebugLog.warn(tooLongPrefix(tooLongPrefixIndex, tooLongPrefixKeyHigh ^ tooLongPrefixKeyLow)
                  + text.length() + tooLongLimitText(tooLongLimitIndex & tooLongLimitMask, tooLongLimitKey)
                  + shownTagLimit + tooLongItemText(tooLongItemIndex, tooLongItemKey) + stack.getType()
                  + tooLongSuffix(tooLongSuffixIndex & tooLongSuffixMask, tooLongSuffixKey));
            return null;
         }
         BaseComponent[] components = new BaseComponent[componentCount];
         // The component text is the tag's toString output.
         components[componentSlot] = new TextComponent(saved.toString());
         return new HoverEvent(HoverEvent.Action.SHOW_ITEM, components);
      } catch (Throwable e) {
         // Catching Throwable turns reflective failures, such as an InvocationTargetException from
         // the invoked methods, and errors into a logged message, so callers only ever see an
         // event or null.
         DebugLog.error(hoverFailedMessage(hoverFailedIndex, hoverFailedKeyHigh ^ hoverFailedKeyLow), e);
         return null;
      }
   }

   // Links a string call site to the decoder method "a".
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      // Resolves the static decoder from a byte-array name and a descriptor string, then uses
      // asType to adapt it to the requested call-site type. That adaptation lets Linkage.site's
      // exact type check pass.
      try {
         return new MutableCallSite(lookup.findStatic(HoverEventFormatter.class,
               new String(new byte[]{97}, StandardCharsets.UTF_8),
               MethodType.fromMethodDescriptorString(DescriptorStrings.decodeFifth("",
               (byte) 86, 69), HoverEventFormatter.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         // Any lookup failure is rethrown with the requested name and type in the message, and the
         // original exception is kept as the cause.
         throw new RuntimeException(LinkErrorStrings.decodeSecond("",
               (byte) 86, 66) + name + LinkErrorSuffixStrings.decodeThird("", (byte) 86, 67)
               + type.toString(), e);
      }
   }

   // Decrypts and caches the encoded string at the given index.
   private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
         InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The call's seed is XORed with two fixed constants to derive this string's key. When the
      // entry is already cached, the key goes unused.
      long key = seed ^ 0x31L ^ 0x33d92f5a33bec94dL;
      if (decryptedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         // Failure to get the cipher or key factory is reported as a RuntimeException with a
         // decoded message, and the original exception is dropped.
         try {
            cipher = Cipher.getInstance(new String(new byte[]{},
                  StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                  StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(CipherErrorStrings.decodeSecond("",
                  (byte) 19, 66));
         }
         // Splits the long into eight bytes, most significant first. For i = 1, shifting left by 8
         // drops the top byte, and >>> 56 then yields the former second byte.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (key >>> 56);
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
         }
         // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Base64-decodes the stored text, decrypts it and reads the result as UTF-8. The padding
         // and block-size exceptions declared above reach the caller through the call site.
         decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
      }
      return decryptedStrings[index];
   }

   /**
    * Fills encodedStrings with the Base64 text for every index. It must finish before `a` is
    * called for any index.
    */
   private static void loadEncodedStrings() {
      try {
         stringKeySeed = -6897920904899743847L;
         // Derives the key bytes and a cipher in the same way `a` does.
         long key = stringKeySeed ^ 0x33d92f5a33bec94dL;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
               StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (key >>> 56);
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
         }
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // With rounds fixed at 1, the loop runs only round 0.
         int rounds = 1;
         for (int round = 0; round < rounds; round++) {
            switch (round) {
               // Round 0 assigns all 22 slots, 0 through 21, which matches encodedCount.
               case 0:
                  encodedStrings[0] = SlotZeroStrings.decodeFourth("",
                        (byte) 58, 68);
                  encodedStrings[1] = SlotOneStrings.decodeSixth("",
                        (byte) 58, 70);
                  encodedStrings[2] = SlotTwoStrings.decodeFifth("",
                        (byte) 58, 69);
                  encodedStrings[3] = SlotThreeStrings.decodeThird("",
                        (byte) 58, 67);
                  encodedStrings[4] = CipherErrorStrings.decodeFourth("",
                        (byte) 58, 68);
                  encodedStrings[5] = SlotFiveStrings.decodeThird("",
                        (byte) 58, 67);
                  encodedStrings[6] = SlotSixStrings.decodeFirst("",
                        (byte) 58, 65);
                  encodedStrings[7] = SlotSevenStrings.decodeFifth("",
                        (byte) 58, 69);
                  encodedStrings[8] = SlotEightStrings.decodeFourth("",
                        (byte) 58, 68);
                  encodedStrings[9] = SlotNineStrings.decodeThird("",
                        (byte) 58, 67);
                  encodedStrings[10] = SlotTenStrings.decodeThird("",
                        (byte) 58, 67);
                  encodedStrings[11] = SlotElevenStrings.decodeSixth("",
                        (byte) 58, 70);
                  encodedStrings[12] = SlotTwoStrings.decodeFourth("",
                        (byte) 58, 68);
                  encodedStrings[13] = SlotThirteenStrings.decodeFirst("",
                        (byte) 58, 65);
                  encodedStrings[14] = DescriptorStrings.decodeSecond("",
                        (byte) 58, 66);
                  encodedStrings[15] = SlotThreeStrings.decodeThird("",
                        (byte) 58, 67);
                  encodedStrings[16] = SlotSixStrings.decodeFifth("",
                        (byte) 58, 69);
                  encodedStrings[17] = SlotNineStrings.decodeFifth("",
                        (byte) 58, 69);
                  encodedStrings[18] = SlotNineStrings.decodeThird("",
                        (byte) 58, 67);
                  encodedStrings[19] = SlotNineteenStrings.decodeFourth("",
                        (byte) 58, 68);
                  encodedStrings[20] = SlotNineteenStrings.decodeFourth("",
                        (byte) 58, 68);
                  encodedStrings[21] = SlotTwentyOneStrings.decodeFourth("",
                        (byte) 58, 68);
                  break;
               case 1:
                  encodedStrings[0] = AltSlotZeroStrings.decodeFourth("",
                        (byte) 58, 68);
                  encodedStrings[1] = SlotThirteenStrings.decodeFifth("",
                        (byte) 58, 69);
                  encodedStrings[2] = DescriptorStrings.decodeFirst("",
                        (byte) 58, 65);
                  encodedStrings[3] = AltSlotThreeStrings.decodeFirst("",
                        (byte) 58, 65);
                  encodedStrings[4] = SlotElevenStrings.decodeSixth("",
                        (byte) 58, 70);
                  encodedStrings[5] = CipherErrorStrings.decodeFifth("",
                        (byte) 58, 69);
                  encodedStrings[6] = AltSlotSixStrings.decodeSixth("",
                        (byte) 58, 70);
                  encodedStrings[7] = SlotTwentyOneStrings.decodeSecond("",
                        (byte) 58, 66);
                  encodedStrings[8] = SlotSevenStrings.decodeFifth("",
                        (byte) 58, 69);
                  encodedStrings[9] = SlotTwoStrings.decodeFifth("",
                        (byte) 58, 69);
                  encodedStrings[10] = AltSlotTenStrings.decodeThird("",
                        (byte) 58, 67);
                  encodedStrings[11] = AltSlotZeroStrings.decodeFourth("",
                        (byte) 58, 68);
                  encodedStrings[12] = CipherErrorStrings.decodeFourth("",
                        (byte) 58, 68);
                  encodedStrings[13] = SlotThirteenStrings.decodeThird("",
                        (byte) 58, 67);
                  encodedStrings[14] = AltSlotFourteenStrings.decodeThird("",
                        (byte) 58, 67);
                  encodedStrings[15] = SlotSixStrings.decodeFourth("",
                        (byte) 58, 68);
                  encodedStrings[16] = AltSlotSixteenStrings.decodeSecond("",
                        (byte) 58, 66);
                  encodedStrings[17] = SlotTwoStrings.decodeSixth("",
                        (byte) 58, 70);
                  encodedStrings[18] = AltSlotSixStrings.decodeThird("",
                        (byte) 58, 67);
                  encodedStrings[19] = SlotZeroStrings.decodeFirst("",
                        (byte) 58, 65);
                  encodedStrings[20] = SlotTenStrings.decodeFourth("",
                        (byte) 58, 68);
                  encodedStrings[21] = LinkErrorStrings.decodeSixth("",
                        (byte) 58, 70);
                  break;
               case 2:
                  encodedStrings[0] = SlotSixStrings.decodeThird("",
                        (byte) 58, 67);
                  break;
               case 4:
                  encodedStrings[0] = AltSlotZeroStrings.decodeFirst("",
                        (byte) 58, 65);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         // Rethrows whatever failed unchanged, with checked exceptions included, so static
         // initialization fails with the real cause.
         throw rethrow(thrown);
      }
   }

   /**
    * The unchecked cast to T lets any Throwable, checked ones included, be thrown without a throws
    * clause. Declaring a RuntimeException return lets callers write throw rethrow(x) so the
    * compiler sees the path end.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Decodes string index 9 through Linkage cell 0.
    */
   private static String ownerClassName(int index, long key) {
      // The first call links the site and stores it. Later calls reuse whatever the cell holds,
      // including a stored failure.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            // Passes this class's lookup, a name and the (int, long) -> String type to the
            // bootstrap handle. site checks that the returned target has that exact type.
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            // A linkage failure is stored in place of a site, so every later call rethrows the
            // same error from get() without retrying.
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         // invokeExact needs the call to match (int, long) -> String exactly. The int and long
         // arguments and the String cast give that type, and dropping the cast would throw
         // WrongMethodTypeException.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         // Rethrows the decoder's exceptions, checked ones included, unchanged.
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 1 holds the handle to the bootstrap method, which is shared by all 22 decoder helpers.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1,
                  MethodHandles.lookup()
                  .findStatic(HoverEventFormatter.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // A reflective lookup failure is converted to the matching LinkageError before it is
            // stored. get() can only throw LinkageError, so this conversion is needed.
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * (Lookup, String, MethodType) -> Object, the bootstrap method's signature.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * (int, long) -> String, the decoder signature that every call site must expose.
    */
   private static MethodType decoderType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Cell 2, index 10. Called when no owner class candidate loads.
    */
   private static String ownerMissingMessage(int index, long key) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 3, index 11. Gives the first item-class candidate.
    */
   private static String itemClassName(int index, long key) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 4, index 12. Gives the second item-class candidate.
    */
   private static String itemClassSecondName(int index, long key) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 5, index 13. Gives the third item-class candidate.
    */
   private static String itemClassThirdName(int index, long key) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 6, index 14. Called when no item-class candidate loads.
    */
   private static String itemMissingMessage(int index, long key) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 7, index 15. Gives the method name looked up on the owner class with an ItemStack
    * parameter.
    */
   private static String copyMethodName(int index, long key) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 8, index 16. Gives the text placed before the owner's canonical name when that method is
    * missing.
    */
   private static String copyMissingPrefix(int index, long key) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 9, index 17. Gives the text placed after the owner's canonical name in the same message.
    */
   private static String copyMissingSuffix(int index, long key) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 10, index 18. Gives the first tag-class candidate.
    */
   private static String tagClassName(int index, long key) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 11, index 19. Gives the second tag-class candidate.
    */
   private static String tagClassSecondName(int index, long key) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 12, index 20. Called when neither tag candidate loads.
    */
   private static String tagMissingMessage(int index, long key) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 13, index 21. Gives the prefix of the setup-failure log line, which is followed by the
    * server version.
    */
   private static String initFailedMessage(int index, long key) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 14, index 0. Gives the first of the four once-only unsupported lines.
    */
   private static String unsupportedFirstLine(int index, long key) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 15, index 1. Gives the second unsupported line.
    */
   private static String unsupportedSecondLine(int index, long key) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 16, index 2. Gives the unsupported line that the server version is appended to.
    */
   private static String unsupportedVersionLine(int index, long key) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 17, index 3. Gives the last unsupported line.
    */
   private static String unsupportedLastLine(int index, long key) {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 18, index 4. Gives the start of the too-long warning, which is followed by the text
    * length.
    */
   private static String tooLongPrefix(int index, long key) {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 19, index 5. Gives the text placed before the printed limit.
    */
   private static String tooLongLimitText(int index, long key) {
      Linkage linked = Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 20, index 6. Gives the text placed before the item's material type.
    */
   private static String tooLongItemText(int index, long key) {
      Linkage linked = Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 21, index 7. Gives the end of the too-long warning.
    */
   private static String tooLongSuffix(int index, long key) {
      Linkage linked = Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 22, index 8. Gives the message logged when building a hover event throws.
    */
   private static String hoverFailedMessage(int index, long key) {
      Linkage linked = Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(22, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Holds the lazily linked value, or the linkage error, for each call site.
   private static final class Linkage {
      /**
       * 23 cells: cell 1 holds the bootstrap handle, and cells 0 and 2 to 22 hold one call site
       * per decoder helper.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(23);
      /**
       * Set on success. When error is set, this is null.
       */
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet from null lets the first stored result win. Re-reading the cell means racing
       * threads all get that same instance, even one holding an error.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * A stored linkage failure is thrown again on every access.
       */
      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * Runs the bootstrap with (lookup, name, type). It rejects a result that is not a CallSite,
       * or whose target type differs from arguments[2].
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

      /**
       * Requires a bootstrap that takes at least two parameters with Lookup first. Its result
       * passes through an identity handle of the class in arguments[2], which casts it to that
       * type.
       */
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
       * A LinkageError cause is returned as is. Otherwise the exception type picks the error:
       * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
       * IncompatibleClassChangeError for the rest.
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
         // The new error was built with only a message, so initCause can still attach the original
         // cause, or the exception itself when it has none.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Like rethrow, the unchecked cast lets any Throwable escape unchanged, and the
       * RuntimeException return type lets callers write throw pass(x).
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
