/*
 * A text component that only accepts empty content; setting non-empty text throws
 * UnsupportedOperationException with a message decrypted on demand. Class loading runs
 * initStrings, which fills encryptedStrings5. linkSite builds, once, a MutableCallSite through
 * bootstrap that targets a. It caches the bootstrap handle and the call site, or the error that
 * stopped them, in CallSiteLinkage. a builds an 8-byte DESKeySpec key from its long argument,
 * Base64-decodes and decrypts the slot at its index, and caches the text in decryptedCache. The
 * other edit methods hand off to the superclass.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.Component;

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

class StringDecryptor3 extends TextComponent2 {
   @Override
   public ComponentEditor editText(String newText) {
      // Goes through setContent, so the same empty-only rule applies here.
      return this.setContent(newText);
   }

   @Override
   public Object component() {
      return super.getContent();
   }

   @Override
   public TextComponent2 setContent(String newText) {
      // Empty text is accepted and leaves the component unchanged. Any other text fails, and the
      // message comes from slot 0 of the string tables.
      if (!newText.isEmpty()) {
         throw new UnsupportedOperationException(linkSite(offset & mask, seed));
      } else {
         return this;
      }
   }

   @Override
   public ComponentEditor editUrl(String newUrl) {
      return super.setUrl(newUrl);
   }

   @Override
   public ComponentEditor editCommand(String newCommand) {
      return super.setCommand(newCommand);
   }

   /**
    * The sum is 6, which is not greater than 31, so the shift is 32 - 6 = 26. Then 1 >>> 26 = 0,
    * and 0 ^ 0 = 0, so offset is 0.
    */
   private static int offset = 1 >>> 32 - ( 1 + 1 + 1 + 1 + 1 + 1 > 31 ? 31 : 1 + 1 + 1 + 1 + 1 + 1 ) ^ 0;
   /**
    * Reversing -1 gives -1, so offset & mask stays 0, the only valid index.
    */
   private static int mask = Integer.reverse(-1);

    private static void initStrings() {
      try {
         // Derives the 64-bit key source used by the packing loop below.
         long i = StringDecryptor3.desKeyBits ^ 0x8101ba3ec082111fL;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(i >>> 56);

         // Packs the long big-endian: the left shift by k*8 brings byte k to the top, and >>> 56
         // isolates it. For k = 1 this gives bits 55..48.
         for (int k = 1; k < keyBytes.length; k++) {
            keyBytes[k] = (byte)(i << k * 8 >>> 56);
         }

         // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes, one DES block.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // With j = 1 only case 0 runs, so slot 0 of encryptedStrings5 is the only one filled.
         int j = 1;

         for (int i1 = 0; i1 < j; i1++) {
            switch (i1) {
               case 0:
                  StringDecryptor3.encryptedStrings5[1 - 1] = ChunkStringDecoder.C("", (byte) 102, 67);
                  break;
               case 1:
                  StringDecryptor3.encryptedStrings5[1 - 1] = StringDecoderM.E("", (byte) 102, 69);
                  break;
               case 2:
                  StringDecryptor3.encryptedStrings5[1 - 1] = StringDecoderF.D("", (byte) 102, 68);
                  break;
               case 3:
               default:
                  break;
               case 4:
                  StringDecryptor3.encryptedStrings5[1 - 1] = StringDecoderFive.E("", (byte) 102, 69);
            }
         }
      } catch (Throwable undeclared) {
         // Passes any throwable, checked ones included, out of the static initializer without
         // wrapping it.
         throw rethrow(undeclared);
      }
   }

    /**
     * Passed as the k argument to a, which derives its key from it.
     */
    private static long seed = Long.reverse(-4764493620559753764L);

    private static int encryptedCount = 1;
   /**
    * Integer.reverse(MIN_VALUE) is 1, so both caches have exactly one slot, matching
    * encryptedCount.
    */
   private static int decryptedCount = Integer.reverse(Integer.MIN_VALUE);
   private static String[] encryptedStrings5 = new String[encryptedCount];
   private static String[] decryptedCache = new String[decryptedCount];
   private static long desKeyBits = 4302019313708599168L;

   // Runs after all fields above are initialized
   static {
      // Must come after the field initializers; earlier, desKeyBits would still be 0 and
      // encryptedStrings5 still null.
      initStrings();
   }

   @Override
   public com.prisarel.chat.api.util.Component clone() {
      // Returns the superclass copy, typed as the api Component.
      return super.copy();
   }

   // The decompiled form of the class's second clone (a bridge javac makes itself); no supertype here declares it.
   public Component clone_2() {
      return super.copy();
   }

   StringDecryptor3(String content) {
      super(content);
   }

   // Looked up by name from bootstrap(), so the name must stay "a"
   private static String a(int index, long k) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // Mixes k with two constants to get the key long. With the seed used by linkSite this yields
      // the key for slot 0.
      long i = 0x3dL ^ k ^ 0x8101ba3ec082111fL;
      // Decrypts only on the first request for an index, so later calls return the same String
      // instance.
      if (StringDecryptor3.decryptedCache[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            // Lookup failures of the cipher or key factory become unchecked, with a message
            // decoded by another helper.
            throw new RuntimeException(StringDecryptorZ.B("", (byte) 83, 66));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(i >>> 56);

         for (int j = 1; j < keyBytes.length; j++) {
            keyBytes[j] = (byte)(i << j * 8 >>> 56);
         }

         // Same key packing and decrypt setup as initStrings.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The stored text is Base64, so it is decoded before doFinal; the plain bytes are read as
         // UTF-8.
         StringDecryptor3.decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(StringDecryptor3.encryptedStrings5[index])), StandardCharsets.UTF_8);
      }

      return StringDecryptor3.decryptedCache[index];
   }

   @Override
   public ComponentEditor editHover(String newHoverText) {
      return super.setHover(newHoverText);
   }

   private static Object bootstrap(MethodHandles.Lookup caller, String methodName, MethodType type) {
      try {
         // Resolves the static target with the descriptor decoded below, adapts it to the
         // requested type with asType, and wraps it in a MutableCallSite.
         return new MutableCallSite(
            caller.findStatic(StringDecryptor3.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringCipherE.B("", (byte) 121, 66), StringDecryptor3.class.getClassLoader()))
               .asType(type)
         );
      } catch (Exception e) {
         // The failure message names the requested method and type, with the cause attached.
         throw new RuntimeException(ChunkStringDecoder.D("", (byte) 121, 68) + methodName + StringCipherI.D("", (byte) 121, 68) + type.toString(), e);
      }
   }

   @Override
   public ComponentEditor editSuggest(String newSuggest) {
      return super.suggest(newSuggest);
   }

   /**
    * T is inferred as an unchecked type at the call site, so a checked throwable escapes
    * undeclared. The return type lets callers write throw rethrow(t) so the compiler sees the path
    * end.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T)t;
   }

    private static String linkSite(int index, long k) {
      // Cell 0 holds the linked call site, built by the first caller.
      StringDecryptor3.CallSiteLinkage linkage = StringDecryptor3.CallSiteLinkage.cells.get(0);
      if (linkage == null) {
         try {
            MethodHandle bootstrap = bootstrapHandle();
            // The args are lookup, name and type; site checks the target type against args[2], the
            // (int, long)String type.
            linkage = StringDecryptor3.CallSiteLinkage.keep(0, StringDecryptor3.CallSiteLinkage.site(bootstrap, MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            // A failed link is cached too, so each later call rethrows the same error from get().
            linkage = StringDecryptor3.CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long)String shape, which is why the String cast and
         // the int/long arguments must stay as they are.
         return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, k);
      } catch (Throwable throwable) {
         throw StringDecryptor3.CallSiteLinkage.pass(throwable);
      }
   }

    private static MethodHandle bootstrapHandle() {
      // Cell 1 caches the bootstrap handle, or the error from looking it up.
      StringDecryptor3.CallSiteLinkage linkage = StringDecryptor3.CallSiteLinkage.cells.get(1);
      if (linkage == null) {
         try {
            MethodHandle handle = MethodHandles.lookup()
               .findStatic(StringDecryptor3.class, "", bootstrapType());
            linkage = StringDecryptor3.CallSiteLinkage.keep(1, handle, null);
         } catch (ReflectiveOperationException reflectiveOperationException) {
            // Reflection exceptions are turned into the matching LinkageError so that get() can
            // rethrow them.
            linkage = StringDecryptor3.CallSiteLinkage.keep(1, null, StringDecryptor3.CallSiteLinkage.failure(reflectiveOperationException));
         } catch (LinkageError error) {
            linkage = StringDecryptor3.CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle) linkage.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] classes = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, classes);
   }

   private static MethodType decryptType() {
      Class<?>[] classes = new Class<?>[]{int.class, long.class};
      return MethodType.methodType(String.class, classes);
   }

   /**
    * Holds either a value or a LinkageError. cells has two slots: 0 for the call site and 1 for
    * the bootstrap handle.
    */
   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<StringDecryptor3.CallSiteLinkage> cells = new AtomicReferenceArray<>(2);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static StringDecryptor3.CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // Only the first writer wins, and every racing thread reads back that same entry.
         cells.compareAndSet(cell, null, new StringDecryptor3.CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (error != null) {
            throw error;
         } else {
            return value;
         }
      }

      /**
       * Rejects a result that is not a CallSite or whose target type differs from args[2]. Errors
       * pass through, and other throwables are wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... args) {
         try {
            Object result = bootstrap.invokeWithArguments(args);
            if (!(result instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)result).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return result;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            // A bootstrap method needs at least two parameters, and the first must be a Lookup.
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
         }
      }

      /**
       * A LinkageError cause is returned as is. Otherwise the exception type picks the error:
       * IllegalAccessError, NoSuchMethodError, NoSuchFieldError, or IncompatibleClassChangeError
       * by default.
       */
      static LinkageError failure(ReflectiveOperationException ex) {
         Throwable cause = ex.getCause();
         if (cause instanceof LinkageError) {
            return (LinkageError)cause;
         } else {
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
               error = new IllegalAccessError(ex.getMessage());
            }

            if (ex instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(ex.getMessage());
            }

            if (ex instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(ex.getMessage());
            }

            error.initCause(cause == null ? ex : cause);
            return error;
         }
      }

      /**
       * Same unchecked rethrow as rethrow, for use inside this nested class.
       */
      static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
         throw (T)throwable;
      }
   }
}
