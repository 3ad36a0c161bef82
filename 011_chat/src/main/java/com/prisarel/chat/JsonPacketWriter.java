/*
 * Appends name/value entries to a JSONArray, each entry a new JSONObject whose two key strings are
 * not written in the source but decrypted at run time. The static initializer derives the table
 * sizes, allocates the ciphertext and plaintext tables and fills the ciphertext table before any
 * public method can run. Each public method gets its keys through a callSite helper, which links a
 * MutableCallSite once via bootstrap and CallSiteLinkage; the site's target, a(), decrypts the
 * requested slot with DES and caches the text. Linking results and failures are kept in a shared
 * nine-cell atomic array, so each cell holds the first stored outcome and later calls reuse it.
 */
package com.prisarel.chat;

import org.json.JSONArray;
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

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class JsonPacketWriter {
   /**
    * The int fields are slot indices and the long fields are keys passed to the callSite helpers;
    * all are set before the static block finishes, since the two field initializers run first in
    * textual order.
    */
   private static int keyMaskE;
   private static long keyP;
   private static long keyS;
   private static int cacheSize;
   /**
    * Integer.reverse(0) is 0; ANDed with maskB, which is -1, it gives slot 0 for the name key in
    * addNullableString.
    */
   private static int keyMaskA = Integer.reverse(0);
   private static long keyJ;
   private static int tableSize;
   /**
    * Plaintext per slot, filled lazily by a(); a null entry means the slot has not been decrypted
    * yet.
    */
   private static String[] decryptedCache;
   private static long keyN;
   /**
    * Base64 ciphertext per slot, written by initEncryptedStrings and read by a() with the same
    * index as decryptedCache.
    */
   private static String[] encryptedStrings;
   private static int keyMaskM;
   private static long keyI;
   private static int keyMaskF;
   private static int keyMaskH;
   private static long keyG;
   private static long keyD;
   private static long keyC;
   private static long keyU;
   private static long keyL;
   private static int maskR;
   private static int maskT;
   private static int maskO;
   private static int maskK;
   private static int maskB = Integer.reverse(-1);
   private static long keyQ;

   static {
      keyD = Long.reverse(-6709528720848874785L);
      // Reversing Integer.MIN_VALUE gives 1; ANDed with keyMaskF (-1) it is the value slot in
      // addNullableString.
      keyMaskE = Integer.reverse(Integer.MIN_VALUE);
      keyMaskF = Integer.reverse(-1);
      keyG = Long.reverse(-6709528720848874785L);
      // Reversing 2^30 gives 2, the name slot in addBoolean.
      keyMaskH = Integer.reverse(1073741824);
      keyI = Long.reverse(-80230069359504673L);
      keyJ = Long.reverse(6629298651489370112L);
      // Each shift pair here rotates right by the count taken mod 32: 165 mod 32 is 5, so 96
      // becomes 3, the value slot in addBoolean.
      maskK = (96 >>> 165 | 96 << ~165 + 1) & ~0;
      keyL = Long.reverse(-6709528720848874785L);
      // Reversing 2^29 gives 4, the name slot in addDouble.
      keyMaskM = Integer.reverse(536870912);
      keyN = Long.reverse(-6709528720848874785L);
      // Rotating right by 21 turns 10485760 into 5, the value slot in addDouble.
      maskO = 10485760 >>> 21 | 10485760 << ~21 + 1;
      keyP = Long.reverse(-80230069359504673L);
      keyQ = Long.reverse(6629298651489370112L);
      // 98 mod 32 is 2, so 24 rotates right to 6, the name slot in addStringArray.
      maskR = 24 >>> 98 | 24 << ~98 + 1;
      keyS = Long.reverse(-6709528720848874785L);
      // Reversing 0xE0000000 gives 7, the value slot in addStringArray.
      maskT = Integer.reverse(-536870912);
      keyU = Long.reverse(-6709528720848874785L);
      // 262144 is 2^18; rotating right by 143 mod 32, which is 15, gives 8.
      tableSize = (262144 >>> 143 | 262144 << ~143 + 1) & ~0;
      // Reversing 2^28 also gives 8, so both tables have slots 0 to 7, covering every index the
      // public methods pass.
      cacheSize = Integer.reverse(268435456);
      // Both tables must exist before initEncryptedStrings runs, because it writes
      // encryptedStrings and a() later indexes both arrays.
      decryptedCache = new String[tableSize];
      encryptedStrings = new String[cacheSize];
      initEncryptedStrings();
   }

   /**
    * Puts the name under the key from slot 6 and the array under the key from slot 7; each call
    * appends a new object, so a repeated name adds a second entry rather than replacing one.
    */
   public static void addStringArray(JSONArray array, String name, String[] values) {
      JSONObject obj = new JSONObject();
      obj.put(callSite0(maskR, keyS), name);
      obj.put(callSite1(maskT, keyU), values);
      array.put(obj);
   }

   /**
    * Same shape as addStringArray, using slots 0 and 1.
    */
   public static void addNullableString(JSONArray array, String name, @Nullable String value) {
      JSONObject obj = new JSONObject();
      obj.put(callSite2(keyMaskA & maskB, keyD), name);
      // JSONObject.NULL stands in for a null value because org.json's put removes the key when
      // given null, which would leave the entry without a value field.
      obj.put(
         callSite3(keyMaskE & keyMaskF, keyG),
         value != null ? value : JSONObject.NULL
      );
      array.put(obj);
   }

   /**
    * Uses slots 4 and 5; org.json rejects NaN and infinite doubles with a JSONException, so such a
    * value leaves the array unchanged.
    */
   public static void addDouble(JSONArray array, String name, double value) {
      JSONObject obj = new JSONObject();
      obj.put(callSite4(keyMaskM, keyN), name);
      // The key for slot 5 is keyP XOR keyQ, computed on each call.
      obj.put(callSite5(maskO, keyP ^ keyQ), value);
      array.put(obj);
   }

   /**
    * Uses slots 2 and 3, with keyI XOR keyJ as the key for the name slot.
    */
   public static void addBoolean(JSONArray array, String name, boolean value) {
      JSONObject obj = new JSONObject();
      obj.put(callSite6(keyMaskH, keyI ^ keyJ), name);
      obj.put(callSite7(maskK, keyL), value);
      array.put(obj);
   }

   /**
    * Runs once from the static block: it builds a DES decrypting cipher from keyC in the same way
    * as a(), then stores the Base64 strings returned by the helper classes in encryptedStrings.
    */
   private static void initEncryptedStrings() {
      try {
         keyC = -339562233100023937L;
         long code = keyC ^ 0x6bfde3d1a42fa15aL;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         // The 64-bit code is split into eight bytes, most significant first: for code
         // 0x0102030405060708 the bytes are 01 through 08.
         keyBytes[0] = (byte)((int)(code >>> 56));

         for(int i = 1; i < 8; ++i) {
            // Shifting left by i*8 moves byte i to the top and >>> 56 brings it down, so i = 1
            // takes bits 55 to 48.
            keyBytes[i] = (byte)((int)(code << i * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The loop runs for index 0 alone, so the case 0 branch is what fills slots 0 to 7.
         int count = 1;

         for(int index = 0; index < count; ++index) {
            switch (index) {
               case 0:
                  encryptedStrings[0] = LabelStrings.unmask("", (byte)56, 68);
                  encryptedStrings[1] = NameStrings.reveal("", (byte)56, 69);
                  encryptedStrings[2] = FieldStrings.reveal("", (byte)56, 69);
                  encryptedStrings[3] = KeyStrings.unwrap("", (byte)56, 70);
                  encryptedStrings[4] = TextStrings.reveal("", (byte)56, 69);
                  encryptedStrings[5] = MessageStrings.decode("", (byte)56, 65);
                  encryptedStrings[6] = DescriptorDecoder.unwrap("", (byte)56, 70);
                  encryptedStrings[7] = EntryStrings.decipher("", (byte)56, 66);
                  break;
               case 1:
                  encryptedStrings[0] = PropertyStrings.unmask("", (byte)56, 68);
                  encryptedStrings[1] = DescriptorDecoder.unmask("", (byte)56, 68);
                  encryptedStrings[2] = TokenStrings.decipher("", (byte)56, 66);
                  encryptedStrings[3] = ValueStrings.unscramble("", (byte)56, 67);
                  encryptedStrings[4] = WordStrings.unwrap("", (byte)56, 70);
                  encryptedStrings[5] = TagStrings.decipher("", (byte)56, 66);
                  encryptedStrings[6] = PhraseStrings.unmask("", (byte)56, 68);
                  encryptedStrings[7] = PropertyStrings.unmask("", (byte)56, 68);
                  break;
               case 2:
                  encryptedStrings[0] = ChatStringsHelper.decode("", (byte)56, 65);
                  break;
               case 4:
                  encryptedStrings[0] = DescriptorDecoder.unwrap("", (byte)56, 70);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         // rethrow lets any exception, checked or not, leave without wrapping; here it makes class
         // initialization fail.
         throw rethrow(thrown);
      }
   }

   // Decrypts the string at the given index once and caches it; linked to the call sites by name
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The caller's key is XORed with two fixed constants to form the 64-bit DES key code, while
      // the index alone picks the ciphertext.
      long code = key ^ 0x3aL ^ 0x6bfde3d1a42fa15aL;
      // Decryption happens only on a cache miss; later calls for the same slot return the stored
      // string without touching the cipher.
      if (decryptedCache[index] == null) {
         Cipher cipher;
         SecretKeyFactory secretKeyFactory;

         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            // Failure to obtain the cipher or key factory becomes an unchecked exception, while
            // key and padding failures below propagate as the declared checked exceptions.
            throw new RuntimeException(ChatStringsHelper.reveal("", (byte)105, 69));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(code >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(code << i * 8 >>> 56));
         }

         cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Base64-decodes the slot's ciphertext, decrypts it and reads the bytes as UTF-8.
         decryptedCache[index] = new String(
            cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
            StandardCharsets.UTF_8
         );
      }

      return decryptedCache[index];
   }

   // Bootstrap that binds a call site to the string decryptor
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      // Called through bootstrapHandle and CallSiteLinkage.site with a lookup, a name and the
      // wanted type; it finds a static method of this class by a name built from a byte array and
      // a descriptor from SignatureStrings, adapts it with asType and wraps it in a
      // MutableCallSite.
      try {
         return new MutableCallSite(lookup.findStatic(JsonPacketWriter.class,
               new String(new byte[]{97}, StandardCharsets.UTF_8),
               MethodType.fromMethodDescriptorString(SignatureStrings.unmask("", (byte)62, 68),
                  JsonPacketWriter.class.getClassLoader()))
            .asType(type));
      } catch (Exception e) {
         // Lookup failures are rethrown with the requested name and type in the message and the
         // original exception as cause.
         throw new RuntimeException(ErrorStrings.reveal("", (byte)62, 69) + name
            + MessageStrings.unscramble("", (byte)62, 67)
            + type.toString(), e);
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased, so the Throwable is thrown as it is; T is inferred as
      // RuntimeException at call sites and the method never returns normally.
      throw (T)thrown;
   }

   private static String callSite0(int index, long key) {
      // Cell 0 caches this helper's call site, built on first use from the bootstrap handle, this
      // class's lookup and the (int, long) to String type.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(
               0,
               CallSiteLinkage.site(
                  bootstrapHandle(),
                  MethodHandles.lookup(),
                  "",
                  stringIntLongType()
               ),
               null
            );
         } catch (LinkageError error) {
            // The LinkageError is stored in the cell, so this and every later call rethrows the
            // same error instead of relinking.
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the static types to match the target type exactly, so the int and
         // long arguments and the String cast must stay as written.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         // pass rethrows whatever the target threw, checked or not, without wrapping.
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 1 caches the handle to bootstrap, shared by all eight callSite helpers, each of which
      // asks for it only while its own cell is empty.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(
               1,
               MethodHandles.lookup().findStatic(JsonPacketWriter.class, "", bootstrapType()),
               null
            );
         } catch (ReflectiveOperationException error) {
            // Reflection failures are turned into the matching LinkageError so they can be stored
            // and rethrown like linking errors.
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Must match bootstrap's parameters and return type exactly, or findStatic fails.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * The type every call site must have; it matches the invokeExact calls and the target check in
    * CallSiteLinkage.site.
    */
   private static MethodType stringIntLongType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same as callSite0 but cached in cell 2; serves addStringArray's value key.
    */
   private static String callSite1(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(
               2,
               CallSiteLinkage.site(
                  bootstrapHandle(),
                  MethodHandles.lookup(),
                  "",
                  stringIntLongType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 3; serves addNullableString's name key.
    */
   private static String callSite2(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(
               3,
               CallSiteLinkage.site(
                  bootstrapHandle(),
                  MethodHandles.lookup(),
                  "",
                  stringIntLongType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 4; serves addNullableString's value key.
    */
   private static String callSite3(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(
               4,
               CallSiteLinkage.site(
                  bootstrapHandle(),
                  MethodHandles.lookup(),
                  "",
                  stringIntLongType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 5; serves addDouble's name key.
    */
   private static String callSite4(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(
               5,
               CallSiteLinkage.site(
                  bootstrapHandle(),
                  MethodHandles.lookup(),
                  "",
                  stringIntLongType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 6; serves addDouble's value key.
    */
   private static String callSite5(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(
               6,
               CallSiteLinkage.site(
                  bootstrapHandle(),
                  MethodHandles.lookup(),
                  "",
                  stringIntLongType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 7; serves addBoolean's name key.
    */
   private static String callSite6(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(
               7,
               CallSiteLinkage.site(
                  bootstrapHandle(),
                  MethodHandles.lookup(),
                  "",
                  stringIntLongType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 8; serves addBoolean's value key.
    */
   private static String callSite7(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(
               8,
               CallSiteLinkage.site(
                  bootstrapHandle(),
                  MethodHandles.lookup(),
                  "",
                  stringIntLongType()
               ),
               null
            );
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Holds the outcome of one linking attempt, either the linked object or the LinkageError raised
    * while linking.
    */
   private static final class CallSiteLinkage {
      /**
       * Nine cells: 0 and 2 to 8 hold the call sites of callSite0 through callSite7, and 1 holds
       * the bootstrap handle.
       */
      static final AtomicReferenceArray<
         JsonPacketWriter.CallSiteLinkage
      >
         cells = new AtomicReferenceArray<>(9);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static JsonPacketWriter.CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps only the first result stored; a thread that loses the race gets the
         // winner's entry back, so all callers share one outcome per cell.
         cells.compareAndSet(cell, null, new JsonPacketWriter.CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            // A stored failure is rethrown on every call, so linking is never retried.
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * args are the lookup, name and type handed to the bootstrap; args[2] is the type the call
       * site's target must have.
       */
      static Object site(MethodHandle bootstrap, Object... args) {
         try {
            Object made = bootstrap.invokeWithArguments(args);
            if (made instanceof CallSite) {
               // A target whose type differs from the requested one is rejected with
               // WrongMethodTypeException, which is then wrapped below.
               if (!((CallSite)made).getTarget().type().equals(args[2])) {
                  throw new WrongMethodTypeException();
               }
               return made;
            }

            throw new ClassCastException();
         } catch (Error error) {
            // Errors pass through unchanged; anything else becomes a BootstrapMethodError, which
            // is itself a LinkageError, so the callSite helpers can catch and store it.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Runs a bootstrap whose first parameter is a Lookup and passes its result through an
       * identity handle of the class in args[2], which converts it to that class.
       */
      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            if (bootstrap.type().parameterCount() >= 2
               && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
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

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError already wrapped by the reflective exception is returned as it is;
         // otherwise the result defaults to IncompatibleClassChangeError and is narrowed for
         // access, missing method or missing field failures.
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

            // The cause is the underlying cause when there is one, otherwise the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         // Same unchecked rethrow as the outer rethrow, used after a call site's target throws.
         throw (T)thrown;
      }
   }
}
