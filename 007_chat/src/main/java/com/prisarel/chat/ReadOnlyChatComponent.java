/*
 * Provides a chat component that refuses edits: changing click or hover events, or setting
 * non-empty text, throws UnsupportedOperationException, while an empty-text edit returns the same
 * object. The exception messages are stored encrypted. The static block sizes the caches and calls
 * initDecodedStrings to load Base64 ciphertexts, and each message is fetched lazily. A decodeSite
 * method links a MutableCallSite once through bootstrapHandle and bootstrapCallSite, caches it in
 * CallSiteCache, and invokes its target with a mask and a seed; that target decrypts the indexed
 * entry with a key derived from the seed and caches the plaintext. Link failures are cached too,
 * so every later call rethrows the same error.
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

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;

final class ReadOnlyChatComponent extends EditableChatComponent {
   /**
    * Assigned in initDecodedStrings and XORed with a fixed constant there to form the bulk
    * decryption key.
    */
   private static long key0;
   private static long key2;
   private static long key1;
   /**
    * Per-index cache of decrypted messages; a null slot means that entry has not been decrypted
    * yet.
    */
   private static String[] decryptedStrings;
   /**
    * Base64 ciphertexts written by initDecodedStrings and read by a.
    */
   private static String[] encryptedStrings;
   private static int maskA = Integer.reverse(0);
   private static int maskC;
   private static int decryptedCount;
   private static long key3;
   private static int maskD;
   private static int maskB = -1 >>> 50 | -1 << -50;
   private static int encryptedCount;
   private static int maskE;

   static {
      key1 = Long.reverse(-169620693991413833L);
      maskC = Integer.reverse(-2147483648);
      key3 = Long.reverse(-169620693991413833L);
      maskE = (32 >>> 68 | 32 << ~68 + 1) & ~0;
      maskD = Integer.reverse(-1);
      key2 = Long.reverse(-169620693991413833L);
      decryptedCount = Integer.reverse(-1073741824);
      encryptedCount = 6144 >>> 75 | 6144 << ~75 + 1;
      decryptedStrings = new String[decryptedCount];
      encryptedStrings = new String[encryptedCount];
      // Runs after both arrays are allocated, because it writes into encryptedStrings.
      initDecodedStrings();
   }

   @Override
   public EditableChatComponent editClickEvent(ClickEvent.Action action, String value) {
      // Passes maskA & maskB and key1 through call-site cell 0, where the int acts as the table
      // index and the long as the key seed.
      throw new UnsupportedOperationException(decodeSite0(maskA & maskB, key1));
   }

   @Override
   public Object clone() {
      // The copy comes from the parent's cloneComponent rather than Object.clone.
      return super.cloneComponent();
   }

   @Override
   public EditableChatComponent editHoverEvent(HoverEvent.Action action, BaseComponent[] values) {
      throw new UnsupportedOperationException(decodeSite1(maskC, key3));
   }

   ReadOnlyChatComponent(String text) {
      super(text);
   }

   // Decrypts the string at the given index once and caches it; looked up by name from bootstrapCallSite.
   private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // Mixes the caller's seed with 1 and a fixed constant, so each seed gives a different 64-bit
      // key.
      long key = seed ^ 1L ^ 0x63ad6d521df0f6c6L;
      // Decryption happens only on the first request for an index. There is no locking, so two
      // threads may both decrypt the same slot and store the result.
      if (decryptedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         } catch (Exception e) {
            // Any failure to obtain the cipher or key factory becomes an unchecked
            // RuntimeException.
            throw new RuntimeException(StringDecoderD.decode70("", (byte) 27, 70));
         }

         // Splits the key big-endian into eight bytes. Byte i is taken by shifting left 8i bits
         // and then right 56 bits. For example, 0x0102030405060708 yields the bytes 1 through 8.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Base64-decodes the stored entry, decrypts it and reads the plaintext as UTF-8.
         decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
      }

      return decryptedStrings[index];
   }

   private static void initDecodedStrings() {
      try {
         key0 = -1304803483785452098L;
         // Uses the same key derivation as a, but without the extra XOR with 1.
         long key = key0 ^ 0x63ad6d521df0f6c6L;
         Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // With count set to 1, only index 0 is visited, and that case fills slots 0, 1 and 2.
         int count = 1;

         for(int index = 0; index < count; ++index) {
            switch (index) {
               case 0:
                  encryptedStrings[0] = MessageDecryptor.decode66("", (byte) 19, 66);
                  encryptedStrings[1] = StringDecoderA2.decode69("", (byte) 19, 69);
                  encryptedStrings[2] = StringDecoder20.decode69("", (byte) 19, 69);
                  break;
               case 1:
                  encryptedStrings[0] = StringDecoder20.decode68("", (byte) 19, 68);
                  encryptedStrings[1] = BootstrapErrorStrings.decode66("", (byte) 19, 66);
                  encryptedStrings[2] = StringDecoderA.decode70("", (byte) 19, 70);
                  break;
               case 2:
                  encryptedStrings[0] = ChatStringDecoder2.decode67("", (byte) 19, 67);
                  break;
               case 4:
                  encryptedStrings[0] = StringDecoderB.decode68("", (byte) 19, 68);
                  break;
               default:
                  break;
            }
         }

      } catch (Throwable thrown) {
         // Rethrows the original throwable without wrapping it; inside class initialization this
         // makes the class fail to initialize.
         throw rethrow(thrown);
      }
   }

   @Override
   public EditableChatComponent editText(String text) {
      // Empty text is accepted as a no-op and returns this, while any other text is refused; a
      // null text throws NullPointerException from isEmpty.
      if (!text.isEmpty()) {
         throw new UnsupportedOperationException(decodeSite2(maskE & maskD, key2));
      } else {
         return this;
      }
   }

   /**
    * Finds a static method of this class using the name and descriptor built here, adapts it with
    * asType to the requested type and wraps it in a MutableCallSite. A lookup failure becomes a
    * RuntimeException whose message includes the call name and type.
    */
   private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         return new MutableCallSite(lookup.findStatic(ReadOnlyChatComponent.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DefaultKeys.decode66("", (byte) 7, 66), ReadOnlyChatComponent.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         throw new RuntimeException(ChatStringDecoder2.decode68("", (byte) 7, 68) + name + StringDecoderC.decode66("", (byte) 7, 66) + type.toString(), e);
      }
   }

   /**
    * The unchecked cast to T lets a checked throwable escape without a throws clause. The method
    * never returns normally, and callers write throw rethrow(...) so the compiler sees the path
    * end.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Cell 0 holds the linked call site or the LinkageError from linking it. The first call builds
    * it with bootstrapHandle and decodeType, and later calls reuse that outcome.
    */
   private static String decodeSite0(int mask, long seed) {
      CallSiteCache linked = CallSiteCache.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(0, null, error);
         }
      }

      try {
         // invokeExact requires the call shape (int, long) returning String to match the target
         // exactly; site has already checked that the target type equals decodeType.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(mask, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Cell 1 caches the bootstrap handle, looked up with bootstrapType. Reflective failures are
    * converted by failure into a LinkageError so that get rethrows an Error.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteCache linked = CallSiteCache.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ReadOnlyChatComponent.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * The bootstrap signature is (Lookup, String, MethodType) returning Object.
    */
   private static MethodType bootstrapType() {
      Class<?>[] valueClass = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, valueClass);
   }

   /**
    * The decoder signature is (int, long) returning String.
    */
   private static MethodType decodeType() {
      Class<?>[] valueClass = {Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, valueClass);
   }

   /**
    * Works like decodeSite0 but uses cell 2; it serves editHoverEvent.
    */
   private static String decodeSite1(int mask, long seed) {
      CallSiteCache linked = CallSiteCache.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(mask, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Works like decodeSite0 but uses cell 3; it serves editText.
    */
   private static String decodeSite2(int mask, long seed) {
      CallSiteCache linked = CallSiteCache.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(mask, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Four shared cells, indexed 0 to 3, each holding a lazily computed value or the LinkageError
    * raised while computing it.
    */
   private static final class CallSiteCache {
      static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(4);
      final Object value;
      final LinkageError error;

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteCache keep(int cell, Object value, LinkageError error) {
         // Only the first stored result wins. A thread that loses the race gets the winner's
         // entry, so every caller sees the same outcome.
         cells.compareAndSet(cell, null, new CallSiteCache(value, error));
         return cells.get(cell);
      }

      Object get() {
         // A cached failure is rethrown on every access rather than retried.
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls the bootstrap with (lookup, name, type) and requires a CallSite whose target type
       * equals arguments[2]. Errors pass through unchanged, and any other throwable is wrapped in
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
            // Requires at least two parameters with a Lookup first; after that check, the
            // bootstrap result goes through an identity handle for the class in arguments[2],
            // which casts it to that class.
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Returns the cause directly if it is already a LinkageError. Otherwise it picks
       * IllegalAccessError, NoSuchMethodError or NoSuchFieldError according to the exception type,
       * with IncompatibleClassChangeError as the default.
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

            // Chains the underlying cause when there is one, else the reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Uses the same unchecked-cast trick as rethrow, so a checked throwable can leave the
       * decodeSite methods undeclared.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
