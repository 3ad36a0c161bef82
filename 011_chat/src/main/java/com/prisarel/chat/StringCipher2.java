/*
 * Decrypts a string at run time and uses it as the name of a resource whose first line is parsed
 * as configuration. The static initializer sets fixed indices and flags, sizes the two string
 * arrays and runs initCipher, which fills the single encrypted slot. readConfigLine asks siteCall
 * for the resource name. On first use siteCall links a MutableCallSite, built by the bootstrap
 * method c, around the decrypting method a. a Base64-decodes, decrypts and caches its result in
 * decrypted. The nested CallSiteCache stores either the linked value or the LinkageError raised
 * while linking, so later calls see the same outcome.
 */
package com.prisarel.chat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * All state is static and readConfigLine is the only public entry point; class initialization
 * guarantees the static block has finished before it runs.
 */
public class StringCipher2 {
   private static int readerIdx;
   /**
    * Seed for the key in initCipher; a derives its key from its keyData argument instead.
    */
   private static long cipherKey;
   /**
    * Base64 ciphertexts sharing indices with decrypted; encryptedCount, which is 1, gives it a
    * single slot, filled by initCipher.
    */
   private static String[] encrypted;
   /**
    * Both operands shift zero, so this is 0; masked with allBits (-1) it stays 0, so
    * readConfigLine always asks siteCall for slot 0.
    */
   private static int siteIndex = 0 >>> 38 | 0 << ~38 + 1;
   private static int cacheSize;
   private static int streamCloseIdx;
   private static int encryptedCount;
   private static int openFlag;
   /**
    * Passed to siteCall as keyData; a XORs it with 78 and a fixed constant to get the cipher key.
    */
   private static long resourceKey;
   private static int streamIdx;
   /**
    * Integer.reverse(-1) is -1, all bits set, so masking with it leaves a value unchanged.
    */
   private static int allBits = Integer.reverse(-1);
   /**
    * Plaintexts filled lazily by a; cacheSize, which is 1, bounds the index a can use.
    */
   private static String[] decrypted;
   private static int readerCloseIdx;
   private static int closeIdx;

   static {
      resourceKey = Long.reverse(-4088734963543790588L);
      // Shift counts use only their low five bits: 204 gives 12 and -204 gives 20, so 4096 >>> 12
      // is 1 and 4096 << 20 overflows to 0, leaving openFlag at 1, which makes the flag passed to
      // ResourceOpener.open true.
      openFlag = 4096 >>> 204 | 4096 << -204;
      // These index fields all evaluate to 0, the only index a one-element singletonList accepts
      // in readConfigLine.
      readerIdx = 0 >>> 229 | 0 << -229;
      streamIdx = 0 >>> 220 | 0 << ~220 + 1;
      readerCloseIdx = Integer.reverse(0);
      closeIdx = Integer.reverse(0);
      streamCloseIdx = (0 >>> 151 | 0 << -151) & ~0;
      // Same pattern with counts 5 and 27: 32 >>> 5 is 1 and 32 << 27 overflows to 0, so cacheSize
      // is 1; Integer.reverse(Integer.MIN_VALUE) likewise gives 1.
      cacheSize = 32 >>> 69 | 32 << ~69 + 1;
      encryptedCount = Integer.reverse(Integer.MIN_VALUE);
      // Both arrays must exist before initCipher writes into encrypted and before a reads either
      // one.
      decrypted = new String[cacheSize];
      encrypted = new String[encryptedCount];
      initCipher();
   }

