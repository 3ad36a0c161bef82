/*
 * A ChatMessage whose content cannot be edited: editText accepts only an empty string and returns
 * itself, while the click-event and hover-event edits always throw UnsupportedOperationException.
 * The exception messages are encrypted strings, stored in encryptedStrings7 by the static
 * initializer. Each edit method passes an index and a key to one decryptSite helper. That helper
 * links a call site once through a bootstrap handle, then invokes its (int, long) String target.
 * Method a turns the key into an 8-byte DES key, decrypts the Base64 entry and caches the plain
 * text in decryptedCache. CallSiteLinkage stores one outcome per site in an atomic array, so each
 * site is resolved at most once.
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

/**
 * Extends ChatMessage but overrides its edit methods so the held message never changes; clone
 * copies through ChatMessage.cloneMessage.
 */
class EncryptedChatComponent2 extends ChatMessage {
   /**
    * Plain-text results of a, indexed like encryptedStrings7; a null slot means that index has not
    * been decrypted yet.
    */
   private static String[] decryptedCache;
   /**
    * Base64 cipher texts that a decrypts; slots 0 to 2 are filled by initEncryptedStrings during
    * class initialization.
    */
   private static String[] encryptedStrings7;
   /**
    * These index and size constants are built from shift and reverse expressions: indexBase,
    * eventIndex and textIndex pick the entries read by the three edit methods, and cacheSize and
    * encryptedCount size the two arrays.
    */
   private static int indexBase = 4 >>> 194 | 4 << ~194 + 1;
   /**
    * Integer.reverse(-1) is -1, so masking with indexMask leaves a value unchanged.
    */
   private static int indexMask = Integer.reverse(-1);
   /**
    * Integer.reverse(0) is 0, so the click-event message is entry 0.
    */
   private static int eventIndex = Integer.reverse(0);
   private static int textIndex = (Integer.MIN_VALUE >>> 62 | Integer.MIN_VALUE << -62) & ~0;
   private static int cacheSize = 48 >>> 4 | 48 << ~4 + 1;
   private static int encryptedCount = (3145728 >>> 84 | 3145728 << ~84 + 1) & ~0;
   /**
    * Each edit method passes one of these seeds, or seedB ^ seedC, as the accessKey of a.
    */
   private static long seedA;
   private static long seedB;
   private static long seedC;
   private static long seedD;
   private static long seedE;

   static {
      // The seeds and both arrays must exist before initEncryptedStrings runs, because it stores
      // into encryptedStrings7 and later decryption reads the seeds.
      seedB = Long.reverse(-2087468814065124338L);
      seedC = Long.reverse(2305843009213693952L);
      seedD = Long.reverse(-4393311823278818290L);
      seedA = Long.reverse(-4393311823278818290L);
      decryptedCache = new String[cacheSize];
      encryptedStrings7 = new String[encryptedCount];
      initEncryptedStrings();
   }

   EncryptedChatComponent2(String msg) {
      super(msg);
   }

   @Override
   public Object clone() {
      return super.cloneMessage();
   }

