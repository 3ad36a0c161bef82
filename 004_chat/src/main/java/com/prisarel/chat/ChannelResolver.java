/*
 * Finds the Netty Channel behind a Velocity InboundConnection by reading non-public fields through
 * reflection. The static block fills a table of encoded strings, then resolves two connection
 * classes, a channel-holder class and the fields that link them; if a required one is missing, the
 * class fails to initialize. A wrapper class whose delegate field holds the inner connection is
 * also handled if it is present. getChannel walks connection, then holder, then Channel using the
 * cached Field objects. The class names, field name and messages used here come from stringSite
 * methods, which lazily link a cached call site that ends in the decrypting, caching method a.
 */
package com.prisarel.chat;

import com.velocitypowered.api.proxy.InboundConnection;

import io.netty.channel.Channel;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChannelResolver {
   /**
    * The int index and mask fields below are combined as index & mask, and the long key and mask
    * fields as key ^ mask, when each string is fetched; the static block assigns all of them
    * before any fetch.
    */
   private static int delegateFieldNameMask;
   private static int directChannelHolderFieldIndex;
   private static int connectionClassArgCount;
   private static long logSuffixMask;
   /**
    * Connection class whose instances hold the channel holder directly; getChannel compares each
    * connection's class against it.
    */
   private static final Class<?> directConnectionClass;
   private static int logArgCount;
   /**
    * Field of directConnectionClass whose type is channelHolderClass, read on the first branch of
    * getChannel.
    */
   private static final Field directChannelHolderField;
   private static long logPrefixMask;
   private static int connectionClassNameIndex;
   private static long wrapperClassNameMask;
   private static int connectionClassErrorIndex;
   private static long channelHolderFieldErrorMask;
   private static int delegateFieldErrorMask;
   private static int secondPreloadIndex;
   private static int channelHolderFieldErrorIndex;
   private static long connectionClassNameKey;
   /**
    * Field of channelHolderClass typed as Channel, the last hop in getChannel; the static block
    * does not check it for null.
    */
   private static final Field channelField;
   private static int wrapperClassNameIndex;
   private static long logPrefixKey;
   private static int directChannelHolderFieldErrorIndex;
   private static int channelHolderClassArgCount;
   private static long directChannelHolderFieldErrorSuffixKey;
   private static int directConnectionClassErrorMask;
   private static long directChannelHolderFieldErrorKey;
   private static long connectionClassErrorKey;
   private static int delegateFieldNameCount;
   private static int decryptedCount;
   /**
    * Integer.reverse(0) is 0, so the log prefix is string slot 0.
    */
   private static int logPrefixIndex = Integer.reverse(0);
   private static long channelHolderClassErrorKey;
   private static int secondPreloadMask;
   /**
    * Field of the general connection class typed as channelHolderClass, read from the connection
    * or from its delegate.
    */
   private static final Field channelHolderField;
   private static long directChannelHolderFieldErrorMask;
   private static final Class<?> channelHolderClass;
   private static int channelHolderFieldErrorSuffixIndex;
   private static int delegateFieldErrorIndex;
   private static int directChannelHolderFieldErrorSuffixIndex;
   /**
    * Base64 ciphertexts filled by loadEncryptedStrings; a reads slot i and writes the decrypted
    * text to the same slot of decryptedStrings.
    */
   private static String[] encryptedStrings;
   private static long channelHolderClassNameKey;
   private static int channelHolderFieldIndex;
   /**
    * Seed stored by loadEncryptedStrings and XORed with a fixed constant to form the key bytes.
    */
   private static long cipherKey;
   private static int channelHolderClassNameIndex;
   private static int directConnectionClassArgCount;
   /**
    * Not final because it stays null when the wrapper class is absent; getChannel uses that null
    * to choose a branch.
    */
   private static Field delegateField;
   private static int channelHolderClassErrorIndex;
   private static int wrapperClassArgCount;
   private static int firstPreloadMask;
   private static long logSuffixKey;
   private static long delegateFieldErrorKey;
   private static int delegateFieldNameSlot;
   private static long delegateFieldNameKey;
   private static int delegateFieldNameIndex;
   private static int channelFieldIndex;
   private static int firstPreloadIndex;
   private static long channelHolderFieldErrorSuffixKey;
   private static long directConnectionClassErrorKey;
   /**
    * Per-slot cache for a; a null slot means the string has not been decrypted yet.
    */
   private static String[] decryptedStrings;
   private static int connectionClassErrorMask;
   private static long connectionClassNameMask;
   private static int directConnectionClassNameIndex;
   private static long channelHolderClassNameMask;
   private static long directConnectionClassNameKey;
   private static long wrapperClassNameKey;
   private static int encryptedCount;
   private static long secondPreloadKey;
   private static int logSuffixIndex;
   private static int directConnectionClassErrorIndex;
   private static long channelHolderFieldErrorKey;
   private static long channelHolderClassErrorMask;
   private static long firstPreloadKey;

   static {
      logPrefixKey = Long.reverse(-6555409233378479685L);
      logPrefixMask = Long.reverse(-3458764513820540928L);
      // The pattern x >>> n | x << -n rotates x right by n mod 32: here 189 mod 32 is 29, and
      // rotating 1 << 29 right by 29 gives 1.
      logSuffixIndex = (536870912 >>> 189 | 536870912 << -189) & ~0;
      logSuffixKey = Long.reverse(-6555409233378479685L);
      logSuffixMask = Long.reverse(-3458764513820540928L);
      logArgCount = 0 >>> 166 | 0 << ~166 + 1;
      // 0x88000000 has bits 31 and 27 set; reversing moves them to bits 0 and 4, giving 17, the
      // same size as encryptedStrings.
      decryptedCount = Integer.reverse(-2013265920);
      // 69632 is 17 << 12 and 108 mod 32 is 12, so the right shift gives 17 and the left shift by
      // 20 pushes every set bit past bit 31, leaving 17.
      encryptedCount = 69632 >>> 108 | 69632 << -108;
      // Integer.reverse(1 << 30) is 2, and firstPreloadMask is -1 (a rotation of all ones), so the
      // first preload fetches slot 2.
      firstPreloadIndex = Integer.reverse(1073741824);
      firstPreloadMask = -1 >>> 189 | -1 << ~189 + 1;
      firstPreloadKey = Long.reverse(8432570326510531003L);
      secondPreloadIndex = Integer.reverse(-1073741824);
      secondPreloadMask = (-1 >>> 128 | -1 << ~128 + 1) & ~0;
      secondPreloadKey = Long.reverse(8432570326510531003L);
      connectionClassNameIndex = Integer.reverse(536870912);
      connectionClassNameKey = Long.reverse(-6555409233378479685L);
      connectionClassNameMask = Long.reverse(-3458764513820540928L);
      connectionClassArgCount = Integer.reverse(0);
      connectionClassErrorIndex = Integer.reverse(-1610612736);
      connectionClassErrorMask = -1 >>> 114 | -1 << ~114 + 1;
      connectionClassErrorKey = Long.reverse(8432570326510531003L);
      channelHolderClassNameIndex = Integer.reverse(1610612736);
      channelHolderClassNameKey = Long.reverse(-6555409233378479685L);
      channelHolderClassNameMask = Long.reverse(-3458764513820540928L);
      channelHolderClassArgCount = Integer.reverse(0);
      channelHolderClassErrorIndex = Integer.reverse(-536870912);
      channelHolderClassErrorKey = Long.reverse(-6555409233378479685L);
      channelHolderClassErrorMask = Long.reverse(-3458764513820540928L);
      directConnectionClassNameIndex = 1048576 >>> 241 | 1048576 << ~241 + 1;
      directConnectionClassNameKey = Long.reverse(8432570326510531003L);
      directConnectionClassArgCount = 0 >>> 6 | 0 << ~6 + 1;
      directConnectionClassErrorIndex = Integer.reverse(-1879048192);
      directConnectionClassErrorMask = Integer.reverse(-1);
      directConnectionClassErrorKey = Long.reverse(8432570326510531003L);
      channelHolderFieldIndex = 0 >>> 162 | 0 << ~162 + 1;
      channelHolderFieldErrorIndex = (40 >>> 66 | 40 << ~66 + 1) & ~0;
      channelHolderFieldErrorKey = Long.reverse(-6555409233378479685L);
      channelHolderFieldErrorMask = Long.reverse(-3458764513820540928L);
      channelHolderFieldErrorSuffixIndex = Integer.reverse(-805306368);
      channelHolderFieldErrorSuffixKey = Long.reverse(8432570326510531003L);
      directChannelHolderFieldIndex = (0 >>> 193 | 0 << -193) & ~0;
      directChannelHolderFieldErrorIndex = (100663296 >>> 87 | 100663296 << ~87 + 1) & ~0;
      directChannelHolderFieldErrorKey = Long.reverse(-6555409233378479685L);
      directChannelHolderFieldErrorMask = Long.reverse(-3458764513820540928L);
      directChannelHolderFieldErrorSuffixIndex = (53248 >>> 12 | 53248 << ~12 + 1) & ~0;
      directChannelHolderFieldErrorSuffixKey = Long.reverse(8432570326510531003L);
      wrapperClassNameIndex = Integer.reverse(1879048192);
      wrapperClassNameKey = Long.reverse(-6555409233378479685L);
      wrapperClassNameMask = Long.reverse(-3458764513820540928L);
      wrapperClassArgCount = 0 >>> 19 | 0 << ~19 + 1;
      // 132 mod 32 is 4, so 16 >>> 4 is 1, while 16 << 28 overflows to 0; the delegate name array
      // therefore has one element.
      delegateFieldNameCount = (16 >>> 132 | 16 << -132) & ~0;
      delegateFieldNameSlot = Integer.reverse(0);
      // 0xF0000000 reversed is 15, and the mask is -1, so the delegate field name is slot 15.
      delegateFieldNameIndex = Integer.reverse(-268435456);
      delegateFieldNameMask = (-1 >>> 28 | -1 << -28) & ~0;
      delegateFieldNameKey = Long.reverse(8432570326510531003L);
      delegateFieldErrorIndex = (16777216 >>> 180 | 16777216 << -180) & ~0;
      delegateFieldErrorMask = Integer.reverse(-1);
      delegateFieldErrorKey = Long.reverse(8432570326510531003L);
      channelFieldIndex = 0 >>> 80 | 0 << -80;
      // Both arrays must exist before loadEncryptedStrings and the first a call, which index into
      // them.
      decryptedStrings = new String[decryptedCount];
      encryptedStrings = new String[encryptedCount];
      // Must run before any stringSite call, since a decrypts from encryptedStrings.
      loadEncryptedStrings();
      // Decrypts slots 2 and 3 into the cache now; the returned strings are discarded.
      stringSite0(firstPreloadIndex & firstPreloadMask, firstPreloadKey);
      stringSite1(secondPreloadIndex & secondPreloadMask, secondPreloadKey);
      // Raw Class because ClassLookup.findClass returns an untyped class or null.
      Class connectionClass;
      // connectionClassArgCount is 0, so findClass gets an empty String array; a null result
      // aborts the static block.
      if((connectionClass = ClassLookup.findClass(stringSite2(connectionClassNameIndex,
            connectionClassNameKey ^ connectionClassNameMask), new String[connectionClassArgCount])) == null) {
         // An exception thrown from the static block surfaces as ExceptionInInitializerError, and
         // later uses of this class then fail with NoClassDefFoundError.
         throw new IllegalArgumentException(stringSite3(connectionClassErrorIndex & connectionClassErrorMask, connectionClassErrorKey));
      }
      // The holder class is required: the two field searches below look up fields typed as it.
      if((channelHolderClass = ClassLookup.findClass(stringSite4(channelHolderClassNameIndex,
            channelHolderClassNameKey ^ channelHolderClassNameMask), new String[channelHolderClassArgCount])) == null) {
         throw new IllegalArgumentException(stringSite5(channelHolderClassErrorIndex, channelHolderClassErrorKey ^ channelHolderClassErrorMask));
      }
      // Resolved before the field lookups because directChannelHolderField is searched on this
      // class.
      if((directConnectionClass = ClassLookup.findClass(stringSite6(directConnectionClassNameIndex, directConnectionClassNameKey),
            new String[directConnectionClassArgCount])) == null) {
         throw new IllegalArgumentException(stringSite7(directConnectionClassErrorIndex & directConnectionClassErrorMask, directConnectionClassErrorKey));
      }
      // Index 0 is passed as the position argument to findFieldOfType; a null result throws with
      // both class names in the message.
      if((channelHolderField = FieldLookup.findFieldOfType(connectionClass, channelHolderClass, channelHolderFieldIndex)) == null) {
         throw new IllegalArgumentException(stringSite8(channelHolderFieldErrorIndex, channelHolderFieldErrorKey ^ channelHolderFieldErrorMask)
               + channelHolderClass + stringSite9(channelHolderFieldErrorSuffixIndex, channelHolderFieldErrorSuffixKey) + connectionClass);
      }
      // The direct connection class has its own holder field, so it is looked up separately from
      // the one on the general connection class.
      if((directChannelHolderField = FieldLookup.findFieldOfType(directConnectionClass, channelHolderClass,
            directChannelHolderFieldIndex)) == null) {
         throw new IllegalArgumentException(stringSite10(directChannelHolderFieldErrorIndex,
               directChannelHolderFieldErrorKey ^ directChannelHolderFieldErrorMask) + channelHolderClass
               + stringSite11(directChannelHolderFieldErrorSuffixIndex, directChannelHolderFieldErrorSuffixKey) + directConnectionClass);
      }
      // Optional wrapper type whose delegate field holds the real connection
      Class wrapperClass = ClassLookup.findClass(stringSite12(wrapperClassNameIndex, wrapperClassNameKey ^ wrapperClassNameMask),
            new String[wrapperClassArgCount]);
      // A found wrapper class must expose the delegate field, otherwise initialization fails with
      // a NullPointerException.
      if(wrapperClass != null) {
         String[] fieldNames = new String[delegateFieldNameCount];
         // Slot 0 of the one-element array gets the decrypted name from slot 15.
         fieldNames[delegateFieldNameSlot] = stringSite13(delegateFieldNameIndex & delegateFieldNameMask, delegateFieldNameKey);
         delegateField = FieldLookup.findFieldByNames(wrapperClass, fieldNames);
         if(delegateField == null) {
            throw new NullPointerException(stringSite14(delegateFieldErrorIndex & delegateFieldErrorMask, delegateFieldErrorKey));
         }
      } else {
         // Assigned explicitly so getChannel's null check picks the plain branch.
         delegateField = null;
      }
      // Channel.class is Netty's type, so the field found here holds the connection's Netty
      // pipeline owner.
      channelField = FieldLookup.findFieldOfType(channelHolderClass, Channel.class, channelFieldIndex);
   }

   /**
    * Returns null instead of throwing when any step fails; callers must handle a missing channel.
    */
   @Nullable
   public static Channel getChannel(Object source, InboundConnection connection) {
      // All reflective reads sit in one try so a failure at any hop, including a null holder or
      // delegate, ends in the catch below.
      try {
         Object holder;
         // Taken when the connection's runtime class is directConnectionClass or a supertype of
         // it; the holder is then read straight from the connection.
         if(connection.getClass().isAssignableFrom(directConnectionClass)) {
            holder = directChannelHolderField.get(connection);
         } else if(delegateField != null) {
            // The wrapper's delegate is itself an InboundConnection, and the holder is read from
            // it rather than from the wrapper.
            InboundConnection delegate = (InboundConnection)delegateField.get(connection);
            holder = channelHolderField.get(delegate);
         } else {
            // No wrapper class was found, so the connection is read with the general holder field.
            holder = channelHolderField.get(connection);
         }
         // Second hop: reads the Channel out of whichever holder was chosen above.
         return (Channel)channelField.get(holder);
      } catch (Exception e) {
         // The message is logged with the caller's class name (from source) between two decrypted
         // parts; logArgCount is 0, so no format arguments are passed.
         PluginLogger.error(stringSite15(logPrefixIndex, logPrefixKey ^ logPrefixMask) + source.getClass().getCanonicalName()
               + stringSite16(logSuffixIndex, logSuffixKey ^ logSuffixMask), e, new Object[logArgCount]);
         return null;
      }
   }

   /**
    * Fills encryptedStrings; it must run before any string fetch, and any failure is rethrown
    * unchecked, which aborts class initialization.
    */
   private static void loadEncryptedStrings() {
      try {
         cipherKey = -2481741904195002203L;
         // The seed is XORed with the same constant that a uses, so both derive keys the same way.
         long key = cipherKey ^ 0xe29f682698b1fab5L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         // Byte 0 takes the top 8 bits of key.
         keyBytes[0] = (byte)(int)(key >>> 56);
         for(int i = 1; i < 8; i++) {
            // Shifting left by 8*i then right by 56 isolates byte i in big-endian order; for key
            // 0x0102030405060708, byte 3 is 0x04.
            keyBytes[i] = (byte)(int)(key << i * 8 >>> 56);
         }
         // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, matching the DES block size.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Only step 0 runs, so slots 0 to 16 are filled by the case 0 branch.
         int steps = 1;
         for(int step = 0; step < steps; step++) {
            switch(step) {
               case 0:
                  // Each decoder returns the Base64 text that a later decodes and decrypts for
                  // that slot.
                  encryptedStrings[0] = StringTableDecoder.decode("", (byte)84, 65);
                  encryptedStrings[1] = StringTableDecoder.decodeString("", (byte)84, 66);
                  encryptedStrings[2] = ConstantDecoder.decodeText("", (byte)84, 67);
                  encryptedStrings[3] = LiteralDecoder.decodeValue("", (byte)84, 68);
                  encryptedStrings[4] = SymbolDecoder.decode("", (byte)84, 65);
                  encryptedStrings[5] = TokenDecoder.decodeString("", (byte)84, 66);
                  encryptedStrings[6] = ByteStringDecoder.decodeValue("", (byte)84, 68);
                  encryptedStrings[7] = CharDecoder.decodeText("", (byte)84, 67);
                  encryptedStrings[8] = TextUnscrambler.decode("", (byte)84, 65);
                  encryptedStrings[9] = StringUnpacker.decodeText("", (byte)84, 67);
                  encryptedStrings[10] = LiteralUnpacker.decodeConstant("", (byte)84, 70);
                  encryptedStrings[11] = StringTableDecoder.decodeValue("", (byte)84, 68);
                  encryptedStrings[12] = ConstantUnpacker.decodeLiteral("", (byte)84, 69);
                  encryptedStrings[13] = SymbolUnpacker.decodeLiteral("", (byte)84, 69);
                  encryptedStrings[14] = TokenUnpacker.decodeValue("", (byte)84, 68);
                  encryptedStrings[15] = TextDecoder22.decodeLiteral("", (byte)84, 69);
                  encryptedStrings[16] = StringRestorer.decodeText("", (byte)84, 67);
                  break;
               case 1:
                  encryptedStrings[0] = ConstantDecoder.decodeConstant("", (byte)84, 70);
                  encryptedStrings[1] = StringRestorer.decodeConstant("", (byte)84, 70);
                  encryptedStrings[2] = StringTableDecoder.decodeString("", (byte)84, 66);
                  encryptedStrings[3] = SymbolDecoder.decodeValue("", (byte)84, 68);
                  encryptedStrings[4] = TextDecoder22.decodeConstant("", (byte)84, 70);
                  encryptedStrings[5] = TextRestorer.decodeValue("", (byte)84, 68);
                  encryptedStrings[6] = TokenDecoder.decodeValue("", (byte)84, 68);
                  encryptedStrings[7] = SymbolUnpacker.decode("", (byte)84, 65);
                  encryptedStrings[8] = TextDecoder22.decodeValue("", (byte)84, 68);
                  encryptedStrings[9] = TextRestorer.decodeLiteral("", (byte)84, 69);
                  encryptedStrings[10] = LiteralRestorer.decodeLiteral("", (byte)84, 69);
                  encryptedStrings[11] = ConstantRestorer.decodeText("", (byte)84, 67);
                  encryptedStrings[12] = SymbolUnpacker.decodeValue("", (byte)84, 68);
                  encryptedStrings[13] = SymbolRestorer.decodeLiteral("", (byte)84, 69);
                  encryptedStrings[14] = SymbolRestorer.decodeLiteral("", (byte)84, 69);
                  encryptedStrings[15] = CharDecoder.decodeValue("", (byte)84, 68);
                  encryptedStrings[16] = TokenRestorer.decodeConstant("", (byte)84, 70);
                  break;
               case 2:
                  encryptedStrings[0] = TextRestorer.decodeValue("", (byte)84, 68);
                  break;
               case 4:
                  encryptedStrings[0] = TextRestorer.decodeString("", (byte)84, 66);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         // rethrow$ throws the original Throwable unchanged, so checked exceptions escape a method
         // that declares none.
         throw rethrow$(thrown);
      }
   }

   // Links a string call site to the static method named "a" of this class
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         // The handle to a is adapted with asType to the call site's requested type, which site()
         // then checks against (int, long) String.
         return new MutableCallSite(lookup.findStatic(ChannelResolver.class,
               new String(new byte[]{97}, StandardCharsets.UTF_8),
               MethodType.fromMethodDescriptorString(DescriptorDecoder.decodeText("", (byte)8, 67),
               ChannelResolver.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         // The message names the requested call site name and type, and the lookup failure is kept
         // as the cause.
         throw new RuntimeException(MessageDecoder.decodeText("", (byte)8, 67) + name
               + TokenRestorer.decodeText("", (byte)8, 67) + type.toString(), e);
      }
   }

   // Decrypts and caches the string at the given index; found by name from the bootstrap
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // 0xb is mixed in here in addition to the shared constant, so the key value a caller passes
      // is not the DES key itself.
      long desKey = key ^ 0xbL ^ 0xe29f682698b1fab5L;
      // Each slot is decrypted at most once on the single-threaded path; later calls return the
      // cached String.
      if(decryptedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            // A new Cipher is made per call because Cipher objects carry mutable state.
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         } catch (Exception e) {
            // A lookup failure for the cipher or key factory becomes an unchecked exception with a
            // fixed message.
            throw new RuntimeException(TextDecoder22.decodeString("", (byte)43, 66));
         }

         byte[] keyBytes = new byte[8];
         // Same big-endian byte layout as in loadEncryptedStrings: byte 0 is bits 63 to 56.
         keyBytes[0] = (byte)(int)(desKey >>> 56);

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)(int)(desKey << i * 8 >>> 56);
         }

         // The IV must match the eight zero bytes used for encryption, otherwise the first block
         // decrypts wrongly.
         IvParameterSpec iv = new IvParameterSpec(new byte[8]);
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), iv);
         // Base64 is decoded first, then the bytes are decrypted and read as UTF-8; wrong key
         // bytes surface as BadPaddingException.
         decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
      }

      return decryptedStrings[index];
   }

   /**
    * The type parameter T is erased, so the cast never fails and the original exception
    * propagates; the RuntimeException return type only lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Cell 0 holds the linked call site; the first call links it through bootstrapHandle, and later
    * calls reuse it.
    */
   private static final String stringSite0(int index, long key) {
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(0);
      if(linked == null) {
         try {
            // The bootstrap is invoked with this class's lookup, an empty name and the (int, long)
            // String type, as a JVM bootstrap call would be.
            linked = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            // A link failure is cached too, so every later call rethrows the same LinkageError
            // without retrying.
            linked = CallSiteCell.keep(0, (Object)null, error);
         }
      }

      try {
         // invokeExact needs exactly (int, long) returning String; site() has already checked that
         // the target type equals stringSiteType.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         // Rethrows any Throwable from a, including its checked crypto exceptions, without
         // wrapping.
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cell 1 caches the handle to a static method of this class with the bootstrap signature,
    * shared by all string sites.
    */
   private static final MethodHandle bootstrapHandle() {
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(1);
      if(linked == null) {
         try {
            linked = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(ChannelResolver.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            // A reflective failure is converted to the matching LinkageError so it can be cached
            // the same way.
            linked = CallSiteCell.keep(1, (Object)null, CallSiteCell.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(1, (Object)null, error);
         }
      }

      // get() rethrows a cached LinkageError instead of returning null.
      return (MethodHandle)linked.get();
   }

   /**
    * The (Lookup, String, MethodType) Object shape that bootstrapHandle searches for.
    */
   private static final MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * The type every string site is linked with and invoked as.
    */
   private static final MethodType stringSiteType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same pattern as stringSite0 using cell 2; called for the second preload.
    */
   private static final String stringSite1(int index, long key) {
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(2);
      if(linked == null) {
         try {
            linked = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(2, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cell 3; fetches the general connection class name.
    */
   private static final String stringSite2(int index, long key) {
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(3);
      if(linked == null) {
         try {
            linked = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cell 4; fetches the message used when the connection class is missing.
    */
   private static final String stringSite3(int index, long key) {
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(4);
      if(linked == null) {
         try {
            linked = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cell 5; fetches the channel-holder class name.
    */
   private static final String stringSite4(int index, long key) {
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(5);
      if(linked == null) {
         try {
            linked = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(5, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cell 6; fetches the message used when the holder class is missing.
    */
   private static final String stringSite5(int index, long key) {
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(6);
      if(linked == null) {
         try {
            linked = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(6, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cell 7; fetches the direct connection class name.
    */
   private static final String stringSite6(int index, long key) {
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(7);
      if(linked == null) {
         try {
            linked = CallSiteCell.keep(7, CallSiteCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(7, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cell 8; fetches the message used when the direct connection class is missing.
    */
   private static final String stringSite7(int index, long key) {
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(8);
      if(linked == null) {
         try {
            linked = CallSiteCell.keep(8, CallSiteCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(8, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cell 9; fetches the first part of the missing holder-field message.
    */
   private static final String stringSite8(int index, long key) {
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(9);
      if(linked == null) {
         try {
            linked = CallSiteCell.keep(9, CallSiteCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(9, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cell 10; fetches the text placed between the two class names in that message.
    */
   private static final String stringSite9(int index, long key) {
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(10);
      if(linked == null) {
         try {
            linked = CallSiteCell.keep(10, CallSiteCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(10, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cell 11; fetches the first part of the missing direct holder-field message.
    */
   private static final String stringSite10(int index, long key) {
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(11);
      if(linked == null) {
         try {
            linked = CallSiteCell.keep(11, CallSiteCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(11, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cell 12; fetches the middle part of that message.
    */
   private static final String stringSite11(int index, long key) {
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(12);
      if(linked == null) {
         try {
            linked = CallSiteCell.keep(12, CallSiteCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(12, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cell 13; fetches the wrapper class name.
    */
   private static final String stringSite12(int index, long key) {
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(13);
      if(linked == null) {
         try {
            linked = CallSiteCell.keep(13, CallSiteCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(13, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cell 14; fetches the delegate field name.
    */
   private static final String stringSite13(int index, long key) {
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(14);
      if(linked == null) {
         try {
            linked = CallSiteCell.keep(14, CallSiteCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(14, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cell 15; fetches the message thrown when the wrapper lacks its delegate field.
    */
   private static final String stringSite14(int index, long key) {
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(15);
      if(linked == null) {
         try {
            linked = CallSiteCell.keep(15, CallSiteCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(15, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cell 16; fetches the log prefix used by getChannel.
    */
   private static final String stringSite15(int index, long key) {
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(16);
      if(linked == null) {
         try {
            linked = CallSiteCell.keep(16, CallSiteCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(16, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cell 17, the last one; fetches the log suffix used by getChannel.
    */
   private static final String stringSite16(int index, long key) {
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(17);
      if(linked == null) {
         try {
            linked = CallSiteCell.keep(17, CallSiteCell.site(bootstrapHandle(), new Object[]{MethodHandles.lookup(), "", stringSiteType()}), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(17, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Holds either a linked value or the LinkageError from linking it, one per slot of a shared
    * array, so each link is attempted once.
    */
   private static final class CallSiteCell {
      static final AtomicReferenceArray cells;
      final Object value;
      final LinkageError error;

      static {
         // 18 slots: cell 0 and cells 2 to 17 serve stringSite0 to stringSite16, and cell 1 holds
         // the bootstrap handle.
         cells = new AtomicReferenceArray(18);
      }

      CallSiteCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet from null lets only the first thread store a cell; every caller then returns
       * the stored cell, so racing threads share one result.
       */
      static final CallSiteCell keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, (Object)null, new CallSiteCell(value, error));
         return (CallSiteCell)cells.get(cell);
      }

      /**
       * A cached link failure is thrown on every access instead of returning a value.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Requires a bootstrap with at least two parameters whose first is Lookup, then passes its
       * result through an identity handle on the class at arguments[2], which converts it to that
       * type.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Runs the bootstrap and accepts only a CallSite whose target type equals arguments[2], the
       * requested type.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * If the reflective exception already wraps a LinkageError, that error is reused as is.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            // Later checks override earlier ones: a NoSuchMethodException becomes
            // NoSuchMethodError, and any other kind stays IncompatibleClassChangeError.
            Object error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            ((LinkageError)error).initCause(thrown.getCause() == null?thrown:thrown.getCause());
            return (LinkageError)error;
         }
      }

      /**
       * Same erased-cast rethrow as rethrow$, used by the string sites to pass exceptions from a
       * through unchanged.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