   /**
    * Bootstrap method for siteCall: resolves a static method of this class, using a name built
    * from a byte array and a descriptor decoded at run time, adapts it to tag and returns it in a
    * MutableCallSite. Any failure becomes a RuntimeException whose message ends with name and tag.
    */
   private static Object c(Lookup lookup, String name, MethodType tag) {
      try {
         Class meth = StringCipher2.class;
         byte[] nameBytes = new byte[]{97};
         Charset charset = StandardCharsets.UTF_8;
         // The descriptor is resolved against this class's own loader, so any class names in it
         // load from there.
         MethodType staticMethodType = MethodType.fromMethodDescriptorString(
            SoundStrings.decode(
               "\u0501\u0523\u0525\u0505\u0529\u0548\u0540\u0556\u0542\u0511\u054f\u0545\u0553\u054d\u0516\u053b\u055d\u055c\u0554\u055a\u0554\u0529", (byte)29, 69
            ),
            StringCipher2.class.getClassLoader()
         );
         // asType adapts the handle to tag so that siteCall's invokeExact with (int, long)String
         // matches; if the types cannot be adapted, the exception is caught below.
         return new MutableCallSite(lookup.findStatic(meth, new String(nameBytes, charset), staticMethodType).asType(tag));
      } catch (Exception e) {
         throw new RuntimeException(
            SoundStrings.decrypt(
               "\u046f\u047c\u047b\u043e\u047e\u047a\u0475\u047e\u0489\u0478\u0445\u047a\u0480\u047a\u048e\u044a\u07d8\u07d9\u07e4\u07d5\u07e1\u07e5\u07d5\u07e2\u07dc\u07e3\u07e8\u07e3\u07d1\u0463",
               (byte)29,
               67
            )
               + name
               + PermissionStrings.decode("\u0513", (byte)29, 70)
               + tag.toString(),
            e
         );
      }
   }

   /**
    * Returns the parsed first line of the resource, or null when ResourceOpener.open gives no
    * stream. The reader and stream are closed on success and on failure. An IOException raised
    * inside is rethrown wrapped in a RuntimeException.
    */
   @Nullable
   public static ConfigLine readConfigLine() {
      try {
         // siteIndex & allBits is 0 & -1 = 0, so this requests the first decrypted string, keyed
         // by resourceKey.
         String config = siteCall(siteIndex & allBits, resourceKey);
         InputStream stream = ResourceOpener.open(config, openFlag != 0);
         // Breaking out of this block is the null-stream path; falling through ends in return
         // configLine.
         label36: {
            ConfigLine configLine;
            try {
               if (stream == null) {
                  break label36;
               }

               BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));

               try {
                  // Only the first line is read; on an empty resource readLine returns null, and
                  // ConfigLine.parse receives that null.
                  configLine = ConfigLine.parse(reader.readLine());
               } catch (Throwable e) {
                  // singletonList(x).get(0) != null amounts to x != null, because every index
                  // field used here is 0.
                  if (Collections.singletonList(reader).get(readerCloseIdx) != null) {
                     reader.close();
                  }

                  // The same Throwable is rethrown after closing, so the outer handler also closes
                  // the stream.
                  throw e;
               }

               // Closing the reader also closes the stream it wraps; the stream close that follows
               // repeats it.
               if (Collections.singletonList(reader).get(readerIdx) != null) {
                  reader.close();
               }
            } catch (Throwable e) {
               if (Collections.singletonList(stream).get(streamCloseIdx) != null) {
                  stream.close();
               }

               throw e;
            }

            if (Collections.singletonList(stream).get(streamIdx) != null) {
               stream.close();
            }

            return configLine;
         }

         // stream is null on this path, so the check skips the close and null is returned.
         if (Collections.singletonList(stream).get(closeIdx) != null) {
            stream.close();
         }

