/*
 * Holds chat configuration (a label, a suffix, a time unit and a retry count) with chained
 * setters, plus a shared DEFAULT instance that defaults() hands out as copies. The static
 * initializer computes index and key values, allocates the string tables, fills the encrypted
 * table, then builds DEFAULT, whose label and suffix come from decryptSiteA and decryptSiteB.
 * Those methods link a MutableCallSite through bootstrap, whose target is method a, which decrypts
 * a table entry with a DES key derived from a long and caches the plaintext. CallSiteLinkage keeps
 * each linked handle or linking error in an atomic cell, so linking happens once and failures
 * repeat.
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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Lombok generates a setter for each non-static field, and chain = true makes every setter return
 * this so calls can be strung together.
 */
@Setter
@Accessors(chain = true)
public class ChatSettings implements Cloneable {
   /**
    * Plaintext cache indexed like encryptedStrings; a null slot means that entry has not been
    * decrypted yet.
    */
   private static String[] decryptedStrings;
   private static int stringCount;
   private static long siteSeedB;
   private static int stringCacheSize;
   String label;
   /**
    * Built once in the static initializer; defaults() hands out clones of it, so chained setters
    * on a returned copy do not alter it.
    */
   static ChatSettings DEFAULT;
   private static int siteIdA;
   private static int siteMaskB;
   private static long cipherSeed;
   String suffix;
   private static String[] encryptedStrings;
   int retries;
   private static long siteKeyA;
   private static int siteIdB;
   private static long siteKeyB;
   private static int siteIdC;
   TimeUnit timeUnit;

   public ChatSettings(String label, String suffix, TimeUnit timeUnit, int retries) {
      this.label = label;
      this.suffix = suffix;
      this.timeUnit = timeUnit;
      this.retries = retries;
   }

   /**
    * Object.clone makes a field-by-field copy; since the fields are Strings, an enum and an int,
    * the copy shares nothing mutable with DEFAULT.
    */
   public static ChatSettings defaults() {
      try {
         return (ChatSettings)DEFAULT.clone();
      } catch (CloneNotSupportedException e) {
         throw new RuntimeException(e);
      }
   }

   static {
      stringCacheSize = 8388608 >>> 150 | 8388608 << -150;
      stringCount = Integer.reverse(1073741824);
      siteIdA = (0 >>> 242 | 0 << -242) & -1;
      siteKeyA = Long.reverse(-4525355635323483098L);
      siteKeyB = Long.reverse(-6917529027641081856L);
      siteIdB = (2 >>> 225 | 2 << ~225 + 1) & -1;
      siteMaskB = Integer.reverse(-1);
      siteSeedB = Long.reverse(7003859410744986662L);
      siteIdC = (3 >>> 160 | 3 << ~160 + 1) & -1;
      // Both tables must exist before initStrings writes to encryptedStrings and before DEFAULT's
      // construction reads through method a.
      decryptedStrings = new String[stringCacheSize];
      encryptedStrings = new String[stringCount];
      initStrings();
      // label and suffix are decrypted through the linked call sites
      DEFAULT = new ChatSettings(decryptSiteA(siteIdA, siteKeyA ^ siteKeyB), decryptSiteB(siteIdB & siteMaskB, siteSeedB), TimeUnit.MILLISECONDS, siteIdC);
   }

