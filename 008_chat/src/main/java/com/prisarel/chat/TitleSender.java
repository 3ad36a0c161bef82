/*
 * Sends Bukkit titles to a player: an empty title or subtitle is replaced by stored default text,
 * and when both are empty the title is cleared instead. Method names and default texts sit in a
 * static table of Base64 ciphertexts that the static method a decrypts on first use and caches per
 * index. Each decrypt* helper reaches a through its own lazily linked call site kept in
 * $CallSite's atomic slots, with the bootstrap handle that links them held in slot 1. The static
 * initializer sizes both tables and fills the encoded one, so it must finish before the
 * constructor or send can decrypt anything.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public class TitleSender implements ChatSender {

   // Fails early when the server's Player API lacks the title methods.
   public TitleSender() throws NoSuchMethodException {
      Class<Player> clazz = Player.class;
      // titleMethodIndex (0) masked with indexMask (-1) stays 0, so table entry 0 names a method
      // taking two Strings and three ints; getMethod throws NoSuchMethodException when it is
      // absent, which aborts construction.
      clazz.getMethod(decryptName(titleMethodIndex & indexMask, titleMethodKey), String.class, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE);
      // resetMethodIndex is 1, so entry 1 names a public no-argument method; its key is
      // resetMethodKey XORed with resetMethodMask.
      clazz.getMethod(decryptMethodName(resetMethodIndex, resetMethodKey ^ resetMethodMask), new Class[0]);
   }

   @Override
   public void notifyPlayer(Player player) {
      // Clears the title currently shown; send also falls back to this when there is nothing to
      // display.
      player.resetTitle();
   }

   @Override
   public void send(Player player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
      // Both texts must be non-null since isEmpty is called on each; a title is sent when at least
      // one is non-empty.
      if (!title.isEmpty() || !subtitle.isEmpty()) {
         if (title.isEmpty()) {
            // Table entry 2 (defaultTitleIndex): title "" with subtitle "Hi" sends the entry-2
            // text above "Hi".
            title = decryptDefaultTitle(defaultTitleIndex, defaultTitleKey ^ defaultTitleMask);
         }
         if (subtitle.isEmpty()) {
            // Table entry 3 (defaultSubtitleIndex) supplies the missing subtitle.
            subtitle = decryptDefaultSubtitle(defaultSubtitleIndex, defaultSubtitleKey);
         }
         player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
      } else {
         this.notifyPlayer(player);
      }
   }

   // Fills the table of encoded strings that are decrypted lazily.
   private static void $$$initDecryptedCache$$$() {
      try {
         keySeed = -6995242167468567845L;
         long cipherKey = keySeed ^ 0xefb68dc25d1666a8L;
         String algorithm = new String(new byte[]{}, StandardCharsets.UTF_8);
         Cipher cipher = Cipher.getInstance(algorithm);
         String keyAlgorithm = new String(new byte[]{}, StandardCharsets.UTF_8);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(keyAlgorithm);
         int keyBits = 8;
         byte[] buffer = new byte[keyBits];
         // Splits the 64-bit key into 8 bytes, most significant first: byte i is (key << 8i) >>>
         // 56.
         buffer[0] = (byte)(cipherKey >>> 56);
         for(int i = 1; i < keyBits; ++i) {
            buffer[i] = (byte)(cipherKey << i * 8 >>> 56);
         }
         DESKeySpec keySpec = new DESKeySpec(buffer);
         SecretKey secretKey = keyFactory.generateSecret(keySpec);
         // All-zero 8-byte IV.
         IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(2, secretKey, ivSpec);
         // The loop runs only with i = 0, so case 0 is the branch that fills slots 0 to 3 of the
         // four-slot table.
         for(int i = 0; i < 1; ++i) {
            switch (i) {
               case 0:
                  encryptedStrings[0] = AltEncodedFirstEntry.decode("", (byte)57, 66);
                  encryptedStrings[1] = StringDecoderC2.decode("", (byte)57, 69);
                  encryptedStrings[2] = DescriptorStrings.decode("", (byte)57, 67);
                  encryptedStrings[3] = AltEncodedFirstEntry.decode("", (byte)57, 66);
                  break;
               case 1:
                  encryptedStrings[0] = StringDecoderA.decode("", (byte)57, 68);
                  encryptedStrings[1] = StringDecoderC2.decode("", (byte)57, 69);
                  encryptedStrings[2] = FormatStringDecoderA.decode("", (byte)57, 65);
                  encryptedStrings[3] = StringDecoder02.decode("", (byte)57, 67);
                  break;
               case 2:
                  encryptedStrings[0] = AltEncodedFirstEntry.decode("", (byte)57, 68);
                  break;
               default:
                  break;
               case 4:
                  encryptedStrings[0] = AltEncodedFirstEntry.decode("", (byte)57, 68);
            }
         }
      } catch (Throwable throwable) {
         // Passes the original throwable out unchanged, so a failure here surfaces from class
         // initialization as itself.
         throw $$$rethrow$$$(throwable);
      }
   }

   /**
    * Returns a MutableCallSite whose target is the static method a adapted with asType to the
    * requested type; any lookup failure becomes a RuntimeException whose message includes the
    * requested name and type.
    */
   private static Object $$$bootstrap$$$(MethodHandles.Lookup caller, String name, MethodType type) {
      CallSite site;
      try {
         // The descriptor is decoded at runtime and resolved with this class's loader.
         MethodHandle target = caller.findStatic(TitleSender.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder14.decode("", (byte)50, 65), TitleSender.class.getClassLoader()));
         // asType matters because $CallSite.$bootstrap checks the target type with equals against
         // the requested type.
         site = new MutableCallSite(target.asType(type));
      } catch (Exception e) {
         throw new RuntimeException(StringDecoderG.decode("", (byte)50, 69) + name + StringDecoderA.decode("", (byte)50, 68) + type.toString(), e);
      }

      return site;
   }

   // Named "a" because the call-site bootstrap resolves it by that name.
   private static String a(int p0, long p1) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // Only the first call for an index uses the key; later calls return the cached text whatever
      // key they pass.
      long cipherKey = p1 ^ 0x49L ^ 0xefb68dc25d1666a8L;
      // p0 must be 0 to 3, as both tables hold 4 slots; other values throw
      // ArrayIndexOutOfBoundsException.
      if (decryptedStrings[p0] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            String algorithm = new String(new byte[]{}, StandardCharsets.UTF_8);
            cipher = Cipher.getInstance(algorithm);
            String keyAlgorithm = new String(new byte[]{}, StandardCharsets.UTF_8);
            keyFactory = SecretKeyFactory.getInstance(keyAlgorithm);
         } catch (Exception e) {
            // The RuntimeException carries only a decoded message; the original exception is not
            // attached.
            throw new RuntimeException(StringDecoderG3.decode("", (byte)3, 70));
         }

         int keyBits = 8;
         byte[] buffer = new byte[keyBits];
         // Same most-significant-first byte layout as in the initializer.
         buffer[0] = (byte)(cipherKey >>> 56);

         for(int i = 1; i < keyBits; ++i) {
            buffer[i] = (byte)(cipherKey << i * 8 >>> 56);
         }

         DESKeySpec keySpec = new DESKeySpec(buffer);
         SecretKey secretKey = keyFactory.generateSecret(keySpec);
         IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
         cipher.init(2, secretKey, ivSpec);
         // Base64-decodes entry p0, decrypts it, reads the bytes as UTF-8 and caches the text, so
         // the cipher work runs once per index.
         decryptedStrings[p0] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[p0])), StandardCharsets.UTF_8);
      }

      return decryptedStrings[p0];
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException $$$rethrow$$$(Throwable e) throws T {
      throw (T) e;
   }

   /**
    * Uses call-site slot 0; the first call links the site and stores either the CallSite or the
    * LinkageError, so a failed link fails the same way on every later call.
    */
   private static String decryptName(int index, long key) {
      $CallSite linked = $CallSite.$callSites.get(0);
      if (linked == null) {
         try {
            linked = $CallSite.$initCallSite(0, $CallSite.$bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = $CallSite.$initCallSite(0, null, error);
         }
      }
      try {
         // invokeExact requires the symbolic type (int, long)String; removing the String cast or
         // changing argument types throws WrongMethodTypeException.
         return (String) ((CallSite) linked.$getCallSite()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw $CallSite.$rethrowUnchecked(thrown);
      }
   }

   /**
    * Resolves the bootstrap handle once into slot 1, shared by all four decrypt helpers;
    * reflective failures become the matching LinkageError, which is cached as well.
    */
   private static MethodHandle bootstrapHandle() {
      $CallSite linked = $CallSite.$callSites.get(1);
      if (linked == null) {
         try {
            linked = $CallSite.$initCallSite(1, MethodHandles.lookup().findStatic(TitleSender.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = $CallSite.$initCallSite(1, null, $CallSite.$failExc(error));
         } catch (LinkageError error) {
            linked = $CallSite.$initCallSite(1, null, error);
         }
      }
      // Throws the cached LinkageError if resolution failed.
      return (MethodHandle) linked.$getCallSite();
   }

   /**
    * (Lookup, String, MethodType)Object, the signature of $$$bootstrap$$$.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * (int, long)String, the signature of a and of every decrypt call.
    */
   private static MethodType decryptType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same linking scheme as decryptName, on slot 2.
    */
   private static String decryptMethodName(int index, long key) {
      $CallSite linked = $CallSite.$callSites.get(2);
      if (linked == null) {
         try {
            linked = $CallSite.$initCallSite(2, $CallSite.$bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = $CallSite.$initCallSite(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.$getCallSite()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw $CallSite.$rethrowUnchecked(thrown);
      }
   }

   /**
    * Same linking scheme, on slot 3.
    */
   private static String decryptDefaultTitle(int index, long key) {
      $CallSite linked = $CallSite.$callSites.get(3);
      if (linked == null) {
         try {
            linked = $CallSite.$initCallSite(3, $CallSite.$bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = $CallSite.$initCallSite(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.$getCallSite()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw $CallSite.$rethrowUnchecked(thrown);
      }
   }

   /**
    * Same linking scheme, on slot 4.
    */
   private static String decryptDefaultSubtitle(int index, long key) {
      $CallSite linked = $CallSite.$callSites.get(4);
      if (linked == null) {
         try {
            linked = $CallSite.$initCallSite(4, $CallSite.$bootstrap(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = $CallSite.$initCallSite(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.$getCallSite()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw $CallSite.$rethrowUnchecked(thrown);
      }
   }

   /**
    * Base64 ciphertexts, written by $$$initDecryptedCache$$$.
    */
   private static String[] encryptedStrings;
   /**
    * Plaintext cache per index, null until a decrypts that slot.
    */
   private static String[] decryptedStrings;
   /**
    * Integer.reverse(0) is 0; this initializer runs before the static block because it appears
    * earlier.
    */
   private static int titleMethodIndex = Integer.reverse(0);
   private static int indexMask;
   private static long titleMethodKey;
   private static int resetMethodIndex;
   private static long resetMethodKey;
   private static long resetMethodMask;
   private static int defaultTitleIndex;
   private static long defaultTitleKey;
   private static long defaultTitleMask;
   private static int defaultSubtitleIndex;
   private static long defaultSubtitleKey;
   private static int decryptedCount;
   private static int encryptedCount;
   private static long keySeed;

   static {
      // x >>> n | x << -n rotates right; rotating -1 by 2 keeps every bit set, so indexMask is -1.
      indexMask = -1 >>> 2|-1 << ~2 + 1;
      titleMethodKey = Long.reverse(5281539588808497017L);
      // Rotating 64 right by 70 (70 mod 32 = 6) gives 1.
      resetMethodIndex = 64 >>> 70|64 << ~70 + 1;
      resetMethodKey = Long.reverse(-2644795755363575943L);
      resetMethodMask = Long.reverse(-7926335344172072960L);
      // Reversing bit 30 gives bit 1, so the index is 2.
      defaultTitleIndex = Integer.reverse(1073741824);
      defaultTitleKey = Long.reverse(-2644795755363575943L);
      defaultTitleMask = Long.reverse(-7926335344172072960L);
      // 49152 rotated right by 14 (174 mod 32) is 3; & ~0 changes nothing.
      defaultSubtitleIndex = (49152 >>> 174|49152 << ~174 + 1) & ~0;
      defaultSubtitleKey = Long.reverse(5281539588808497017L);
      // Bit 29 reversed is bit 2, giving 4 plaintext slots.
      decryptedCount = Integer.reverse(536870912);
      // 524288 is bit 19; rotating right by 17 (49 mod 32) gives 4 ciphertext slots.
      encryptedCount = (524288 >>> 49|524288 << ~49 + 1) & ~0;
      decryptedStrings = new String[decryptedCount];
      encryptedStrings = new String[encryptedCount];
      // Must follow the allocations above, since the fill writes encryptedStrings directly.
      $$$initDecryptedCache$$$();
   }

   /**
    * Linking result for one slot: either a value (a CallSite or MethodHandle) or the LinkageError
    * raised while producing it.
    */
   private static final class $CallSite {
      /**
       * Slots 0 and 2 to 4 hold decrypt call sites; slot 1 holds the bootstrap handle.
       */
      static final AtomicReferenceArray<$CallSite> $callSites = new AtomicReferenceArray<>(5);
      final Object $val;
      final LinkageError $err;

      $CallSite(Object val, LinkageError err) {
         this.$val = val;
         this.$err = err;
      }

      static $CallSite $initCallSite(int index, Object val, LinkageError err) {
         $CallSite mu = new $CallSite(val, err);
         // compareAndSet keeps the first stored result when threads race, and re-reading the slot
         // makes every thread use that same result.
         $callSites.compareAndSet(index, null, mu);
         return (($CallSite)$callSites.get(index));
      }

      Object $getCallSite() {
         if ($err != null) throw $err;
         return $val;
      }

      /**
       * Invokes the bootstrap with (lookup, name, type) and requires a CallSite whose target type
       * equals info[2]; Errors pass through and other throwables are wrapped in
       * BootstrapMethodError.
       */
      static Object $bootstrap(MethodHandle bsm, Object... info) {
         try {
            Object cs = bsm.invokeWithArguments(info);
            if (!(cs instanceof CallSite)) throw new ClassCastException();
            if (!(((CallSite)cs).getTarget().type().equals(info[2]))) throw new WrongMethodTypeException();
            return cs;
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      /**
       * Requires at least two parameters with a Lookup first, then converts the result to the
       * class in info[2] through an identity handle; a mismatched value ends as
       * BootstrapMethodError.
       */
      static Object $addConstant(MethodHandle bsm, Object... info) {
         try {
            if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
            Class<?> type = (Class<?>)info[2];
            Object constant = bsm.invokeWithArguments(info);
            return MethodHandles.identity(type).invoke(constant);
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      /**
       * An existing LinkageError cause is returned as is; otherwise IllegalAccess, NoSuchMethod
       * and NoSuchField map to their Error counterparts, anything else to
       * IncompatibleClassChangeError, keeping the cause.
       */
      static LinkageError $failExc(ReflectiveOperationException e) {
         if (e.getCause() instanceof LinkageError) return (LinkageError)e.getCause();
         LinkageError e1 = new IncompatibleClassChangeError(e.getMessage());
         if (e instanceof IllegalAccessException) e1 = new IllegalAccessError(e.getMessage());
         if (e instanceof NoSuchMethodException) e1 = new NoSuchMethodError(e.getMessage());
         if (e instanceof NoSuchFieldException) e1 = new NoSuchFieldError(e.getMessage());
         e1.initCause(e.getCause() == null ? e : e.getCause());
         return e1;
      }

      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException $rethrowUnchecked(Throwable e) throws T {
         throw (T)e;
      }
   }
}
