/*
 * Stream helpers: copy one stream to another through a buffer, read a stream fully into a byte
 * array, hash a stream into digest text, build byte arrays through a DataOutputWriter,
 * Base64-decode text or bytes into an in-memory stream, and open resources through a
 * MemClassLoader. The error text in getResourceStream comes from a lazily linked MutableCallSite
 * whose target, the static method a, decrypts an entry of encryptedStrings with DES and caches the
 * result in decryptedCache. The static block at the end runs after every field initializer, so the
 * arrays and constants are set before initEncryptedStrings fills the table.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.MemClassLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ResourceStreams {
   private static final int zeroCount = Integer.reverse(0);
   private static int bufferSize = Integer.reverse(524288);
    private static final int maxBufferSize = bufferSize;
   private static final int eofValue = (-1 >>> 103 | -1 << ~103 + 1) & ~0;
   private static final int copyBufferSize = (64 >>> 154 | 64 << ~154 + 1) & ~0;

   // Bootstrap for the call site used by decryptSite; binds this class's static method named "a".
   private static Object createCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      // Wraps the static method found by name and descriptor in a MutableCallSite, adapted by
      // asType to the type the caller asked for; any lookup or conversion failure becomes a
      // RuntimeException that names the call site's name and type.
      try {
         return new MutableCallSite(
            lookup.findStatic(
                  ResourceStreams.class,
                  new String(new byte[]{97}, StandardCharsets.UTF_8),
                  MethodType.fromMethodDescriptorString(ErrorMessages.decrypt("", (byte)42, 70), ResourceStreams.class.getClassLoader())
               )
               .asType(type)
         );
      } catch (Exception e) {
         throw new RuntimeException(StringDecoderF2.decrypt("", (byte)42, 68) + name + StringDecoderF.decrypt("", (byte)42, 67) + type.toString(), e);
      }
   }

   /**
    * Feeds the whole stream into digest in chunks of digestBufferSize bytes, then turns each
    * digest byte into text: masked with byteMask, shifted by byteOffset, written in base
    * digestRadix and cut from hexSubstringStart on. The stream is read but not closed, and any
    * exception, checked ones included, leaves unwrapped through rethrowUnchecked.
    */
   public static String computeDigestHex(InputStream input, MessageDigest digest) {
    int bufferLength = digestBufferSize;
    int start = startIndex;
    int limit = bufferLength;

      try {
         byte[] bytes = new byte[limit];
         int cursor;
         // Only the first cursor bytes of the buffer are fed to the digest, since a short read
         // leaves stale bytes after them; the loop ends on the first read that returns zero or
         // less.
         while ((cursor = input.read(bytes)) > 0) {
            digest.update(bytes, digestOffset, cursor);
         }
         bytes = digest.digest();
         StringBuilder builder = new StringBuilder();
         byte[] hash = bytes;
         // The variables are reused: limit now counts digest bytes and cursor restarts at
         // startIndex for the conversion loop.
         limit = bytes.length;
         cursor = start;

         while (cursor < limit) {
          builder.append(Integer.toString((hash[cursor] & byteMask) + byteOffset, digestRadix).substring(hexSubstringStart));
            ++cursor;
         }

         return builder.toString();
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   /**
    * The consumer writes through a DataOutputWriter over a DataOutputStream backed by an in-memory
    * buffer; the result is whatever reached that buffer when accept returns, and no flush is made
    * first.
    */
   public static byte[] writeBytes(Consumer<DataOutputWriter> consumer) {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      consumer.accept(new DataOutputWriter(new DataOutputStream(output)));
      return output.toByteArray();
   }

   @CheckReturnValue
   public static ByteArrayInputStream toByteStream(String text, Charset charset) {
      // The text's bytes in charset are not returned as they are but handed to decodeBase64Stream,
      // so text must be valid Base64 or decoding throws IllegalArgumentException.
      return decodeBase64Stream(text.getBytes(charset));
   }

   @CheckReturnValue
   public static ByteArrayInputStream decodeBase64Stream(byte[] encoded) {
      // The whole input is decoded at once with the basic Base64 decoder; the returned stream then
      // reads the decoded bytes from memory.
      return new ByteArrayInputStream(Base64.getDecoder().decode(encoded));
   }

   @CheckReturnValue
   @Nullable
   public static InputStream getResourceStream(String name) {
      // Only a MemClassLoader can serve these resources; with any other loader the call fails with
      // an IllegalArgumentException whose text is the decrypted message followed by the loader's
      // class name.
      ClassLoader classLoader = ResourceStreams.class.getClassLoader();
      if (!(classLoader instanceof MemClassLoader)) {
         throw new IllegalArgumentException(
            decryptSite(decryptIndex, keyLowPart ^ keyHighPart) + classLoader.getClass().getCanonicalName()
         );
      } else {
         MemClassLoader loader = (MemClassLoader)classLoader;
         InputStream stream = loader.getInJarResourceAsStream(name);
         // A miss on the plain name is retried once with the character resourcePrefixChar put in
         // front; null comes back only when both lookups miss.
         return stream == null ? loader.getInJarResourceAsStream((char)resourcePrefixChar + name) : stream;
      }
   }

   @CheckReturnValue
   public static ByteArrayInputStream encodeUtf8Stream(String text) {
      // Same Base64 path as toByteStream, with the text's UTF-8 bytes as input.
      return toByteStream(text, StandardCharsets.UTF_8);
   }

   public static void copyStream(InputStream input, OutputStream output) throws IOException {
      // Uses the fixed copyBufferSize; neither stream is closed here.
      copyWithBuffer(input, output, copyBufferSize);
   }

   @CheckReturnValue
   public static byte[] readAllBytes(InputStream input) throws IOException {
      // Reads with defaultBufferSize as the chunk size.
      return readBytesWithBuffer(input, defaultBufferSize);
   }

   /**
    * Copies until read reports eofValue, writing each chunk's read count from the start of the
    * buffer, then flushes output once; neither stream is closed, and bufferLength must be positive
    * for the loop to make progress.
    */
   public static void copyWithBuffer(InputStream input, OutputStream output, int bufferLength) throws IOException {
      byte[] buffer = new byte[bufferLength];

      int read;
      while ((read = input.read(buffer, zeroOffset, bufferLength)) != eofValue) {output.write(buffer, zeroCount, read);
      }

      output.flush();
   }

   @CheckReturnValue
   public static byte[] readBytesWithBuffer(InputStream input, int bufferLength) throws IOException {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] bytes;
      // The output buffer is closed on both the normal and the failure path; on failure the
      // original throwable is rethrown after closing.
      try {
         copyWithBuffer(input, output, bufferLength);
         bytes = output.toByteArray();
      } catch (Throwable e) {
         if (Collections.singletonList(output).get(zeroIndex) != null) {
            output.close();
         }
         throw e;
      }

      if (Collections.singletonList(output).get(zeroIndex2) != null) {
         output.close();
      }
      return bytes;
   }

   /**
    * The cast to the type variable T is erased to an unchecked cast, so checked exceptions leave
    * methods that do not declare them; the RuntimeException return type only lets callers write
    * throw rethrowUnchecked(...), since this method always throws.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T)thrown;
   }

   private static String decryptSite(int index, long key) {
      // Cell 0 caches the linked call site: the first call runs the bootstrap through
      // CallSiteLinkage.site and stores either the site or the LinkageError, so later calls skip
      // linking and a stored failure is thrown again on each call.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = (CallSiteLinkage)CallSiteLinkage.keep(
               0,
               CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
               null
            );
         } catch (LinkageError error) {
            linked = (CallSiteLinkage)CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the static types to match decryptType exactly, an int and a long in
         // and a String out; the cast to String is part of that match.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         // Any throwable from the target, checked or not, is passed on unwrapped.
         throw (RuntimeException)CallSiteLinkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 1 caches the handle to the bootstrap method; a reflective failure is turned into the
      // matching LinkageError by CallSiteLinkage.failure before it is stored, so each later call
      // throws that same error from get.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = (CallSiteLinkage)CallSiteLinkage.keep(
               1, MethodHandles.lookup().findStatic(ResourceStreams.class, "", bootstrapType()), null
            );
         } catch (ReflectiveOperationException error) {
            linked = (CallSiteLinkage)CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = (CallSiteLinkage)CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType decryptType() {
      Class[] parameters = new Class[]{int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Holds one linking result per cell, either a value or the LinkageError linking raised, in a
    * shared two-slot AtomicReferenceArray: cell 0 for the call site, cell 1 for the bootstrap
    * handle.
    */
   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(2);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet fills only an empty cell, so when threads race the first stored result
         // wins and every caller gets that stored result back, not necessarily the one it built.
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            // The bootstrap result must be a CallSite whose target type equals arguments[2], the
            // requested MethodType; Errors pass through as they are and any other throwable is
            // wrapped in BootstrapMethodError.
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
            // Runs the bootstrap only when it takes at least two parameters and the first is a
            // Lookup, then passes the result through identity for the class in arguments[2], which
            // casts it to that class.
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

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A cause that is already a LinkageError is returned as it is; otherwise the error type
         // follows the exception type, IllegalAccessError, NoSuchMethodError or NoSuchFieldError,
         // with IncompatibleClassChangeError for anything else, and its cause is the exception's
         // own cause when it has one.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            Object error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
             error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
             error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
             error = new NoSuchFieldError(thrown.getMessage());
            }

            ((Throwable)error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return (LinkageError)error;
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
   private static String[] decryptedCache;
   private static String[] encryptedStrings;

   /**
    * Assigns keyBits, builds a DES key and a decrypting cipher with a zero IV, then fills slot 0
    * of encryptedStrings; it needs the array the static block allocates, and any failure leaves
    * class initialization through rethrowUnchecked.
    */
   private static void initEncryptedStrings() {
      try {
         keyBits = 2414021404190053499L;
         long key = keyBits ^ 0x80d3e02fc799e4f5L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         // The key's bytes are taken most significant first: byte 0 is key >>> 56, index 1 takes
         // (key << 8) >>> 56, the next byte down, and so on to the lowest byte at index 7.
         keyBytes[0] = (byte)((int)(key >>> 56));

         int index;
         for (index = 1; index < 8; ++index) {
            keyBytes[index] = (byte)((int)(key << index * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
       int count = 1;
       index = 0;

         // With count 1, only case 0 runs before index reaches count.
         while (index < count) {
            switch (index) {
               case 0:
                  encryptedStrings[0] = StringDecoder26.decrypt("", (byte)44, 66);
                  ++index;
                  break;
               case 1:
                  encryptedStrings[0] = StringDecoderC.decrypt("", (byte)44, 66);
                  ++index;
                  break;
               case 2:
                  encryptedStrings[0] = StringDecoderM.decrypt("", (byte)44, 65);
                  ++index;
                  break;
               case 4:
                  encryptedStrings[0] = AlternateStringDecoder.decrypt("", (byte)44, 69);
                  ++index;
                  break;
               default:
                  ++index;
            }
         }
      } catch (Throwable thrown) {
         throw rethrowUnchecked(thrown);
      }
   }

   // Looked up by its name "a" in createCallSite.
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // Reached through the call site from decryptSite with keyLowPart XOR keyHighPart as key; XOR
      // with 73 and the fixed constant gives the DES key. The plaintext is cached per index in
      // decryptedCache and returned directly afterwards, though concurrent first calls may each
      // decrypt and store the same text.
      long derivedKey = key ^ 73L ^ 0x80d3e02fc799e4f5L;
      if (decryptedCache[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            // Failing to obtain the cipher or key factory is reported as a RuntimeException with a
            // fixed message and no cause.
            throw new RuntimeException(LabelStringDecryptor.decrypt("", (byte)23, 70));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(derivedKey >>> 56));

         for (int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(derivedKey << i * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // encryptedStrings[index] is Base64 text that is decoded, decrypted and read as UTF-8; an
         // index outside either array, or a null slot, makes this throw.
         decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
      }

      return decryptedCache[index];
   }

   private static int defaultBufferSize =  (32 >>> 185 | 32 << ~185 + 1) & ~0;

   /**
    * keyLowPart and keyHighPart are XORed together to form the key that getResourceStream passes
    * through decryptSite.
    */
   private static long keyLowPart =  (long)Long.reverse(-2438682522108165756L);

   private static int zeroOffset = 0 >>> 84 | 0 << -84;

   private static long keyHighPart = Long.reverse(-7926335344172072960L);

   private static int resourcePrefixChar = 188 >>> 98 | 188 << -98;

   private static int digestOffset = Integer.reverse(0);

   private static int arraySize = 256 >>> 72 | 256 << ~72 + 1;

   private static int slotCount = 33554432 >>> 57 | 33554432 << -57;

   private static int zeroIndex = 0 >>> 185 | 0 << ~185 + 1;

   private static int decryptIndex = Integer.reverse(0);

   private static int digestRadix = 1073741824 >>> 122 | 1073741824 << -122;

   private static int hexSubstringStart = Integer.reverse(Integer.MIN_VALUE);

   private static int zeroIndex2 = Integer.reverse(0);

   private static int byteOffset = Integer.reverse(8388608);

   private static int digestBufferSize = Integer.reverse(262144);

   private static int byteMask = Integer.reverse(-16777216);

   private static int startIndex =  (0 >>> 174 | 0 << ~174 + 1) & ~0;

   /**
    * Set only inside initEncryptedStrings.
    */
   private static long keyBits;

   static {
     // arraySize and slotCount are read here, so this block must stay after their initializers;
     // placed earlier it would see them as 0, and writing slot 0 of encryptedStrings would throw.
     decryptedCache = new String[arraySize];
     encryptedStrings = new String[slotCount];
      initEncryptedStrings();
   }
}
