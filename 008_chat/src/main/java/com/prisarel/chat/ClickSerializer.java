/*
 * Copies hover data from a JSON object onto an adventure-backed component, looking up each JSON
 * key through a lazily linked call site that returns a decrypted, cached string. The static
 * initializer sets the index and seed fields, sizes both string arrays and fills the encrypted
 * one, so it must finish before applyHoverEvent runs. Each stringSite method links its
 * CallSiteCell slot once through bootstrapHandle and bootstrap, then invokes the target with an
 * index and a long key. The target, a, turns that long into an eight-byte DES key, decrypts the
 * Base64 entry at the index and memoizes the plaintext in decryptedStrings.
 */
package com.prisarel.chat;

import org.json.JSONObject;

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

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.event.HoverEvent.Action;
import net.kyori.adventure.text.event.HoverEvent.ShowItem;
import net.kyori.adventure.text.event.HoverEventSource;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

public class ClickSerializer {

   private static long itemCheckSeed;
   private static long hoverCheckSeed;
   private static int itemCheckMask;
   private static String[] encryptedStrings;
   private static int cacheSize;
   private static long itemIdMask;
   /**
    * Integer.reverse(0) is 0, so the first key lookup in applyHoverEvent reads slot 0 of both
    * string arrays.
    */
   private static int hoverCheckIndex = Integer.reverse(0);
   private static long stringKey;
   private static long itemCountSeed;
   private static long hoverValueSeed;
   private static long hoverValueMask;
   private static String[] decryptedStrings;
   private static long itemIdSeed;
   private static int hoverValueIndex;
   private static int amountCheckIndex;
   private static int encryptedCount;
   private static int itemCountIndex;
   private static int itemIdIndex;
   private static long amountCheckMask;
   private static long amountCheckSeed;
   private static int itemCheckIndex;

   static {
      // The index fields here come out as 0 to 5, one per key lookup, matching the array size of
      // 6; seeds and masks are only combined into the long key passed alongside each index.
      hoverCheckSeed = Long.reverse(-1535463266773340462L);
      // Reversing Integer.MIN_VALUE moves its single top bit to the bottom, giving 1.
      hoverValueIndex = Integer.reverse(Integer.MIN_VALUE);
      hoverValueSeed = Long.reverse(770379742440353490L);
      hoverValueMask = Long.reverse(-2305843009213693952L);
      // Shift counts are taken mod 32, so this is a rotation by 16: 131072 (2^17) >>> 16 is 2 and
      // << 16 overflows to 0, giving 2.
      itemCheckIndex = 131072 >>> 144 | 131072 << ~144 + 1;
      // Integer.reverse(-1) is -1, so masking itemCheckIndex with it leaves the index unchanged.
      itemCheckMask = Integer.reverse(-1);
      itemCheckSeed = Long.reverse(-1535463266773340462L);
      // Reversing 0xC0000000 moves its two top bits to the bottom, giving 3.
      amountCheckIndex = Integer.reverse(-1073741824);
      amountCheckSeed = Long.reverse(770379742440353490L);
      amountCheckMask = Long.reverse(-2305843009213693952L);
      // Another rotation: 49 mod 32 is 17, and 524288 (2^19) >>> 17 is 4 while << 15 overflows to
      // 0, giving 4.
      itemIdIndex = 524288 >>> 49 | 524288 << -49;
      itemIdSeed = Long.reverse(770379742440353490L);
      itemIdMask = Long.reverse(-2305843009213693952L);
      // Reversing 0xA0000000 gives 5.
      itemCountIndex = Integer.reverse(-1610612736);
      itemCountSeed = Long.reverse(-1535463266773340462L);
      // 786432 is 3 times 2^18; >>> 17 gives 6, << 15 overflows to 0 and & ~0 changes nothing, so
      // cacheSize is 6.
      cacheSize = (786432 >>> 113 | 786432 << -113) & ~0;
      // Reversing 0x60000000 gives 6, so both arrays hold six entries, indexed 0 to 5.
      encryptedCount = Integer.reverse(1610612736);
      // Both arrays must exist before initStrings writes slots 0 to 5 and before any lookup reads
      // them, which is why initStrings is called last.
      decryptedStrings = new String[cacheSize];
      encryptedStrings = new String[encryptedCount];
      initStrings();
   }