         return null;
      } catch (IOException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Sets cipherKey, builds a cipher and a key from it, and stores the Base64 ciphertext in
    * encrypted[0]. Any Throwable escapes unchanged through rethrow, which makes class
    * initialization fail.
    */
   private static void initCipher() {
      try {
         cipherKey = 2320764126854873773L;
         // XOR with the same constant that a applies gives the 64-bit key value.
         long key = cipherKey ^ 0x96a7fef37e0df630L;
         Cipher cipher = Cipher.getInstance(
            new String(
               new byte[]{
                  (byte)(20 + 48),
                  69,
                  (byte)(24 + 59),
                  (byte)(26 + 21),
                  (byte)(40 + 27),
                  66,
                  (byte)(5 + 62),
                  (byte)(36 + 11),
                  (byte)(42 + 38),
                  (byte)(37 + 38),
                  (byte)(43 + 24),
                  (byte)(55 + 28),
                  (byte)(33 + 20),
                  (byte)(16 + 64),
                  (byte)(9 + 88),
                  (byte)(84 + 16),
                  (byte)(5 + 95),
                  (byte)(19 + 86),
                  (byte)(24 + 86),
                  (byte)(78 + 25)
               },
               StandardCharsets.UTF_8
            )
         );
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte)(52 + 31)}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         // Key bytes are taken most-significant first: byte 0 holds bits 56-63, and for i = 3 the
         // left shift by 24 followed by the unsigned shift by 56 leaves bits 32-39.
         keyBytes[0] = (byte)((int)(key >>> 56));

         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = keyFactory.generateSecret(keySpec);
         IvParameterSpec iv = new IvParameterSpec(new byte[8]);
         // Mode 2 is the Cipher class's DECRYPT_MODE constant.
         cipher.init(2, secretKey, iv);
         // count is 1, so the loop and switch run only for index 0, which fills encrypted[0].
         int count = 1;
         int index = 0;

         while (index < count) {
            switch (index) {
               case 0:
                  encrypted[0] = MessageStrings.decode(
                     "\u0469\u045a\u043b\u044f\u0423\u044b\u045d\u0446\u0476\u0435\u0475\u044f\u0466\u0476\u0451\u0444\u0467\u044c\u0436\u047a\u046a\u044e\u0457\u047e\u0441\u0458\u0447\u0478\u0454\u0462\u045c\u048d",
                     (byte)21,
                     68
                  );
                  break;
               case 1:
                  encrypted[0] = ChatStringsHelper.decode(
                     "\u0546\u0537\u0518\u052c\u0500\u0528\u053a\u0523\u0553\u0512\u0552\u052c\u0543\u0553\u052e\u0521\u0544\u0529\u0513\u0557\u0547\u0536\u0512\u0550\u0537\u0550\u0522\u055d\u0546\u0546\u0539\u0542",
                     (byte)21,
                     70
                  );
                  break;
               case 2:
                  encrypted[0] = ErrorStrings.decode(
                     "\u0118\u00dc\u00f6\u00e2\u00e3\u0123\u00fd\u00f1\u00f8\u00e8\u00e7\u010d\u0129\u00fa\u00fa\u00e7\u00ed\u00ec\u0130\u0125\u0125\u0135\u00fc\u00fd",
                     (byte)21,
                     66
                  );
                  break;
               case 3:
               default:
                  break;
               case 4:
                  encrypted[0] = StringDecoder3Helper.decode(
                     "\u042c\u045d\u0443\u042e\u0439\u0463\u0425\u0464\u044e\u044a\u0473\u046a\u0436\u0471\u0456\u047b\u0468\u045d\u044e\u0455\u047e\u047b\u0474\u0485\u045d\u0476\u0457\u0480\u0459\u0465\u044a\u044b",
                     (byte)21,
                     67
                  );
            }

            index++;
         }
      } catch (Throwable e) {
         // rethrow throws e itself; the throw keyword here only satisfies the compiler's flow
         // checks.
         throw rethrow(e);
      }
   }

   /**
    * Decrypts encrypted[index] once and caches it in decrypted[index]; later calls return the
    * cached string and ignore keyData. The key is keyData ^ 78 ^ the constant from initCipher,
    * split into eight bytes most-significant first. An index outside 0..cacheSize-1 throws
    * ArrayIndexOutOfBoundsException.
    */
   private static String a(int index, long keyData) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      long key = keyData ^ 78L ^ 0x96a7fef37e0df630L;
      if (decrypted[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(
               new String(
                  new byte[]{
                     (byte)(10 + 58),
                     (byte)(64 + 5),
                     83,
                     (byte)(42 + 5),
                     67,
                     (byte)(2 + 64),
                     (byte)(38 + 29),
                     (byte)(29 + 18),
                     (byte)(48 + 32),
                     (byte)(15 + 60),
                     (byte)(20 + 47),
                     (byte)(44 + 39),
                     (byte)(30 + 23),
                     (byte)(48 + 32),
                     (byte)(67 + 30),
                     (byte)(53 + 47),
                     (byte)(10 + 90),
                     (byte)(25 + 80),
                     (byte)(67 + 43),
                     (byte)(79 + 24)
                  },
                  StandardCharsets.UTF_8
               )
            );
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte)(28 + 55)}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            // Failure to obtain the cipher or key factory becomes a RuntimeException with a
            // decoded message and no cause.
            throw new RuntimeException(
               HelpStrings.decode(
                  "\u0194\u01a1\u01a0\u0163\u01a3\u019f\u019a\u01a3\u01ae\u019d\u016a\u019f\u01a5\u019f\u01b3\u016f\u04fd\u04fe\u0509\u04fa\u0506\u050a\u04fa\u0507\u0501\u0508\u050d\u0508\u04f6",
                  (byte)89,
                  66
               )
            );
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = keyFactory.generateSecret(keySpec);
         IvParameterSpec iv = new IvParameterSpec(new byte[8]);
         cipher.init(2, secretKey, iv);

         Base64.Decoder decoder = Base64.getDecoder();
         // If the key or padding is wrong, doFinal throws and nothing is cached, so a later call
         // tries again.
         byte[] plain = cipher.doFinal(decoder.decode(encrypted[index]));
         String value = new String(plain, StandardCharsets.UTF_8);
         decrypted[index] = value;
      }

      return decrypted[index];
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
      throw (T) x;
   }

   /**
    * Links cell 0 on first use by running c with the name and the (int, long)String type, then
    * invokes the call site's current target. A LinkageError from linking, BootstrapMethodError
    * included, is stored in the cell, so every later call rethrows it.
    */
   private static String siteCall(int index, long keyData) {
      CallSiteCache linked = CallSiteCache.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact static types: an int, a long and a String cast on the
         // result, matching siteType.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, keyData);
      } catch (Throwable thrown) {
         // Exceptions thrown by the target pass out with their own type rather than wrapped.
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Resolves c once into cell 1; failure turns a reflective exception into a matching
    * LinkageError, which is stored just like a direct LinkageError.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteCache linked = CallSiteCache.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(StringCipher2.class, "c", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Builds (Lookup, String, MethodType)Object, the signature of c.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[3];
      parameters[0] = MethodHandles.Lookup.class;
      parameters[1] = String.class;
      parameters[2] = MethodType.class;
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Builds (int, long)String, the signature a is adapted to and the type that site checks the
    * call site's target against.
    */
   private static MethodType siteType() {
      Class[] parameters = new Class[2];
      parameters[0] = int.class;
      parameters[1] = long.class;
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Two lazily filled cells: cell 0 holds the call site and cell 1 holds the bootstrap handle.
    */
   private static final class CallSiteCache {
      static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(2);
      final Object value;
      final LinkageError error;

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteCache keep(int index, Object value, LinkageError error) {
         CallSiteCache entry = new CallSiteCache(value, error);
         // compareAndSet keeps only the first entry stored at an index; a thread that loses the
         // race returns the stored entry, so all callers share one value or error.
         if (!cells.compareAndSet(index, null, entry)) {
            entry = cells.get(index);
         }

         return entry;
      }

      Object get() {
         // A stored error is thrown on every call and is never retried.
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * args must hold the lookup, name and type in that order. The result must be a CallSite
       * whose target type equals args[2]. Errors pass through, and any other Throwable is wrapped
       * in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... args) {
         try {
            Object made = bootstrap.invokeWithArguments(args);
            if (made instanceof CallSite) {
               if (!((CallSite)made).getTarget().type().equals(args[2])) {
                  throw new WrongMethodTypeException();
               } else {
                  return made;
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
       * For bootstraps that return a plain value: requires at least two parameters with a Lookup
       * first, and passes the result through identity on the Class in args[2], which converts it
       * to that type.
       */
      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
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

      /**
       * A LinkageError cause is returned as it is. Otherwise the instanceof checks run in order
       * and the last match wins, with IncompatibleClassChangeError as the default. The cause is
       * set to the exception's own cause or, when it has none, to the exception itself.
       */
      static LinkageError failure(ReflectiveOperationException exception) {
         if (exception.getCause() instanceof LinkageError) {
            return (LinkageError)exception.getCause();
         }

         LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
         if (exception instanceof IllegalAccessException) {
            error = new IllegalAccessError(exception.getMessage());
         }

         if (exception instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(exception.getMessage());
         }

         if (exception instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(exception.getMessage());
         }

         error.initCause(exception.getCause() == null ? exception : exception.getCause());
         return error;
      }

      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable problem) throws T {
         throw (T) problem;
      }
   }
}
