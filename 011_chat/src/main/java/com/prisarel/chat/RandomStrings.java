/*
 * Supplies random values: strings drawn from a character pool using a shared SecureRandom, and
 * bounded integers from a shared Random. When randomInRange rejects its arguments, the error
 * message text comes from a string table that the static initializer fills and `a` decrypts on
 * demand, caching each result. Those messages are fetched through call sites that the nested
 * Linkage helper links on first use and stores in an atomic array, so each site is resolved once
 * and any linkage failure is kept and rethrown on later calls. The static initializer sizes both
 * string arrays before filling them and creates the random sources last.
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
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RandomStrings {
   private static long cipherLongKey;
   private static int codeFirst = (0 >>> 181 | 0 << -181) & ~0;
   private static long seedLongHigh;
   private static long cipherSeed;
   private static int codeSecond = Integer.reverse(0);
   private static int maskInt;
   private static final Random randomSource;
   private static int stringCacheSize;
   private static int zeroOffset;
   private static long keyLongLow;
   private static int errorIntCode;
   /**
    * Holds the Base64 ciphertexts, indexed by message code. It has three slots once the static
    * initializer has run.
    */
   private static String[] encryptedStrings;
   /**
    * Per-index cache of decrypted text, the same length as encryptedStrings. A null slot means
    * that entry has not been decrypted yet.
    */
   private static String[] decryptedCache;
   private static int stringCount;
   private static long keyLongB;
   private static int intKeyTwo;
   private static long longKeyD;
   private static final SecureRandom secureRandom;

   /**
    * Picks length characters, each uniformly from the pool using SecureRandom, so pool characters
    * can repeat. A length of zero or less gives an empty string. An empty pool with a positive
    * length fails in nextInt with IllegalArgumentException.
    */
   public static String randomString(char[] characterPool, int length) {
      StringBuilder result = new StringBuilder();

      // zeroOffset is 0 after static initialization, so the loop runs exactly length times.
      for(int i = zeroOffset; i < length; ++i) {
         result.append(characterPool[secureRandom.nextInt(characterPool.length)]);
      }

      return result.toString();
   }

   /**
    * Returns a value in the half-open range from the smaller argument to the larger, so the larger
    * bound itself is never returned. Equal bounds, a negative minimum, or a maximum of zero or
    * less each throw IllegalArgumentException.
    */
   public static int randomInRange(int minimum, int maximum) {
      if (minimum == maximum) {
         // The message comes from a linked call with code 0. The next two checks use codes 1 and
         // 2, which covers the three slots of the string table.
         throw new IllegalArgumentException(linkedCall0(codeSecond, longKeyD ^ keyLongLow));
      } else if (minimum < 0) {
         throw new IllegalArgumentException(linkedCall1(errorIntCode, keyLongB ^ seedLongHigh));
      } else if (maximum <= 0) {
         throw new IllegalArgumentException(linkedCall2(intKeyTwo & maskInt, cipherLongKey));
      } else {
         // Argument order is free: (7, 3) passes the checks above because 3 > 0, and is then
         // swapped to (3, 7).
         if (minimum > maximum) {
            int temporary = maximum;
            maximum = minimum;
            minimum = temporary;
         }

         // Example: for (3, 7) this is 3 + randomInt(4), giving 3 to 6. The difference is never
         // zero here because equal bounds were rejected above.
         return minimum + randomInt(maximum - minimum);
      }
   }

   /**
    * Fills encryptedStrings before any message can be decrypted. It is called once, from the
    * static initializer, after both arrays exist.
    */
   private static void initEncryptedStrings() {
      try {
         cipherSeed = -9222544844316532131L;
         // Key bytes are derived from this seed the same way `a` derives them from a call's key.
         long workingSeed = cipherSeed ^ 0xf9811c7240b8e020L;
         Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         // Splits the 64-bit value into 8 bytes, most significant first: byte i holds bits 63-8i
         // down to 56-8i.
         keyBytes[0] = (byte)((int)(workingSeed >>> 56));

         int i;
         for(i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(workingSeed << i * 8 >>> 56));
         }

         SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(keyBytes));
         IvParameterSpec iv = new IvParameterSpec(new byte[8]);
         // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes, matching the DES block size.
         cipher.init(2, secretKey, iv);
         i = 0;
         int l = 1;

         // With i = 0 and l = 1, the body runs once, for k = 0, so only the first case fills the
         // table, writing all three slots.
         for(int k = i; k < l; ++k) {
            switch(k) {
            case 0:
               encryptedStrings[0] = ChatStringsHelper.decode("", (byte)114, 68);
               encryptedStrings[1] = DescriptorDecoder.decode("", (byte)114, 67);
               encryptedStrings[2] = DescriptorDecoder.decode("", (byte)114, 69);
               break;
            case 1:
               encryptedStrings[0] = ServerStrings.decode("", (byte)114, 66);
               encryptedStrings[1] = PlayerStrings.decode("", (byte)114, 70);
               encryptedStrings[2] = ExceptionMessages.decode("", (byte)114, 67);
               break;
            case 2:
               encryptedStrings[0] = MessageStrings.unscramble("", (byte)114, 66);
               break;
            case 4:
               encryptedStrings[0] = MessageStrings.decode("", (byte)114, 65);
               break;
            default:
               break;
            }
         }

      } catch (Throwable thrown) {
         // Rethrows the original throwable without wrapping it. Because this runs during class
         // initialization, any failure here stops RandomStrings from initializing.
         throw rethrow(thrown);
      }
   }

   /**
    * Draws characters from the holder's source text, which randomStringFromText turns into a char
    * array.
    */
   public static String randomStringWithRandom(RandomSourceHolder randomSourceHolder, int length) {
      return randomStringFromText(randomSourceHolder.source, length);
   }

   /**
    * Builds a mutable call site for a requested type. It finds a static method of this class by
    * name and a parsed descriptor, then adapts it with asType to the requested type, which fails
    * if the types cannot be converted. Lookup or conversion errors become a RuntimeException whose
    * message includes the call name and the descriptor.
    */
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType descriptor) {
      try {
         MethodHandle methodHandle = lookup.findStatic(RandomStrings.class, new String(new byte[]{(byte)97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ExceptionMessages.decode("", (byte)98, 67), RandomStrings.class.getClassLoader()));
         MethodHandle targetHandle = methodHandle.asType(descriptor);
         return new MutableCallSite(targetHandle);
      } catch (Exception e) {
         throw new RuntimeException(CommandStrings.decode("", (byte)98, 68) + name + ErrorMessageDecoder.decode("", (byte)98, 70) + descriptor.toString(), e);
      }
   }

   /**
    * Returns the shared instance itself, so callers share its state with randomInt.
    */
   public static Random getRandom() {
      return randomSource;
   }

   // Named "a" because the call-site bootstrap resolves this method by that name.
   private static String a(int encrypted, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The call's key is XORed with 44 and a fixed constant before it becomes the DES key
      // material.
      long workingKey = key ^ 44L ^ 0xf9811c7240b8e020L;
      // Decryption runs only when the slot is empty, and later calls with the same index return
      // the cached string. An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
      if (decryptedCache[encrypted] == null) {
         Cipher cipher;
         SecretKeyFactory secretKeyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(StringDecoder3Helper.decode("", (byte)61, 68));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(workingKey >>> 56));

         int i;
         for(i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(workingKey << i * 8 >>> 56));
         }

         SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(keyBytes));
         IvParameterSpec iv = new IvParameterSpec(new byte[8]);
         cipher.init(2, secretKey, iv);
         // The ciphertext is Base64-decoded and decrypted, and the plaintext is read as UTF-8
         // before it is cached.
         decryptedCache[encrypted] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[encrypted])), StandardCharsets.UTF_8);
      }

      return decryptedCache[encrypted];
   }

   /**
    * A bound of zero returns codeFirst, which is 0, instead of calling nextInt, which would throw.
    * A negative bound still reaches nextInt and throws IllegalArgumentException. Any positive
    * bound gives 0 to bound - 1.
    */
   public static int randomInt(int bound) {
      return bound == 0 ? codeFirst : randomSource.nextInt(bound);
   }

   public static String randomStringFromText(String text, int length) {
      return randomString(text.toCharArray(), length);
   }

   /**
    * Throws the given throwable as it is, checked or not, because the cast to T is erased at
    * runtime. The RuntimeException return type only lets callers write throw rethrow(...); the
    * method never returns.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Uses cell 0 of Linkage.cells. On the first call it gets the bootstrap handle, builds a call
    * site of type (int, long) to String and stores it, or stores the LinkageError if linking
    * fails. Later calls reuse the stored site or rethrow the stored error.
    */
   private static String linkedCall0(int code, long key) {
      RandomStrings.Linkage linked = RandomStrings.Linkage.cells.get(0);
      if (linked == null) {
         try {
            MethodHandle handle = bootstrapHandle();
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            linked = RandomStrings.Linkage.keep(0, RandomStrings.Linkage.site(handle, lookup, "", callType()), null);
         } catch (LinkageError error) {
            linked = RandomStrings.Linkage.keep(0, null, error);
         }
      }

      try {
         CallSite callSite = (CallSite)linked.get();
         // invokeExact needs the exact (int, long) to String shape, which callType supplies and
         // Linkage.site checks.
         return (String)callSite.getTarget().invokeExact(code, key);
      } catch (Throwable thrown) {
         throw RandomStrings.Linkage.pass(thrown);
      }
   }

   /**
    * Cell 1 holds the bootstrap method handle shared by all three linked calls, so the reflective
    * lookup happens once. A reflective failure is converted to a LinkageError by Linkage.failure
    * and cached in its place.
    */
   private static MethodHandle bootstrapHandle() {
      RandomStrings.Linkage linked = RandomStrings.Linkage.cells.get(1);
      if (linked == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            MethodHandle handle = lookup.findStatic(RandomStrings.class, "", bootstrapType());
            linked = RandomStrings.Linkage.keep(1, handle, null);
         } catch (ReflectiveOperationException exception) {
            linked = RandomStrings.Linkage.keep(1, null, RandomStrings.Linkage.failure(exception));
         } catch (LinkageError error) {
            linked = RandomStrings.Linkage.keep(1, null, error);
         }
      }

      // If the lookup failed, the cached error is rethrown on every call.
      return (MethodHandle)linked.get();
   }

   /**
    * Standard bootstrap shape, (Lookup, String, MethodType) returning Object, the same shape as
    * bootstrap above.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Type of every linked message call: an int code and a long key, returning String.
    */
   private static MethodType callType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same pattern as linkedCall0 but with its own cell, 2, so each call site is linked and cached
    * independently.
    */
   private static String linkedCall1(int code, long key) {
      RandomStrings.Linkage linked = RandomStrings.Linkage.cells.get(2);
      if (linked == null) {
         try {
            MethodHandle handle = bootstrapHandle();
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            linked = RandomStrings.Linkage.keep(2, RandomStrings.Linkage.site(handle, lookup, "", callType()), null);
         } catch (LinkageError error) {
            linked = RandomStrings.Linkage.keep(2, null, error);
         }
      }

      try {
         CallSite callSite = (CallSite)linked.get();
         return (String)callSite.getTarget().invokeExact(code, key);
      } catch (Throwable thrown) {
         throw RandomStrings.Linkage.pass(thrown);
      }
   }

   /**
    * Same pattern using cell 3; cell 1 is kept for the bootstrap handle.
    */
   private static String linkedCall2(int code, long key) {
      RandomStrings.Linkage linked = RandomStrings.Linkage.cells.get(3);
      if (linked == null) {
         try {
            MethodHandle handle = bootstrapHandle();
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            linked = RandomStrings.Linkage.keep(3, RandomStrings.Linkage.site(handle, lookup, "", callType()), null);
         } catch (LinkageError error) {
            linked = RandomStrings.Linkage.keep(3, null, error);
         }
      }

      try {
         CallSite callSite = (CallSite)linked.get();
         return (String)callSite.getTarget().invokeExact(code, key);
      } catch (Throwable thrown) {
         throw RandomStrings.Linkage.pass(thrown);
      }
   }

   static {
      keyLongLow = Long.reverse(3746994889972252672L);
      // Reverses to 1, the code for the negative-minimum message.
      errorIntCode = Integer.reverse(Integer.MIN_VALUE);
      keyLongB = Long.reverse(-5024637693094576127L);
      seedLongHigh = Long.reverse(3746994889972252672L);
      // Reverses to 2. maskInt below works out to -1, so intKeyTwo & maskInt stays 2.
      intKeyTwo = Integer.reverse(1073741824);
      // Shift counts are taken mod 32, so this is -1 >>> 25 (127) ORed with -1 << 7, which gives
      // -1.
      maskInt = -1 >>> 153 | -1 << ~153 + 1;
      cipherLongKey = Long.reverse(-8195171830763405311L);
      zeroOffset = Integer.reverse(0);
      // Integer.reverse(-1073741824) is 3, so both tables get three slots, covering the codes 0, 1
      // and 2 used by randomInRange.
      stringCount = Integer.reverse(-1073741824);
      stringCacheSize = Integer.reverse(-1073741824);
      // Both arrays must exist before initEncryptedStrings writes into encryptedStrings.
      decryptedCache = new String[stringCount];
      encryptedStrings = new String[stringCacheSize];
      longKeyD = Long.reverse(-5024637693094576127L);
      initEncryptedStrings();
      // Created after the string table, so a failure there aborts initialization before any random
      // source exists.
      randomSource = new Random();
      secureRandom = new SecureRandom();
   }

   /**
    * Caches one linkage result per slot: either the linked object or the LinkageError that linking
    * failed with.
    */
   private static final class Linkage {
      /**
       * Four slots: 0, 2 and 3 for the three linked calls, and 1 for the bootstrap handle.
       */
      static final AtomicReferenceArray<RandomStrings.Linkage> cells = new AtomicReferenceArray<>(4);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet stores only into an empty slot, so when threads race, the first result wins
       * and every caller gets back that same stored instance.
       */
      static RandomStrings.Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new RandomStrings.Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * A failed link rethrows its error on each access instead of retrying.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes the bootstrap with (lookup, name, type) and accepts the result only if it is a
       * CallSite whose target type equals arguments[2]. Errors pass through unchanged. Any other
       * throwable, including the exceptions from those two checks, is wrapped in
       * BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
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

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Converts a reflective lookup failure into a matching LinkageError. A LinkageError cause is
       * returned directly. Otherwise IllegalAccessException, NoSuchMethodException and
       * NoSuchFieldException map to their Error counterparts, and anything else becomes
       * IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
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

            // The new error's cause is the exception's own cause when there is one, otherwise the
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Same unchecked rethrow as RandomStrings.rethrow, used by the linked calls to pass
       * invocation failures through unchanged.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