   // Bootstrap that links a call site to the static decryption method "a".
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         // Finds the static target by its one-byte name and a descriptor decoded at run time,
         // adapts it to the requested type with asType, and wraps it in a MutableCallSite. Any
         // failure becomes a RuntimeException naming the call site and type.
         MutableCallSite cs = new MutableCallSite(lookup.findStatic(EncryptedChatComponent2.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringStore.decodeValue("", (byte)122, 67), EncryptedChatComponent2.class.getClassLoader())).asType(type));
         return cs;
      } catch (Exception e) {
         throw new RuntimeException(MessageStore.decodeString("", (byte)122, 65) + name + TextStore.decodeLiteral("", (byte)122, 68) + type.toString(), e);
      }
   }

   @Override
   public ChatMessage editText(String newText) {
      // An empty replacement leaves this message as it is; any other text throws with the message
      // at textIndex, decrypted with seedA.
      if (!newText.isEmpty()) {
         throw new UnsupportedOperationException(decryptSite0(textIndex, seedA));
      } else {
         return this;
      }
   }

   @Override
   public ChatMessage editClickEvent(ClickEvent.Action action, String value) {
      // Always refuses, with entry eventIndex decrypted using the combined key seedB ^ seedC.
      throw new UnsupportedOperationException(decryptSite1(eventIndex, seedB ^ seedC));
   }

   private static void initEncryptedStrings() {
      try {
         seedE = 8087496906135822535L;
         long realKey = seedE ^ 0xe7bbc49573d59c56L;
         Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         // Key bytes run from most to least significant, so a realKey of 0x0102030405060708 yields
         // 01, 02, 03 through 08.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(realKey >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(realKey << i * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE, initialized with an 8-byte IV.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int length = 1;

         // Since length is 1, the body runs once with i = 0, storing the three entries of case 0.
         for(int i = 0; i < length; ++i) {
            switch (i) {
               case 0:
                  encryptedStrings7[0] = LabelStore.decodeText("", (byte)38, 66);
                  encryptedStrings7[1] = StringStore.decodeText("", (byte)38, 66);
                  encryptedStrings7[2] = ValueStore.decodeEntry("", (byte)38, 69);
                  break;
               case 1:
                  encryptedStrings7[0] = EntryStoreHelper.decodeValue("", (byte)38, 67);
                  encryptedStrings7[1] = LiteralStore.decodeText("", (byte)38, 66);
                  encryptedStrings7[2] = ValueStore.decodeConstant("", (byte)38, 70);
                  break;
               case 2:
                  encryptedStrings7[0] = MessageStore.decodeEntry("", (byte)38, 69);
                  break;
               default:
                  break;
               case 4:
                  encryptedStrings7[0] = ConstantStore.decodeLiteral("", (byte)38, 68);
                  break;
            }
         }

      } catch (Throwable thrown) {
         // rethrow lets any throwable, checked or not, leave the static initializer, where the JVM
         // wraps it in ExceptionInInitializerError unless it is an Error.
         throw rethrow(thrown);
      }
   }

   // Decrypts the string at the given index once and caches it.
   private static String a(int i, long accessKey) throws IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException, InvalidKeyException, InvalidAlgorithmParameterException {
      // The 64-bit key is accessKey XORed with 4 and a fixed constant; it is only needed on the
      // first call for an index.
      long realKey = accessKey ^ 4L ^ 0xe7bbc49573d59c56L;
      // Only the first request for an index decrypts; later calls return the cached string and
      // ignore accessKey.
      if (decryptedCache[i] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         } catch (Exception e) {
            // A provider lookup failure is rethrown unchecked without its original cause.
            throw new RuntimeException(StringStore.decodeValue("", (byte)17, 67));
         }

         byte[] keyBytes = new byte[8];
         // Same byte order as in initEncryptedStrings: byte j is bits 63-8j down to 56-8j of
         // realKey.
         keyBytes[0] = (byte)((int)(realKey >>> 56));

         for(int j = 1; j < 8; ++j) {
            keyBytes[j] = (byte)((int)(realKey << j * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Base64-decodes the stored entry, decrypts it and reads the result as UTF-8; an index
         // outside the arrays throws ArrayIndexOutOfBoundsException before any decryption.
         decryptedCache[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings7[i])), StandardCharsets.UTF_8);
      }

      return decryptedCache[i];
   }

   @Override
   public ChatMessage editHoverEvent(HoverEvent.Action action, BaseComponent[] value) {
      // With indexMask at -1 the index is just indexBase, and the key is seedD.
      throw new UnsupportedOperationException(decryptSite2(indexBase & indexMask, seedD));
   }

   /**
    * The unchecked cast to T lets a checked throwable escape undeclared; it never returns, and
    * callers write throw rethrow(...) only to satisfy flow analysis.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * On first use, builds a call site from the bootstrap handle with (lookup, name, type)
    * arguments and stores it in cell 0; if linking fails, it stores the LinkageError instead, so
    * every later call rethrows it.
    */
   private static String decryptSite0(int index, long accessKey) {
      CallSiteLinkage link = CallSiteLinkage.cells.get(0);
      if (link == null) {
         try {
            link = CallSiteLinkage.keep(0, CallSiteLinkage.site(lookupHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            link = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs an exact (int, long) String match, which the int and long arguments
         // and the String cast provide.
         return (String)((CallSite)link.get()).getTarget().invokeExact(index, accessKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 1 holds the bootstrap handle found with bootstrapType; failure turns reflective failures
    * into LinkageErrors before they are stored.
    */
   private static MethodHandle lookupHandle() {
      CallSiteLinkage link = CallSiteLinkage.cells.get(1);
      if (link == null) {
         try {
            link = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(EncryptedChatComponent2.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            link = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            link = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)link.get();
   }

   /**
    * (Lookup, String, MethodType) Object, the signature of bootstrap.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[3];
      parameters[0] = MethodHandles.Lookup.class;
      parameters[1] = String.class;
      parameters[2] = MethodType.class;
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * (int, long) String, the signature of a and of every decrypt call site.
    */
   private static MethodType decryptType() {
      Class[] parameters = new Class[2];
      parameters[0] = int.class;
      parameters[1] = long.class;
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same as decryptSite0, but cached in cell 2.
    */
   private static String decryptSite1(int index, long accessKey) {
      CallSiteLinkage link = CallSiteLinkage.cells.get(2);
      if (link == null) {
         try {
            link = CallSiteLinkage.keep(2, CallSiteLinkage.site(lookupHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            link = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)link.get()).getTarget().invokeExact(index, accessKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same as decryptSite0, but cached in cell 3.
    */
   private static String decryptSite2(int index, long accessKey) {
      CallSiteLinkage link = CallSiteLinkage.cells.get(3);
      if (link == null) {
         try {
            link = CallSiteLinkage.keep(3, CallSiteLinkage.site(lookupHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            link = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)link.get()).getTarget().invokeExact(index, accessKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * One immutable linkage outcome, either a value or the LinkageError to rethrow. cells has four
    * slots: 0, 2 and 3 for the decrypt sites and 1 for the bootstrap handle.
    */
   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<EncryptedChatComponent2.CallSiteLinkage> cells = new AtomicReferenceArray<>(4);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static EncryptedChatComponent2.CallSiteLinkage keep(int cellIndex, Object value, LinkageError error) {
         // compareAndSet keeps only the first stored outcome, so threads that race to link all
         // read back the same entry, even if their own attempt differed.
         cells.compareAndSet(cellIndex, null, new EncryptedChatComponent2.CallSiteLinkage(value, error));
         return cells.get(cellIndex);
      }

      Object get() {
         // A stored error is rethrown on every get, so a failed link is never retried.
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs the bootstrap with the given arguments and accepts only a CallSite whose target type
       * equals args[2]. Errors pass through unchanged; other throwables are wrapped in
       * BootstrapMethodError.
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
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is returned as it is. Otherwise IllegalAccessException,
       * NoSuchMethodException and NoSuchFieldException map to their matching errors and anything
       * else to IncompatibleClassChangeError, with the cause attached.
       */
      static LinkageError failure(ReflectiveOperationException x) {
         if (x.getCause() instanceof LinkageError) {
            return (LinkageError)x.getCause();
         } else {
            Object error = new IncompatibleClassChangeError(x.getMessage());
            if (x instanceof IllegalAccessException) {
               error = new IllegalAccessError(x.getMessage());
            }

            if (x instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(x.getMessage());
            }

            if (x instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(x.getMessage());
            }

            ((LinkageError)error).initCause(x.getCause() == null ? x : x.getCause());
            return (LinkageError)error;
         }
      }

      /**
       * Same unchecked rethrow as rethrow, applied to throwables from invokeExact.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
