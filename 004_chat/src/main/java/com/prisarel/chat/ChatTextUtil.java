/*
 * Renders BungeeCord chat components as legacy formatted text and pulls sender and mention details
 * out of tagged chat messages with regular expressions. The patterns, a reflected parent field and
 * the fallback flag are all built once in the static initializer from strings stored in Base64 and
 * deciphered on demand by a(), which each decodeSiteN reaches through a call site linked lazily
 * and kept in CallSiteCache. parseTag and parseMention run several patterns over the same message
 * and take one capture group from each. The renderers prepend each component's formatting, and
 * resolveColor climbs to parent components when a component has no color of its own.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

public class ChatTextUtil {
   /**
    * Optional pattern for parseTag; a miss leaves the sender's extra value null rather than
    * rejecting the tag.
    */
   public static final Pattern extraPattern;
   /**
    * Set once in the static initializer from the low bit of fallbackFlag or flagIndex, depending
    * on decryptReady.
    */
   public static final boolean useFallback;
   private static final boolean decryptReady;
   /**
    * Parent-link field of BaseComponent, found by name at class load and read reflectively by
    * resolveColor.
    */
   private static final Field parentField;
   public static final Pattern namePattern;
   public static final Pattern uuidMostPattern;
   public static final Pattern uuidLeastPattern;
   public static final Pattern indexPattern;
   /**
    * Base64 ciphertexts filled by initEncryptedStrings; slot i is deciphered into decryptedCache
    * slot i.
    */
   private static String[] encryptedStrings;
   /**
    * Plaintexts filled lazily by a(); a null slot means that string has not been deciphered yet.
    */
   private static String[] decryptedCache;
   /**
    * Each index field below pairs with a key, or a key and a mask, that together form the (index,
    * key) arguments of one decode site; keys are combined by xor and indexes by and before use.
    */
   private static int colorErrorIndex = Integer.reverse(0);
   private static int flagIndex;
   private static long cipherSeed;
   private static int uuidLeastPatternIndex;
   private static long uuidLeastPatternKey;
   private static long uuidLeastPatternKeyMask;
   private static int groupIndex;
   private static int extraPatternIndex;
   private static long extraPatternKey;
   private static long extraPatternKeyMask;
   private static long colorErrorKey;
   private static long colorErrorKeyMask;
   private static long presenceKey;
   private static long fieldNameKey;
   private static long namePatternKey;
   private static long indexPatternKey;
   private static long uuidMostPatternKey;
   private static int presenceIndex;
   private static int presenceMask;
   private static int presenceArgCount;
   private static int fallbackFlag;
   private static int fieldNameSlot;
   private static int fieldNameIndex;
   private static int namePatternIndex;
   private static int namePatternMask;
   private static int indexPatternIndex;
   private static int indexPatternMask;
   private static int uuidMostPatternIndex;
   private static int uuidMostPatternMask;
   private static int decryptedCacheSize;
   private static int encryptedStringsSize;
   private static int fieldNameCount;

   // Bootstrap that binds every decode site to a static method of this class.
   private static Object createBootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         // The resolved static method is adapted with asType to the caller's requested type, so
         // the site's target type equals the type that CallSiteCache.site later checks.
         return new MutableCallSite(lookup.findStatic(ChatTextUtil.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ByteStringDecoder.decode("", (byte)51, 65), ChatTextUtil.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         // Any lookup or adaptation failure surfaces as an unchecked exception naming the site and
         // its requested type.
         throw new RuntimeException(StringDecoder4.unscramble("", (byte)51, 67) + name + StringDecoder1.unscramble("", (byte)51, 67) + type.toString(), e);
      }
   }

   @Nullable
   public static ChatSender parseTag(String message) {
      // Each pattern is searched independently from the start of the message, so the tagged fields
      // may appear in any order.
      String name = matchGroup(namePattern, message);
      String uuidMost = matchGroup(uuidMostPattern, message);
      String uuidLeast = matchGroup(uuidLeastPattern, message);
      String extra = matchGroup(extraPattern, message);
      // Only name and both UUID halves are required; extra is passed on even when null.
      if (name != null && uuidMost != null && uuidLeast != null) {
         // Both halves are parsed as decimal longs and throw NumberFormatException otherwise; for
         // example "1" and "2" give 00000000-0000-0001-0000-000000000002.
         UUID uuid = new UUID(Long.parseLong(uuidMost), Long.parseLong(uuidLeast));
         return new ChatSender(name, uuid, extra);
      } else {
         return null;
      }
   }

   @Nullable
   private static String matchGroup(Pattern pattern, String message) {
      Matcher matcher = pattern.matcher(message);
      // find takes the first match anywhere in the message; the result is null when there is no
      // match or when the chosen group took no part in it.
      return matcher.find() ? matcher.group(groupIndex) : null;
   }

   private static void initEncryptedStrings() {
      try {
         cipherSeed = -8583366014369119125L;
         // The same constant is xored into the key in a(), so both methods derive their DES key
         // from the same scheme.
         long key = cipherSeed ^ 0xcc19adc0053d52e3L;
         Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         // The key is split big-endian: for 0x0102030405060708 the loop yields bytes 01, 02, … 08.
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE, with an IV taken from a freshly allocated eight-byte
         // array.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // With count set to 1 the loop runs only step 0, which fills slots 0 to 7.
         int count = 1;

         for(int step = 0; step < count; ++step) {
            switch(step) {
            case 0:
               encryptedStrings[0] = StringDecoderD.unscramble("", (byte)25, 67);
               encryptedStrings[1] = StringDecoder16.decipher("", (byte)25, 68);
               encryptedStrings[2] = ErrorCodec.decrypt("", (byte)25, 69);
               encryptedStrings[3] = ByteStringDecoder.decipher("", (byte)25, 68);
               encryptedStrings[4] = StringDecoder16.unmask("", (byte)25, 66);
               encryptedStrings[5] = StringDecoder17.decipher("", (byte)25, 68);
               encryptedStrings[6] = StringDecoderC.unscramble("", (byte)25, 67);
               encryptedStrings[7] = StringDecoderE.decode("", (byte)25, 65);
               break;
            case 1:
               encryptedStrings[0] = LabelCodec.decipher("", (byte)25, 68);
               encryptedStrings[1] = StringDecoderD.decode("", (byte)25, 65);
               encryptedStrings[2] = MessageFormatter.decipher("", (byte)25, 68);
               encryptedStrings[3] = PhraseCodec.decode("", (byte)25, 65);
               encryptedStrings[4] = StringDecoder15.decipher("", (byte)25, 68);
               encryptedStrings[5] = StringDecoder17.reveal("", (byte)25, 70);
               encryptedStrings[6] = StringDecoder5.decipher("", (byte)25, 68);
               encryptedStrings[7] = DescriptorDecoder.unmask("", (byte)25, 66);
               break;
            case 2:
               encryptedStrings[0] = StringDecoderE.decipher("", (byte)25, 68);
               break;
            case 4:
               encryptedStrings[0] = StringDecoder9.reveal("", (byte)25, 70);
            case 3:
            }
         }

      } catch (Throwable thrown) {
         // rethrow lets the original throwable, checked or not, leave the initializer unwrapped.
         throw rethrow(thrown);
      }
   }

   /**
    * Renders the component and all of its descendants depth-first, each one's text preceded by its
    * own legacy formatting codes.
    */
   public static String toPlainText(BaseComponent component) {
      StringBuilder builder = new StringBuilder();
      appendComponent(component, builder);
      return builder.toString();
   }

   // Decrypts and caches the string at the given index; linked by name from the decode sites.
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // Callers pass the key already combined from their stored fields; the extra xors turn it
      // into the 64-bit value that is split into DES key bytes.
      long derivedKey = key ^ 0x24L ^ 0xcc19adc0053d52e3L;
      // Each slot is deciphered once; later calls for the same index return the cached string
      // without building a cipher.
      if (decryptedCache[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         } catch (Exception e) {
            // A failure to obtain the cipher or key factory is reported as an unchecked exception
            // with a deciphered message.
            throw new RuntimeException(StringDecoder15.reveal("", (byte)103, 70));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(derivedKey >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(derivedKey << i * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The slot must already hold ciphertext from initEncryptedStrings; it is Base64-decoded,
         // deciphered and read as UTF-8.
         decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
      }

      return decryptedCache[index];
   }

   @Nullable
   public static LangEntry parseMention(String message) {
      // Both groups must be found; the entry keeps the whole original message alongside the parsed
      // name and number.
      String name = matchGroup(namePattern, message);
      String indexStr = matchGroup(indexPattern, message);
      if (name != null && indexStr != null) {
         // Integer.parseInt throws NumberFormatException when the group is not a decimal int.
         int index = Integer.parseInt(indexStr);
         return new LangEntry(name, index, message);
      } else {
         return null;
      }
   }

   /**
    * Unlike toPlainText, this renders only this component's own formatting and text and ignores
    * its extra children.
    */
   public static String toLegacyText(BaseComponent component) {
      StringBuilder builder = new StringBuilder();
      appendFormatting(component, builder);
      if (component instanceof TextComponent) {
         builder.append(((TextComponent)component).getText());
      }

      return builder.toString();
   }

   private static void appendFormatting(BaseComponent component, StringBuilder builder) {
      // The color may be inherited from an ancestor through resolveColor, so an uncolored child
      // still emits a color code.
      ChatColor color = resolveColor(component);
      if (color != null) {
         // The color is appended before the style codes because a legacy color code clears any
         // styles set before it.
         builder.append(color);
      }

      if (component.isBold()) {
         builder.append(ChatColor.BOLD);
      }

      if (component.isItalic()) {
         builder.append(ChatColor.ITALIC);
      }

      if (component.isUnderlined()) {
         builder.append(ChatColor.UNDERLINE);
      }

      if (component.isStrikethrough()) {
         builder.append(ChatColor.STRIKETHROUGH);
      }

      if (component.isObfuscated()) {
         builder.append(ChatColor.MAGIC);
      }

   }

   private static void appendComponent(BaseComponent component, StringBuilder builder) {
      appendFormatting(component, builder);
      if (component instanceof TextComponent) {
         builder.append(((TextComponent)component).getText());
      }

      // A null extra list marks a leaf; children share the same builder, so their output follows
      // the parent's text in order.
      List<BaseComponent> extra = component.getExtra();
      if (extra != null) {
         extra.forEach((child) -> appendComponent(child, builder));
      }

   }

   @Nullable
   public static ChatColor resolveColor(BaseComponent component) {
      // getColorRaw reports only the color set directly on this component, or null when none is
      // set.
      if (component.getColorRaw() != null) {
         return component.getColorRaw();
      } else {
         BaseComponent parent;
         try {
            // The parent is read reflectively through the field found at class load.
            parent = (BaseComponent)parentField.get(component);
         } catch (Exception e) {
            // Reflective access failures are wrapped with a message deciphered through
            // decodeSite7.
            throw new RuntimeException(decodeSite7(colorErrorIndex, colorErrorKey ^ colorErrorKeyMask), e);
         }

         // Climbs parent links until a color is found or the chain ends; a child with no color
         // whose parent is RED yields RED.
         return parent != null ? resolveColor(parent) : null;
      }
   }

   /**
    * On first use the site is linked through the bootstrap handle and stored in cell 0; a
    * LinkageError is stored instead, so every later call rethrows that same error.
    */
   private static String decodeSite0(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long) to String shape, which siteType supplies when
         // linking.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Cell 1 holds the bootstrap handle shared by all decode sites; a reflective lookup failure is
    * converted into the matching LinkageError and cached.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteCache linked = CallSiteCache.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatTextUtil.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(1, null, error);
         }
      }

      // get rethrows the cached error when linking failed.
      return (MethodHandle)linked.get();
   }

   /**
    * Matches the (Lookup, String, MethodType) to Object signature of createBootstrap.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Matches the (int, long) to String signature of a().
    */
   private static MethodType siteType() {
      Class<?>[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same scheme as decodeSite0; each decodeSiteN owns cell N+1, so each site links and fails
    * independently of the others.
    */
   private static String decodeSite1(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

   private static String decodeSite2(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

   private static String decodeSite3(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

   private static String decodeSite4(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

   private static String decodeSite5(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

   private static String decodeSite6(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

   /**
    * Uses cell 8, the last of the nine cells; its only caller shown is the error path in
    * resolveColor.
    */
   private static String decodeSite7(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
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

   /**
    * The unchecked cast lets any throwable escape without a throws clause, and the return type
    * lets callers write throw in front of the call.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T) t;
   }

   static {
      // Keys are produced with Long.reverse and indexes with bit rotations; an expression x >>> n
      // | x << -n, with ~n + 1 equal to -n, rotates x right by n mod 32, and & ~0 leaves the value
      // unchanged.
      colorErrorKey = Long.reverse(-3016714572317620463L);
      colorErrorKeyMask = Long.reverse(2594073385365405696L);
      groupIndex = (4096 >>> 76 | 4096 << ~76 + 1) & ~0;
      decryptedCacheSize = Integer.reverse(268435456);
      encryptedStringsSize = (65536 >>> 173 | 65536 << -173) & ~0;
      presenceIndex = Integer.reverse(Integer.MIN_VALUE);
      presenceMask = -1 >>> 129 | -1 << ~129 + 1;
      presenceKey = Long.reverse(-999101939255638255L);
      presenceArgCount = (0 >>> 186 | 0 << -186) & ~0;
      fallbackFlag = (16384 >>> 174 | 16384 << -174) & ~0;
      flagIndex = (0 >>> 1 | 0 << ~1 + 1) & ~0;
      fieldNameCount = (16777216 >>> 184 | 16777216 << -184) & ~0;
      fieldNameSlot = Integer.reverse(0);
      fieldNameIndex = (16384 >>> 13 | 16384 << -13) & ~0;
      fieldNameKey = Long.reverse(-999101939255638255L);
      namePatternIndex = 6144 >>> 139 | 6144 << ~139 + 1;
      namePatternMask = (-1 >>> 180 | -1 << ~180 + 1) & ~0;
      namePatternKey = Long.reverse(-999101939255638255L);
      indexPatternIndex = (8388608 >>> 21 | 8388608 << ~21 + 1) & ~0;
      indexPatternMask = Integer.reverse(-1);
      indexPatternKey = Long.reverse(-999101939255638255L);
      uuidMostPatternIndex = 20480 >>> 204 | 20480 << -204;
      uuidMostPatternMask = Integer.reverse(-1);
      uuidMostPatternKey = Long.reverse(-999101939255638255L);
      uuidLeastPatternIndex = (-2147483647 >>> 222 | -2147483647 << ~222 + 1) & ~0;
      uuidLeastPatternKey = Long.reverse(-3016714572317620463L);
      uuidLeastPatternKeyMask = Long.reverse(2594073385365405696L);
      extraPatternIndex = 7340032 >>> 116 | 7340032 << -116;
      extraPatternKey = Long.reverse(-3016714572317620463L);
      extraPatternKeyMask = Long.reverse(2594073385365405696L);
      // Both arrays must exist before initEncryptedStrings writes into them, and that call must
      // finish before any decode site runs.
      decryptedCache = new String[decryptedCacheSize];
      encryptedStrings = new String[encryptedStringsSize];
      initEncryptedStrings();
      // The deciphered string is passed as a class name to the presence check together with an
      // array of presenceArgCount nulls.
      decryptReady = ReflectionUtils.isClassPresent(decodeSite0(presenceIndex & presenceMask, presenceKey), new String[presenceArgCount]);
      // When the class is absent the fallback bit comes from fallbackFlag; otherwise it comes from
      // flagIndex.
      useFallback = !decryptReady ? (fallbackFlag & 1) != 0 : (flagIndex & 1) != 0;
      Class componentClass = BaseComponent.class;
      // One candidate field name is placed in the array before BaseComponent is searched for the
      // parent field.
      String[] fieldNames = new String[fieldNameCount];
      fieldNames[fieldNameSlot] = decodeSite1(fieldNameIndex, fieldNameKey);
      parentField = ReflectionHelper.findField(componentClass, fieldNames);
      // All patterns are compiled here, so a failed decipher or an invalid pattern makes class
      // initialization fail and leaves every method of the class unusable.
      namePattern = Pattern.compile(decodeSite2(namePatternIndex & namePatternMask, namePatternKey));
      indexPattern = Pattern.compile(decodeSite3(indexPatternIndex & indexPatternMask, indexPatternKey));
      uuidMostPattern = Pattern.compile(decodeSite4(uuidMostPatternIndex & uuidMostPatternMask, uuidMostPatternKey));
      uuidLeastPattern = Pattern.compile(decodeSite5(uuidLeastPatternIndex, uuidLeastPatternKey ^ uuidLeastPatternKeyMask));
      extraPattern = Pattern.compile(decodeSite6(extraPatternIndex, extraPatternKey ^ extraPatternKeyMask));
   }

   /**
    * Holds either the linked value or the LinkageError for one slot; cells has nine slots, indexed
    * 0 to 8 by the methods above.
    */
   private static final class CallSiteCache {
      final Object value;
      final LinkageError error;
      static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(9);

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteCache keep(int index, Object value, LinkageError error) {
         // compareAndSet from null keeps whichever result was stored first when threads race, and
         // every caller gets that stored winner back.
         cells.compareAndSet(index, null, new CallSiteCache(value, error));
         return cells.get(index);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls the bootstrap with (lookup, name, type) and accepts the result only if it is a
       * CallSite whose target type equals the requested type in args[2].
       */
      static Object site(MethodHandle handle, Object... args) {
         try {
            Object made = handle.invokeWithArguments(args);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            // Errors pass through unchanged; any other throwable is wrapped in
            // BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a handle taking at least two parameters with a Lookup first; its result is passed
       * through identity on the Class in args[2], which converts it to that type.
       */
      static Object constant(MethodHandle handle, Object... args) {
         try {
            if (handle.type().parameterCount() >= 2 && handle.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>)args[2]).invoke(handle.invokeWithArguments(args));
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
       * Maps a reflective exception to the matching LinkageError subtype, with later checks
       * overriding earlier ones; a NoSuchMethodException without a cause becomes a
       * NoSuchMethodError whose cause is that exception.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            // A cause that is already a LinkageError is returned as is, without wrapping.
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

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Like rethrow: rethrows the throwable as it is, so callers see the original type from the
       * invoked target.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
