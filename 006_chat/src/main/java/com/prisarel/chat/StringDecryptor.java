/*
 * Supplies Base64 encoding and decoding for strings and byte arrays, and takes the messages for
 * null arguments and decoding failures from a table of encrypted strings. The static initializer
 * sizes the ciphertext and plaintext tables and fills the ciphertext table before any helper can
 * run. Each message is fetched through a mutable call site that is linked on first use, by
 * invoking bootstrap through a cached method handle, and kept in CallSiteCache by cell index. The
 * call site's target decrypts a table entry by index and key and caches the plaintext, so repeated
 * failures reuse it.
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

public final class StringDecryptor {
   /**
    * The pattern (x >>> n | x << ~n + 1) rotates x right by n bits, since ~n + 1 equals -n and an
    * int shift uses only the low five bits of its count; the trailing & ~0 leaves the result
    * unchanged.
    */
   private static int decodeIndexBits = (0 >>> 21 | 0 << ~21 + 1) & ~0;
   private static long decodeErrorKey;
   private static long cipherKey;
   private static int cacheSize;
   private static long decodeNullKey;
   /**
    * Plaintext per table index, filled lazily by a; an entry stays null until its first
    * decryption.
    */
   private static String[] decryptedCache;
   private static int decodeErrorIndex;
   private static long encodeNullKeyRight;
   private static int encryptedCount;
   private static int encodeNullIndex;
   private static long encodeNullKeyLeft;
   /**
    * Base64 ciphertext per table index, written by loadEncryptedStrings during class
    * initialization.
    */
   private static String[] encryptedStrings;
   private static int encodeBytesIndexBits;
   private static long encodeBytesNullKey;
   private static int decodeIndexMask = Integer.reverse(-1);
   private static int encodeBytesIndexMask;

   static {
      // Every constant passes through Long.reverse or Integer.reverse, which mirror the bit order,
      // so the stored literals differ from the values the fields end up holding.
      decodeNullKey = Long.reverse(-3475000893758690822L);
      decodeErrorIndex = Integer.reverse(Integer.MIN_VALUE);
      decodeErrorKey = Long.reverse(-3475000893758690822L);
      encodeNullIndex = Integer.reverse(1073741824);
      encodeNullKeyLeft = Long.reverse(5892486331171940858L);
      encodeNullKeyRight = Long.reverse(-7061644215716937728L);
      encodeBytesIndexBits = Integer.reverse(-1073741824);
      // Same rotation pattern as decodeIndexBits, with a count of 193, of which a 32-bit shift
      // uses only 193 mod 32 = 1.
      encodeBytesIndexMask = -1 >>> 193 | -1 << ~193 + 1;
      encodeBytesNullKey = Long.reverse(-3475000893758690822L);
      cacheSize = (134217728 >>> 57 | 134217728 << ~57 + 1) & ~0;
      encryptedCount = Integer.reverse(536870912);
      // Both arrays are allocated before loadEncryptedStrings, which writes into encryptedStrings
      // and would otherwise hit a null array.
      decryptedCache = new String[cacheSize];
      encryptedStrings = new String[encryptedCount];
      loadEncryptedStrings();
   }

   /**
    * Lazily links call site cell 4 and invokes it; as in the other site methods, a LinkageError
    * during linking is cached, so every later call rethrows it instead of retrying.
    */
   private static String siteEncodeStringNullMessage(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
               4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(4, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long) to String shape built by stringIntLongType,
         // which the String cast and the primitive arguments supply; pass rethrows the target's
         // exceptions without wrapping them.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Cell 0 site, used for the message when Base64 decoding fails.
    */
   private static String siteDecryptString(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
               0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null
            );
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Cell 2 site, used for the message when decodeString gets null.
    */
   private static String siteDecodeStringNullMessage(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
               2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null
            );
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

   /**
    * Cell 3 site, used for the message when encodeBase64 gets null.
    */
   private static String siteEncodeNullMessage(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
               3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()), null
            );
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

   /**
    * Cell 1 holds the handle to the bootstrap method rather than a call site; a
    * ReflectiveOperationException from the lookup is turned into a matching LinkageError by
    * failure, so it can be cached like the other errors.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteCache linked = CallSiteCache.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(
               1, MethodHandles.lookup().findStatic(StringDecryptor.class, "", bootstrapType()), null
            );
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Example: "hi" has UTF-8 bytes 0x68 0x69 and returns "aGk=". Null throws
    * IllegalArgumentException whose message comes from site 4, keyed by the XOR of two stored
    * longs.
    */
   public static String encodeString(String source) {
      if (source == null) {
         throw new IllegalArgumentException(siteEncodeStringNullMessage(encodeNullIndex, encodeNullKeyLeft ^ encodeNullKeyRight));
      } else {
         return encodeBase64(source.getBytes(StandardCharsets.UTF_8));
      }
   }

   public static String decodeString(String source) {
      if (source == null) {
         throw new IllegalArgumentException(siteDecodeStringNullMessage(decodeIndexBits & decodeIndexMask, decodeNullKey));
      } else {
         // A Base64 syntax error surfaces as the RuntimeException from decodeBase64, not as an
         // IllegalArgumentException.
         byte[] decoded = decodeBase64(source.getBytes(StandardCharsets.UTF_8));
         return new String(decoded, StandardCharsets.UTF_8);
      }
   }

   /**
    * Wraps any decoder failure, such as the IllegalArgumentException for invalid Base64, in a
    * RuntimeException that keeps it as cause and takes its message from site 0.
    */
   public static byte[] decodeBase64(byte[] data) {
      try {
         return Base64.getDecoder().decode(data);
      } catch (Exception e) {
         throw new RuntimeException(siteDecryptString(decodeErrorIndex, decodeErrorKey), e);
      }
   }

   public static String encodeBase64(byte[] data) {
      if (data == null) {
         throw new IllegalArgumentException(siteEncodeNullMessage(encodeBytesIndexBits & encodeBytesIndexMask, encodeBytesNullKey));
      } else {
         // Base64 output is ASCII, so building the String with the platform default charset gives
         // the same text on any ASCII-compatible default.
         return new String(Base64.getEncoder().encode(data));
      }
   }

   // Fills the encrypted string table; only the first stage runs.
   private static void loadEncryptedStrings() {
      try {
         // The key is kept in a field and XORed with a second constant before use, the same
         // constant that a mixes into each per-call key.
         cipherKey = 6887299796240589706L;
         long secret = cipherKey ^ 0x89776B9E48AF03E9L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(
            new String(new byte[]{}, StandardCharsets.UTF_8)
         );
         byte[] keyBytes = new byte[8];
         // Splits the 64-bit secret into eight big-endian bytes: for i = 1, shifting left 8 and
         // then unsigned right 56 keeps bits 55 to 48, so keyBytes[1] holds the second-highest
         // byte.
         keyBytes[0] = (byte)((int)(secret >>> 56));

         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte)((int)(secret << i * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int stages = 1;

         for (int stage = 0; stage < stages; stage++) {
            switch (stage) {
               case 0:
                  // Entries 0 to 3 are filled here; a reads the table by index, so each index
                  // passed to a site needs an entry.
                  encryptedStrings[0] = CommonTextDecoder.decode("", (byte)109, 66);
                  encryptedStrings[1] = EntryTextDecoder.unwrap("", (byte)109, 69);
                  encryptedStrings[2] = RecordTextDecoder.decode("", (byte)109, 66);
                  encryptedStrings[3] = ValueTextDecoder.restore("", (byte)109, 70);
                  break;
               case 1:
                  encryptedStrings[0] = CommonTextDecoder.decrypt("", (byte)109, 67);
                  encryptedStrings[1] = ReserveTextDecoder.unmask("", (byte)109, 68);
                  encryptedStrings[2] = SpareTextDecoder.unmask("", (byte)109, 68);
                  encryptedStrings[3] = BackupTextDecoder.decode("", (byte)109, 66);
                  break;
               case 2:
                  encryptedStrings[0] = ValueTextDecoder.unwrap("", (byte)109, 69);
                  break;
               case 4:
                  encryptedStrings[0] = ExtraTextDecoder.decode("", (byte)109, 66);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable undeclared) {
         // rethrow lets any Throwable leave the static initializer without being declared or
         // wrapped.
         throw rethrow(undeclared);
      }
   }

   /**
    * Builds a MutableCallSite whose target is a static method of this class found by name and
    * descriptor, adapted with asType to the type the caller requested; a lookup or adaptation
    * failure becomes a RuntimeException naming that name and type.
    */
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         return new MutableCallSite(
            lookup.findStatic(
                  StringDecryptor.class,
                  new String(new byte[]{97}, StandardCharsets.UTF_8),
                  MethodType.fromMethodDescriptorString(
                     DescriptorText.unmask("", (byte)85, 68), StringDecryptor.class.getClassLoader()
                  )
               )
               .asType(type)
         );
      } catch (Exception e) {
         throw new RuntimeException(
            BootstrapErrorText.decode("", (byte)85, 66)
               + name
               + BootstrapTypeText.unwrap("", (byte)85, 69)
               + type.toString(),
            e
         );
      }
   }

   private static MethodType bootstrapType() {
      // Matches the arguments CallSiteCache.site passes when it invokes the handle: a Lookup, a
      // name and a MethodType.
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType stringIntLongType() {
      // The (int, long) to String shape shared by every site target and by a.
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * T is inferred as RuntimeException at each call, so checked exceptions escape without a throws
    * clause; the RuntimeException return type only lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
      throw (T)e;
   }

   // Decrypts and caches a table entry; the bootstrap method resolves this method by its name.
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // Mixes the caller's key with two fixed constants; the cache check follows, so on a hit the
      // key plays no part and the cached text is returned whatever key is given.
      long secret = key ^ 121L ^ 0x89776B9E48AF03E9L;
      if (decryptedCache[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(
               new String(new byte[]{}, StandardCharsets.UTF_8)
            );
         } catch (Exception e) {
            throw new RuntimeException(CipherErrorText.decrypt("", (byte)66, 67));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(secret >>> 56));

         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte)((int)(secret << i * 8 >>> 56));
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // index must be below both cacheSize and encryptedCount, or the array access throws; a
         // null entry in encryptedStrings makes the Base64 decoder throw.
         decryptedCache[index] = new String(
            cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8
         );
      }

      return decryptedCache[index];
   }

   // Holds each linked call site, or the linkage error, by site index.
   private static final class CallSiteCache {
      /**
       * Five cells: 0, 2, 3 and 4 for call sites, 1 for the bootstrap handle.
       */
      static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(5);
      final Object value;
      final LinkageError error;

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet stores only the first value for a cell, so when threads race each returns
       * the value that won, not necessarily its own.
       */
      static CallSiteCache keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteCache(value, error));
         return cells.get(cell);
      }

      /**
       * Rethrows the cached LinkageError on every call, so a failed link stays failed.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Expects the arguments as lookup, name and type; rejects a result that is not a CallSite or
       * whose target type differs from arguments[2], and wraps any non-Error throwable in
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

      /**
       * Invokes a bootstrap whose first parameter is a Lookup and passes the result through an
       * identity handle on the class in arguments[2], which casts it to that class.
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
       * Reuses a LinkageError cause when present; otherwise maps IllegalAccessException,
       * NoSuchMethodException and NoSuchFieldException to their Error counterparts and any other
       * type to IncompatibleClassChangeError.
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

            // Prefers the exception's own cause, falling back to the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Same unchecked rethrow as the outer rethrow, applied to whatever a site target throws.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