   // Links each string call site to the decrypting method below.
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      // The target is resolved by name and descriptor through the caller's lookup, then adapted
      // with asType to the requested type, so invokeExact at the sites sees the exact (int, long)
      // to String signature.
      MethodHandle target;
      try {
         MethodHandle handle = lookup.findStatic(ClickSerializer.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(AltEncodedFirstEntry.decode("", (byte)42, 66), ClickSerializer.class.getClassLoader()));
         target = handle.asType(type);
      } catch (Exception e) {
         // Any lookup or adaptation failure is rethrown unchecked, with the site name and
         // requested type in the message.
         throw new RuntimeException(StringDecoderD2.recover("", (byte)42, 70) + name + StringDecoderB2.resolve("", (byte)42, 65) + type.toString(), e);
      }

      // CallSiteCell.site rejects this call site unless its target type equals the requested type.
      return new MutableCallSite(target);
   }

   /**
    * Only the first matching branch applies: a serialized component under the first key takes
    * precedence over separate item fields, and an object with neither leaves the component
    * unchanged. org.json getString and getInt throw JSONException when a read key is absent or not
    * convertible.
    */
   public static void applyHoverEvent(JSONObject object, AdventureComponent component) {
      if (object.has(stringSite0(hoverCheckIndex, hoverCheckSeed))) {
         // The string is parsed as a full component through the Gson serializer, and only its
         // hover event is kept.
         component.withHoverEvent((HoverEventSource)GsonComponentSerializer.gson().deserialize(object.getString(stringSite1(hoverValueIndex, hoverValueSeed ^ hoverValueMask))).hoverEvent());
      } else if (object.has(stringSite2(itemCheckIndex & itemCheckMask, itemCheckSeed)) && object.has(stringSite3(amountCheckIndex, amountCheckSeed ^ amountCheckMask))) {
         // Key.key parses the id string into a namespaced key, and the count is read as an int
         // into the show-item payload.
         ShowItem item = ShowItem.showItem(Key.key(object.getString(stringSite4(itemIdIndex, itemIdSeed ^ itemIdMask))), object.getInt(stringSite5(itemCountIndex, itemCountSeed)));
         component.withHoverAction(Action.SHOW_ITEM, item);
      }

   }

   // Decrypts and caches the string at the given index; looked up by name from the bootstrap.
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The long argument is XORed with 7 and a fixed constant, so each entry's key depends on the
      // seed, and sometimes the mask, chosen at its call site.
      long desKey = key ^ 7L ^ 0xb9baa3e5491cabacL;
      // Decryption runs only on the first request for an index; later calls return the memoized
      // plaintext.
      if (decryptedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         } catch (Exception e) {
            // A failure to obtain the cipher or the key factory becomes an unchecked
            // RuntimeException.
            throw new RuntimeException(StringDecoderC2.unpack("", (byte)46, 67));
         }

         // The long is split big-endian: shifting left by i*8 and then unsigned right by 56
         // isolates byte i, so 0x0102030405060708 yields the bytes 1 through 8.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(desKey >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(desKey << i * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE, and the IV is a fixed eight-byte array.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The entry is Base64-decoded before decryption, and the plaintext bytes are read as
         // UTF-8.
         decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
      }

      return decryptedStrings[index];
   }

   /**
    * Runs once from the static initializer, setting stringKey and filling encryptedStrings. Any
    * Throwable goes out unchanged through rethrow, so the failure surfaces from class
    * initialization.
    */
   private static void initStrings() {
      try {
         stringKey = 5437544950924250448L;
         long desKey = stringKey ^ 0xb9baa3e5491cabacL;
         Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(desKey >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(desKey << i * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // With rounds at 1 the loop body runs once and takes case 0, which writes slots 0 to 5.
         int rounds = 1;

         for(int round = 0; round < rounds; ++round) {
            switch(round) {
            case 0:
               encryptedStrings[0] = CharlieStrings.unpack("", (byte)1, 67);
               encryptedStrings[1] = StringDecoderF2.expand("", (byte)1, 69);
               encryptedStrings[2] = StringDecoderA.decode("", (byte)1, 66);
               encryptedStrings[3] = StringDecoderC3.expand("", (byte)1, 69);
               encryptedStrings[4] = StringDecoderB3.expand("", (byte)1, 69);
               encryptedStrings[5] = StringDecoderB3.decode("", (byte)1, 66);
               break;
            case 1:
               encryptedStrings[0] = StringDecoderG.restore("", (byte)1, 68);
               encryptedStrings[1] = StringDecoderG3.restore("", (byte)1, 68);
               encryptedStrings[2] = StringDecoderB3.expand("", (byte)1, 69);
               encryptedStrings[3] = StringDecoderD.expand("", (byte)1, 69);
               encryptedStrings[4] = StringDecoderB.decode("", (byte)1, 66);
               encryptedStrings[5] = BirchStrings.restore("", (byte)1, 68);
               break;
            case 2:
               encryptedStrings[0] = ChannelStrings.expand("", (byte)1, 69);
               break;
            case 4:
               encryptedStrings[0] = StringDecoderG2.expand("", (byte)1, 69);
               break;
            default:
               break;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }

   }

   /**
    * The cast to an inferred type parameter lets checked exceptions escape without being declared.
    * It always throws; the RuntimeException return type only lets callers write throw
    * rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Cell 0 is linked on first use: site runs the bootstrap with this class's lookup and the (int,
    * long) to String type, and keep stores either the call site or the LinkageError. A stored
    * error is rethrown on each later call, and any throwable from the target passes through
    * unchanged.
    */
   private static String stringSite0(int index, long key) {
      // A null cell means not yet linked; threads racing here may both link, but keep installs
      // only the first result.
      CallSiteCell linked = CallSiteCell.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(0, null, error);
         }
      }
      try {
         // The cast to String and the argument types must match the site type exactly, or
         // invokeExact throws WrongMethodTypeException.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Resolves a static method of this class with the bootstrap signature and caches its handle in
    * cell 1, shared by all six string sites.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteCell linked = CallSiteCell.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(1,
                  MethodHandles.lookup()
                  .findStatic(ClickSerializer.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective lookup failures are turned into the matching LinkageError so they can be
            // cached and rethrown like linkage failures.
            linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Takes a Lookup, a name and a requested MethodType and returns Object, as bootstrap declares.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * The signature shared by the string sites and by a: an int index and a long key to a String.
    */
   private static MethodType siteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same linking pattern as stringSite0, cached in cell 2, because cell 1 holds the bootstrap
    * handle.
    */
   private static String stringSite1(int index, long key) {
      CallSiteCell linked = CallSiteCell.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Same pattern on cell 3; applyHoverEvent reaches it in its second branch.
    */
   private static String stringSite2(int index, long key) {
      CallSiteCell linked = CallSiteCell.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Same pattern on cell 4.
    */
   private static String stringSite3(int index, long key) {
      CallSiteCell linked = CallSiteCell.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Same pattern on cell 5, used to look up the key of the item id.
    */
   private static String stringSite4(int index, long key) {
      CallSiteCell linked = CallSiteCell.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Same pattern on cell 6, the last of the seven cells.
    */
   private static String stringSite5(int index, long key) {
      CallSiteCell linked = CallSiteCell.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   // Lazily linked call sites and handles, kept once per slot.
   private static final class CallSiteCell {
      /**
       * Seven slots: 0 and 2 to 6 for the string sites, 1 for the bootstrap handle.
       */
      static final AtomicReferenceArray<ClickSerializer.CallSiteCell> cells = new AtomicReferenceArray<>(7);
      /**
       * Each caller of keep passes either a value or an error, never both.
       */
      final Object value;
      final LinkageError error;

      CallSiteCell(Object value, LinkageError error) {
         super();
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet installs a cell only into an empty slot, so the first stored cell wins and
       * each caller gets that same cell back, even one whose own result was discarded.
       */
      static ClickSerializer.CallSiteCell keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new ClickSerializer.CallSiteCell(value, error));
         return cells.get(cell);
      }

      /**
       * Rethrowing the stored error makes a failed link fail the same way on each later access
       * instead of retrying.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes the bootstrap with the given arguments, where arguments[2] is the requested
       * MethodType; a result that is not a CallSite, or whose target has another type, is
       * rejected. Errors propagate as they are, and other throwables are wrapped in
       * BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (made instanceof CallSite) {
               CallSite callSite = (CallSite)made;
               if (!callSite.getTarget().type().equals(arguments[2])) {
                  throw new WrongMethodTypeException();
               } else {
                  return callSite;
               }
            } else {
               throw new ClassCastException();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Accepts only a bootstrap whose first parameter is a Lookup and whose parameter count is at
       * least two. Its result goes through an identity handle for the class in arguments[2], which
       * casts or unboxes it to that type.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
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
       * A LinkageError cause is returned as it is. Otherwise the exception type picks the error,
       * with IncompatibleClassChangeError as the default, and the cause becomes the original cause
       * or, if there is none, the exception itself.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            // At most one of these three checks matches, since the exception types are unrelated.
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
       * Same unchecked rethrow as the outer rethrow; the site methods use it to pass a Throwable
       * from the target without wrapping it.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