   private static void initStrings() {
      try {
         cipherSeed = 7220075411880627331L;
         // The key uses the same fixed mask that method a applies, so both derive DES keys the
         // same way.
         long key = cipherSeed ^ 0xe04ccf21aa10918cL;
         Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         // The long is split big-endian: byte i holds bits 63-8i down to 56-8i, so
         // 0x0102030405060708L gives bytes 01 through 08.
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, matching the one used in
         // method a.
         cipher.init(2, keyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));
         byte count = 1;

         for(int index = 0; index < count; ++index) {
            switch(index) {
            case 0:
               encryptedStrings[0] = StringCipherL.decode("", (byte)11, 68);
               encryptedStrings[1] = StringCipherM.decode("", (byte)11, 65);
               break;
            case 1:
               encryptedStrings[0] = SuffixDecoder.decode("", (byte)11, 65);
               encryptedStrings[1] = StringDecoderC.decode("", (byte)11, 70);
               break;
            case 2:
               encryptedStrings[0] = StringCipherE.decode("", (byte)11, 66);
               break;
            case 4:
               encryptedStrings[0] = StringDecryptorZ.decode("", (byte)11, 65);
            }
         }

      } catch (Throwable thrown) {
         // Lets any checked exception from cipher setup escape the static initializer unwrapped.
         throw rethrow(thrown);
      }
   }

   /**
    * The unchecked cast to T hides checked-exception rules from the compiler, so the original
    * throwable propagates as is; the RuntimeException return type only lets callers write throw
    * rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   // Bootstrap for the call sites: links them to the static method named "a"
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         // asType adapts the found method to the requested call-site type before it becomes the
         // site's target.
         return new MutableCallSite(lookup.findStatic(ChatSettings.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("", (byte)93, 70), ChatSettings.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         throw new RuntimeException(StringDecoderC.decodeMessage("", (byte)93, 65) + name + LinkErrorDecoder.decode("", (byte)93, 70) + type.toString(), e);
      }
   }

   /**
    * Returns the cached plaintext for index, decrypting and storing it on first use; the DES key
    * is seed XOR 5 XOR the fixed mask.
    */
   private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      long key = seed;
      seed = 5L;
      key ^= seed;
      key ^= 0xe04ccf21aa10918cL;
      String value = decryptedStrings[index];
      // Only the first call per index pays for cipher setup; later calls return the stored string
      // even if given a different seed.
      if (value == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(ErrorMessageDecoderTwo.decode("", (byte)104, 68));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         cipher.init(2, keyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));
         value = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
         decryptedStrings[index] = value;
      }

      return decryptedStrings[index];
   }

   /**
    * Links call-site cell 0 on first call, then invokes its current target with id and key, which
    * resolves to method a.
    */
   private static String decryptSiteA(int id, long key) {
      var linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            // A linking error is stored instead of a site, so every later call rethrows that same
            // error without retrying.
            linked = CallSiteLinkage.keep(0, (Object)null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         // invokeExact needs the static types int, long and String to match decryptType exactly,
         // which the cast and argument types ensure.
         return (String)target.invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same as decryptSiteA but with its own call-site cell 2, so the two sites link and fail
    * independently.
    */
   private static String decryptSiteB(int id, long key) {
      var linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, (Object)null, error);
         }
      }

      try {
         MethodHandle target = ((CallSite)linked.get()).getTarget();
         return (String)target.invokeExact(id, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Resolves and caches, in cell 1, a handle to the static bootstrap method with the Lookup,
    * String, MethodType signature; lookup failures are cached as linkage errors.
    */
   private static MethodHandle bootstrapHandle() {
      var linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatSettings.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, (Object)null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType decryptType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * One immutable holder per cell: either a linked value or the LinkageError raised while
    * linking.
    */
   private static final class CallSiteLinkage {
      /**
       * Cell 0 holds decryptSiteA's call site, cell 1 the bootstrap handle and cell 2
       * decryptSiteB's call site.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(3);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps the first holder stored; a thread that loses the race gets the
         // winner's holder back, so all callers see one result.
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

      /**
       * Invokes the bootstrap with (lookup, name, type) and checks the result the way
       * invokedynamic linking does: it must be a CallSite whose target type equals the requested
       * type in arguments[2].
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
            if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               Object made = bootstrap.invokeWithArguments(arguments);
               return MethodHandles.identity((Class)arguments[2]).invoke(made);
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
       * NoSuchMethodException and NoSuchFieldException to their Error counterparts, defaulting to
       * IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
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

            ((LinkageError)error).initCause(thrown.getCause() == null?thrown:thrown.getCause());
            return (LinkageError)error;
         }
      }

      /**
       * Same unchecked rethrow as ChatSettings.rethrow, used for call-site invocation failures.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
