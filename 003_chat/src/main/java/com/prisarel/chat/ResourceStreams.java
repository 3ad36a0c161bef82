/*
 * Offers stream helpers: opening in-jar resources through the MemClassLoader that loaded this
 * class, copying, reading whole streams, turning Base64 text into byte streams, building byte
 * arrays through a DataWriter, and hex digests. It also holds a one-entry string table. The static
 * initializer fills encryptedStrings. decryptViaCallSite links a MutableCallSite once through the
 * bootstrap method c and calls method a through it. Method a decrypts the entry and caches the
 * result in decryptedStrings. openResource uses that text as its error message. CallSiteLinkage
 * keeps the first linked call site and handle, or the first linkage failure, so later calls reuse
 * it.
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
   private static final int DEFAULT_COPY_SIZE = 4096;
   private static final int DEFAULT_READ_SIZE = 4096;
   private static final int DIGEST_BUFFER_SIZE = 8192;
   /**
    * Passed as the key together with index 0 when openResource asks for its message text. Method a
    * mixes it with two more constants to form the cipher key.
    */
   private static final long LOADER_MESSAGE_KEY = Long.reverse(-4953254392850949713L) ^ Long.reverse(4755801206503243776L);

   // decrypted strings, filled lazily from encryptedStrings
   private static String[] decryptedStrings;
   /**
    * Holds Base64 cipher text. Its indexes line up with decryptedStrings, so both arrays must keep
    * the same length.
    */
   private static String[] encryptedStrings;
   /**
    * Assigned and read only inside loadEncryptedStrings, where it seeds the key bytes.
    */
   private static long keySeed;

   static {
      // Both arrays must exist before loadEncryptedStrings writes slot 0. If that call throws,
      // class initialization fails and the class cannot be used.
      decryptedStrings = new String[1];
      encryptedStrings = new String[1];
      loadEncryptedStrings();
   }

   private static void loadEncryptedStrings() {
      try {
         keySeed = -748829120107822371L;
         long desKey = keySeed ^ 0xc103e954ec82f4e9L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (47 + 21), (byte) (5 + 64),
               (byte) (27 + 56), 47, (byte) (54 + 13), (byte) (43 + 23), 67, (byte) (14 + 33), (byte) (57 + 23),
               (byte) (17 + 58), (byte) (7 + 60), (byte) (53 + 30), (byte) (17 + 36), (byte) (56 + 24),
               (byte) (8 + 89), (byte) (86 + 14), (byte) (54 + 46), (byte) (61 + 44), (byte) (92 + 18),
               (byte) (75 + 28)}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (4 + 65), 83},
               StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         // Splits the 64-bit key into eight bytes, most significant first. Shifting left by
         // index*8 and then unsigned right by 56 isolates byte index. For example,
         // 0x0102030405060708 yields 01, 02, ... 08.
         keyBytes[0] = (byte) (int) (desKey >>> 56);
         for (int index = 1; index < 8; index++) {
            keyBytes[index] = (byte) (int) (desKey << index * 8 >>> 56);
         }
         // Uses an all-zero 8-byte IV, the same setup method a uses.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // count is 1, so only index 0 runs and case 0 fills the single slot. The other cases are
         // never reached.
         int count = 1;
         for (int index = 0; index < count; index++) {
            switch (index) {
               case 0:
                  encryptedStrings[0] = TableStringDecoder.decode("\u00e1\u00f2\u00c8\u0102\u00cf\u0107\u0104\u0113\u0107\u00e9\u00ed\u0114\u00d6\u00f8\u011a\u0119\u00df\u00e0\u0113\u0117\u00df\u00de\u00e1\u0103\u0113\u00db\u0128\u011a\u00f5\u00fa\u011a\u0126",
                        (byte) 12, 66);
                  break;
               case 1:
                  encryptedStrings[0] = ShiftedStringDecoder.decode("\u0423\u0434\u040a\u0444\u0411\u0449\u0446\u0455\u0449\u042b\u042f\u0456\u0418\u043a\u045c\u045b\u0421\u0422\u0455\u0459\u0421\u0468\u0421\u045a\u043f\u0449\u042a\u043e\u043e\u045a\u046f\u0441\u0452\u0467\u0474\u042f\u042e\u0464\u0467\u045a\u0446\u0453\u047a\u0441",
                        (byte) 12, 68);
                  break;
               case 2:
                  encryptedStrings[0] = MaskedStringDecoder.decode("\u0443\u042b\u044f\u0448\u0447\u0446\u0428\u0455\u0433\u044c\u042a\u045c\u0426\u0437\u042c\u044f\u0422\u0440\u045c\u0442\u0420\u0455\u042c\u042d",
                        (byte) 12, 68);
                  break;
               case 4:
                  encryptedStrings[0] = OffsetStringDecoder.decode("\u0446\u041b\u0448\u044f\u0420\u0436\u0412\u0447\u0424\u042f\u041b\u0436\u0414\u045e\u041c\u045d\u044f\u0432\u0439\u0458\u0440\u0465\u042c\u042d",
                        (byte) 12, 67);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable error) {
         // Rethrows the original throwable unwrapped, even if it is a checked exception.
         throw rethrow(error);
      }
   }

   /**
    * Requires that this class was loaded by a MemClassLoader; any other loader raises
    * IllegalArgumentException. The message is the decrypted text plus the loader's class name.
    * Lookup tries the name as given, then with a leading slash, and returns null if neither is
    * found.
    */
   @CheckReturnValue
   @Nullable
   public static InputStream openResource(String name) {
      ClassLoader classLoader = ResourceStreams.class.getClassLoader();
      if (!(classLoader instanceof MemClassLoader)) {
         throw new IllegalArgumentException(decryptViaCallSite(0, LOADER_MESSAGE_KEY) + classLoader.getClass().getCanonicalName());
      } else {
         MemClassLoader loader = (MemClassLoader)classLoader;
         InputStream stream = loader.getInJarResourceAsStream(name);
         if (stream == null) {
            return loader.getInJarResourceAsStream('/' + name);
         } else {
            return stream;
         }
      }
   }

   /**
    * Uses the basic Base64 decoder, so malformed input throws IllegalArgumentException before any
    * stream is created.
    */
   @CheckReturnValue
   public static ByteArrayInputStream decodeBase64Stream(byte[] bytes) {
      return new ByteArrayInputStream(Base64.getDecoder().decode(bytes));
   }

   // bootstrap for the decryption call site; looked up by name
   private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
      // Finds a static method of this class whose name comes from the byte array and whose
      // descriptor comes from LinkStringDecoder. It adapts the handle to the requested type and
      // wraps it in a MutableCallSite, which site then checks against that type.
      try {
         return new MutableCallSite(lookup.findStatic(ResourceStreams.class,
               new String(new byte[]{97}, StandardCharsets.UTF_8),
               MethodType.fromMethodDescriptorString(LinkStringDecoder.decode("\u00d7\u00f9\u00fb\u00db\u00ff\u011e\u0116\u012c\u0118\u00e7\u0125\u011b\u0129\u0123\u00ec\u0111\u0133\u0132\u012a\u0130\u012a\u00ff",
               (byte) 24, 65), ResourceStreams.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         // Any lookup or type failure becomes a RuntimeException whose message includes the
         // requested name and type, with the original as cause.
         throw new RuntimeException(LinkStringDecoder.decode("\u0112\u011f\u011e\u00e1\u0121\u011d\u0118\u0121\u012c\u011b\u00e8\u011d\u0123\u011d\u0131\u00ed\u045f\u045b\u0454\u046a\u047b\u0482\u047b\u0466\u0470\u0486\u048b\u0104",
               (byte) 24, 65) + name + LinkStringDecoder.decodeChar("\u0437", (byte) 24, 67)
               + type.toString(), e);
      }
   }

   // decrypts and caches the string at the given index; looked up by name through the call site
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
         InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // Derives the cipher key by XOR-ing the caller's key with 0x42 and the same constant
      // loadEncryptedStrings uses. A different caller key therefore yields a different cipher key.
      long desKey = key ^ 0x42L ^ 0xc103e954ec82f4e9L;
      // Decrypts only when the slot is still empty and returns the cached text otherwise. There is
      // no locking, so concurrent first calls may each decrypt and store.
      if (decryptedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{(byte) (28 + 40), (byte) (63 + 6), (byte) (21 + 62),
                  (byte) (12 + 35), (byte) (58 + 9), (byte) (8 + 58), (byte) (53 + 14), (byte) (27 + 20),
                  (byte) (35 + 45), (byte) (60 + 15), (byte) (7 + 60), (byte) (64 + 19), 53, (byte) (58 + 22),
                  (byte) (58 + 39), (byte) (48 + 52), (byte) (81 + 19), 105, (byte) (65 + 45), (byte) (11 + 92)},
                  StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (2 + 66), (byte) (7 + 62), 83},
                  StandardCharsets.UTF_8));
         } catch (Exception e) {
            // Failure to obtain the cipher or key factory is turned into an unchecked
            // RuntimeException.
            throw new RuntimeException(CipherErrorDecoder.decode("\u04b7\u04c4\u04c3\u0486\u04c6\u04c2\u04bd\u04c6\u04d1\u04c0\u048d\u04c2\u04c8\u04c2\u04d6\u0492\u0804\u0800\u07f9\u080f\u0820\u0827\u0820\u080b\u0815\u082b\u0830",
                  (byte) 53, 68));
         }
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (desKey >>> 56);
         for (int position = 1; position < 8; position++) {
            keyBytes[position] = (byte) (int) (desKey << position * 8 >>> 56);
         }
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Base64-decodes the stored text, decrypts it, and reads the plaintext as UTF-8. An index
         // outside the one-slot arrays throws ArrayIndexOutOfBoundsException.
         decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
      }
      return decryptedStrings[index];
   }

   /**
    * Reads up to bufferSize bytes at a time until read returns -1, then flushes. Neither stream is
    * closed. bufferSize must be positive: with 0 every read returns 0 and the loop never ends, and
    * a negative size fails when the array is allocated.
    */
   public static void copy(InputStream input, OutputStream output, int bufferSize) throws IOException {
      byte[] buffer = new byte[bufferSize];

      int read;
      while ((read = input.read(buffer, 0, bufferSize)) != -1) {
         output.write(buffer, 0, read);
      }

      output.flush();
   }

   /**
    * Gives the consumer a DataWriter over an in-memory stream and returns whatever it wrote.
    * Exceptions from the consumer propagate and no bytes are returned.
    */
   public static byte[] buildBytes(Consumer<DataWriter> writer) {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      writer.accept(new DataWriter(new DataOutputStream(output)));
      return output.toByteArray();
   }

   @CheckReturnValue
   public static ByteArrayInputStream toUtf8Stream(String text) {
      return toStream(text, StandardCharsets.UTF_8);
   }

   @CheckReturnValue
   public static ByteArrayInputStream toStream(String text, Charset charset) {
      // Encodes the text with the given charset, then Base64-decodes those bytes. Non-Base64 text
      // therefore throws IllegalArgumentException.
      return decodeBase64Stream(text.getBytes(charset));
   }

   public static void copy(InputStream input, OutputStream output) throws IOException {
      copy(input, output, DEFAULT_COPY_SIZE);
   }

   /**
    * Feeds the whole stream to the digest and then formats the hash. The input is not closed.
    * digest() leaves the MessageDigest reset for reuse.
    */
   public static String digestHex(InputStream input, MessageDigest digest) {
      try {
         byte[] buffer = new byte[DIGEST_BUFFER_SIZE];

         int read;
         // Stops on any read result of 0 or less, not only at end of stream.
         while ((read = input.read(buffer)) > 0) {
            digest.update(buffer, 0, read);
         }

         byte[] hash = digest.digest();
         StringBuilder builder = new StringBuilder();
         byte[] bytes = hash;
         int length = bytes.length;

         for (int index = 0; index < length; index++) {
            // Adding 256 forces a three-digit hex string, and dropping the first digit keeps a
            // leading zero. For example, byte 0x0a gives 266, which is "10a", which becomes "0a".
            builder.append(Integer.toString((bytes[index] & 255) + 256, 16).substring(1));
         }

         return builder.toString();
      } catch (Throwable error) {
         // Any failure, including IOException, is rethrown unwrapped despite the missing throws
         // clause.
         throw rethrow(error);
      }
   }

   /**
    * Buffers the whole stream in memory using copy with the given buffer size. It closes the
    * in-memory output on both the success and failure paths but leaves the input open.
    */
   @CheckReturnValue
   public static byte[] readBytes(InputStream input, int bufferSize) throws IOException {
      ByteArrayOutputStream output = new ByteArrayOutputStream();

      byte[] bytes;
      try {
         copy(input, output, bufferSize);
         bytes = output.toByteArray();
      } catch (Throwable error) {
         if (Collections.singletonList(output).get(0) != null) {
            output.close();
         }
         // Rethrows the same throwable after closing the output, so callers see the original
         // failure.
         throw error;
      }

      if (Collections.singletonList(output).get(0) != null) {
         output.close();
      }

      return bytes;
   }

   @CheckReturnValue
   public static byte[] readAll(InputStream input) throws IOException {
      return readBytes(input, DEFAULT_READ_SIZE);
   }

   /**
    * T is inferred as RuntimeException at call sites, so checked exceptions escape undeclared. The
    * return type lets callers write throw rethrow(error) so the compiler sees the branch end.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Links the decryption call site on first use into cell 0, then invokes it with the index and
    * key.
    */
   private static String decryptViaCallSite(int index, long key) {
      ResourceStreams.CallSiteLinkage linked = ResourceStreams.CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = ResourceStreams.CallSiteLinkage.keep(0, ResourceStreams.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
         } catch (LinkageError error) {
            // Stores a linkage failure in the cell, so later calls rethrow the same error instead
            // of retrying.
            linked = ResourceStreams.CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the target type to be exactly (int, long) returning String, which
         // site checked when linking. Anything the target throws passes through unchanged.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw ResourceStreams.CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Resolves the bootstrap method c once into cell 1. Reflective failures are converted to
    * LinkageErrors and remembered like successes.
    */
   private static MethodHandle bootstrapHandle() {
      ResourceStreams.CallSiteLinkage linked = ResourceStreams.CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = ResourceStreams.CallSiteLinkage.keep(1,
                  MethodHandles.lookup().findStatic(ResourceStreams.class, "c", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = ResourceStreams.CallSiteLinkage.keep(1, null, ResourceStreams.CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = ResourceStreams.CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      // Parameter list matches the signature of c.
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType decryptType() {
      // Matches the signature of method a, which the call site's target must have.
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   // lazily linked call sites and handles, each kept in its own cell once resolved
   private static final class CallSiteLinkage {
      /**
       * Slot 0 holds the decryption call site and slot 1 the bootstrap handle.
       */
      static final AtomicReferenceArray<ResourceStreams.CallSiteLinkage> cells = new AtomicReferenceArray<>(2);
      final Object value;
      /**
       * When non-null, get throws this instead of returning value.
       */
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Installs the record only if the cell is still empty, then returns whatever the cell holds.
       * When threads race, all of them end up using the first record stored.
       */
      static ResourceStreams.CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new ResourceStreams.CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * arguments[2] must be the expected MethodType; a non-CallSite result or a target of another
       * type is rejected. Errors pass through as is, and anything else is wrapped in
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
       * Requires a bootstrap with at least two parameters, the first a Lookup. The result is
       * passed through an identity handle of the class in arguments[2], so a value of the wrong
       * type fails there.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
       * Maps a reflective exception to the matching LinkageError. For example,
       * NoSuchMethodException becomes NoSuchMethodError and IllegalAccessException becomes
       * IllegalAccessError; anything else becomes IncompatibleClassChangeError. A LinkageError
       * already present as the cause is returned as is.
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

            // Uses the exception's own cause when present, otherwise the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Works like rethrow: the caller writes throw pass(thrown), and the original throwable
       * escapes unwrapped.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
