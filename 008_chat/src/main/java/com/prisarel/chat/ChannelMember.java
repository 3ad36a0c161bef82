/*
 * Represents a chat channel member as a UUID and display name pair, and converts it to and from an
 * org.json JSONObject. Each JSON key string is fetched at run time through one of eight linkString
 * methods. Each of these lazily builds a MutableCallSite from a bootstrap method and caches it, or
 * its linkage error, in the shared CallSiteLinkage.cells array. The call site targets the static
 * method a, which decrypts a Base64 entry of encryptedStrings and caches the text in
 * decryptedStrings. The static initializer must size both tables and fill encryptedStrings before
 * any toJson or fromJson call reaches a.
 */
package com.prisarel.chat;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Instances only hold the two final fields; all state shared between instances lives in the static
 * string tables and in the CallSiteLinkage cells.
 */
public class ChannelMember {

   /**
    * Integer.reverse(0) is 0, so the uuid key uses slot 0; the other index fields below resolve in
    * order to slots 1 through 7, one per table slot.
    */
   private static int uuidKeyIndex = Integer.reverse(0);
   /**
    * Each XOR pair of mask fields forms the mask passed to a. Long.reverse distributes over XOR,
    * so every pair and the single nameFieldMask reduce to the same mask value.
    */
   private static long uuidKeyMaskA;
   private static long uuidKeyMaskB;
   private static int nameKeyIndex;
   private static long nameKeyMaskA;
   private static long nameKeyMaskB;
   private static int uuidLookupIndex;
   private static long uuidLookupMaskA;
   private static long uuidLookupMaskB;
   private static int uuidFieldIndex;
   private static long uuidFieldMaskA;
   private static long uuidFieldMaskB;
   private static int uuidFallbackIndex;
   private static long uuidKeyMaskC;
   private static long uuidFallbackMaskA;
   private static int nameLookupIndex;
   private static long nameLookupMaskA;
   private static long nameLookupMaskB;
   private static int nameFieldIndex;
   private static long nameFieldMask;
   private static int nameFallbackIndex;
   private static long nameFallbackMaskA;
   private static long nameFallbackMaskB;
   private static int decryptedStringCount;
   private static int encryptedStringCount;
   /**
    * Set by initEncryptedStrings and XORed with a fixed constant to form that method's key.
    */
   private static long cipherSeed;
   /**
    * Plain-text cache indexed like encryptedStrings; a null slot means that entry has not been
    * decrypted yet.
    */
   private static String[] decryptedStrings;
   /**
    * Base64 cipher texts filled once by initEncryptedStrings; a reads them by index.
    */
   private static String[] encryptedStrings;

   /**
    * Either field may be null when built through the constructor; fromJson always supplies
    * non-null values, since getString never returns null.
    */
   final UUID uuid;
   final String name;

   static {
      uuidKeyMaskA = Long.reverse(578737326813758828L);
      uuidKeyMaskB = Long.reverse(-7205759403792793600L);
      // Integer.reverse moves bit 31 to bit 0, giving slot 1; in the same way, reversing
      // -1073741824 (bits 31 and 30) gives slot 3.
      nameKeyIndex = Integer.reverse(Integer.MIN_VALUE);
      nameKeyMaskA = Long.reverse(578737326813758828L);
      nameKeyMaskB = Long.reverse(-7205759403792793600L);
      // The shift pair is a right rotation: 2^26 rotated right by 185 mod 32 = 25 gives 2.
      uuidLookupIndex = (67108864 >>> 185 | 67108864 << ~185 + 1) & ~0;
      uuidLookupMaskA = Long.reverse(578737326813758828L);
      uuidLookupMaskB = Long.reverse(-7205759403792793600L);
      uuidFieldIndex = Integer.reverse(-1073741824);
      uuidFieldMaskA = Long.reverse(578737326813758828L);
      uuidFieldMaskB = Long.reverse(-7205759403792793600L);
      uuidFallbackIndex = Integer.reverse(536870912);
      uuidKeyMaskC = Long.reverse(578737326813758828L);
      uuidFallbackMaskA = Long.reverse(-7205759403792793600L);
      nameLookupIndex = Integer.reverse(-1610612736);
      nameLookupMaskA = Long.reverse(578737326813758828L);
      nameLookupMaskB = Long.reverse(-7205759403792793600L);
      nameFieldIndex = Integer.reverse(1610612736);
      nameFieldMask = Long.reverse(-7779943581585881748L);
      // 114688 has bits 14 to 16 set; rotating right by 78 mod 32 = 14 moves them to bits 0 to 2,
      // giving slot 7.
      nameFallbackIndex = 114688 >>> 78 | 114688 << ~78 + 1;
      nameFallbackMaskA = Long.reverse(578737326813758828L);
      nameFallbackMaskB = Long.reverse(-7205759403792793600L);
      // Integer.reverse moves bit 28 of 268435456 to bit 3, so the decrypted cache has 8 slots.
      decryptedStringCount = Integer.reverse(268435456);
      // 16 rotated right by 161 mod 32 = 1 gives 8; the left shift by 31 pushes the lone bit out.
      // Both tables therefore have 8 slots.
      encryptedStringCount = (16 >>> 161 | 16 << -161) & ~0;
      // The arrays are allocated before initEncryptedStrings runs, because it writes into
      // encryptedStrings.
      decryptedStrings = new String[decryptedStringCount];
      encryptedStrings = new String[encryptedStringCount];
      initEncryptedStrings();
   }

   /**
    * Writes the uuid under the key from slot 0 and the name under the key from slot 1. org.json's
    * put with a null value removes the key instead of storing it, so a null uuid or name leaves
    * that key out of the result.
    */
   public JSONObject toJson() {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put(linkString0(uuidKeyIndex, uuidKeyMaskA ^ uuidKeyMaskB), uuid != null ? uuid.toString() : null);
      jsonObject.put(linkString1(nameKeyIndex, nameKeyMaskA ^ nameKeyMaskB), name);
      return jsonObject;
   }

   public ChannelMember(UUID uuid, String name) {
      this.uuid = uuid;
      this.name = name;
   }

   public static ChannelMember fromJson(JSONObject jsonObject) {
      UUID uuid;
      // Tests for the key from slot 2 and reads the key from slot 3 when it is present, or the key
      // from slot 4 otherwise. getString throws JSONException when the chosen key is missing or
      // not a string, and UUID.fromString throws IllegalArgumentException on malformed text.
      uuid = UUID.fromString(jsonObject.has(linkString2(uuidLookupIndex, uuidLookupMaskA ^ uuidLookupMaskB)) ? jsonObject.getString(linkString3(uuidFieldIndex, uuidFieldMaskA ^ uuidFieldMaskB)) : jsonObject.getString(linkString4(uuidFallbackIndex, uuidKeyMaskC ^ uuidFallbackMaskA)));
      String name;
      // Same has-then-get pattern as the uuid, using slots 5, 6 and 7.
      name = jsonObject.has(linkString5(nameLookupIndex, nameLookupMaskA ^ nameLookupMaskB)) ? jsonObject.getString(linkString6(nameFieldIndex, nameFieldMask)) : jsonObject.getString(linkString7(nameFallbackIndex, nameFallbackMaskA ^ nameFallbackMaskB));
      return new ChannelMember(uuid, name);
   }

   // Bootstrap that binds a call site to the string decryption method.
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      // Finds a static method of this class, named by a byte array, with a descriptor supplied by
      // StringDecoder14.D. It adapts that method to the requested site type with asType and wraps
      // it in a MutableCallSite. Any lookup or adaptation failure becomes a RuntimeException whose
      // message includes the site name and type.
      try {
         return new MutableCallSite(lookup
            .findStatic(ChannelMember.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder14.D("", (byte)118, 68), ChannelMember.class.getClassLoader()))
            .asType(type));
      } catch (Exception e) {
         throw new RuntimeException(StringDecoderD3.A("", (byte)118, 65) + name + StringDecoderD.C("", (byte)118, 67) + type.toString(), e);
      }
   }

   private static void initEncryptedStrings() {
      try {
         cipherSeed = 3936849152170266640L;
         // Same fixed constant that a XORs into its own key.
         long key = cipherSeed ^ 0x1968ca1e191d774L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         // Splits the long into eight big-endian bytes. Byte 0 is the top eight bits, and byte i
         // is taken by shifting left 8*i bits and then right 56, so 0x0102030405060708L yields
         // bytes 01 through 08.
         keyBytes[0] = (byte)((int)(key >>> 56));
         for (int index = 1; index < 8; index++) {
            keyBytes[index] = (byte)((int)(key << index * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE; key spec or IV failures reach the catch below.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // With rounds at 1 the loop runs once and takes case 0, which fills all eight slots of
         // encryptedStrings.
         int rounds = 1;
         for (int round = 0; round < rounds; round++) {
            switch (round) {
               case 0:
                  encryptedStrings[0] = StringDecoderC4.C("", (byte)50, 67);
                  encryptedStrings[1] = StringDecoderC3.C("", (byte)50, 67);
                  encryptedStrings[2] = StringDecoderB2.F("", (byte)50, 70);
                  encryptedStrings[3] = StringDecoderG2.A("", (byte)50, 65);
                  encryptedStrings[4] = StringDecoderF2.F("", (byte)50, 70);
                  encryptedStrings[5] = StringDecoderG.C("", (byte)50, 67);
                  encryptedStrings[6] = FormatStringDecoderA.C("", (byte)50, 67);
                  encryptedStrings[7] = StringDecoderD.D("", (byte)50, 68);
                  break;
               case 1:
                  encryptedStrings[0] = StringDecoderE.B("", (byte)50, 66);
                  encryptedStrings[1] = StringDecoderE.B("", (byte)50, 66);
                  encryptedStrings[2] = StringDecoderC2.B("", (byte)50, 66);
                  encryptedStrings[3] = StringDecoderD4.F("", (byte)50, 70);
                  encryptedStrings[4] = StringDecoderG3.E("", (byte)50, 69);
                  encryptedStrings[5] = StringDecoderF.A("", (byte)50, 65);
                  encryptedStrings[6] = StringDecoderB2.A("", (byte)50, 65);
                  encryptedStrings[7] = StringDecoder02.C("", (byte)50, 67);
                  break;
               case 2:
                  encryptedStrings[0] = StringDecoderD3.B("", (byte)50, 66);
                  break;
               case 4:
                  encryptedStrings[0] = StringDecoderE.D("", (byte)50, 68);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         // Passes any failure out unchanged; a non-Error thrown from the static initializer
         // surfaces to callers as ExceptionInInitializerError.
         throw rethrow(thrown);
      }
   }

   public UUID getUuid() {
      return this.uuid;
   }

   public String getName() {
      return this.name;
   }

   // Decrypts and caches an entry of the string table; looked up by name from the bootstrap method.
   private static String a(int index, long mask)
      throws InvalidAlgorithmParameterException,
      InvalidKeyException,
      InvalidKeySpecException,
      BadPaddingException,
      IllegalBlockSizeException {
      // The key mixes the call's mask, a fixed 0x39 and the shared constant. Every shown caller
      // passes the same mask, so every slot is decrypted under one key.
      long key = mask ^ 0x39L ^ 0x1968ca1e191d774L;
      // Decrypts only on the first request for a slot; later calls return the cached text. The
      // check takes no lock, so concurrent first calls may each decrypt and store.
      if (decryptedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            // A failure to obtain the cipher or key factory becomes an unchecked RuntimeException
            // with a fixed message.
            throw new RuntimeException(StringDecoderD3.E("", (byte)74, 69));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));
         for (int position = 1; position < 8; position++) {
            keyBytes[position] = (byte)((int)(key << position * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The Base64 text is decoded, decrypted in one doFinal call and read as UTF-8. A
         // malformed entry throws IllegalArgumentException from the decoder, or
         // BadPaddingException or IllegalBlockSizeException from the cipher.
         decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
      }

      return decryptedStrings[index];
   }

   /**
    * The generic cast is erased at run time, so checked throwables escape without a throws clause.
    * The RuntimeException return type only lets callers write throw rethrow(...) so the compiler
    * sees the path end.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   // Resolves a string through a lazily linked call site.
   private static String linkString0(int index, long mask) {
      // Cell 0 caches this site. Cell 1 belongs to bootstrapHandle and cells 2 to 8 to linkString1
      // through linkString7, so no two methods share a cell.
      CallSiteLinkage cached = CallSiteLinkage.cells.get(0);
      CallSiteLinkage linked = cached;
      CallSiteLinkage kept;
      if (cached == null) {
         try {
            kept = CallSiteLinkage.keep(
               0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null
            );
         } catch (LinkageError error) {
            // A linkage failure is cached as well, so every later call rethrows the same error
            // through get instead of retrying.
            kept = CallSiteLinkage.keep(0, null, error);
         }

         // keep returns whatever won the compare-and-set, so racing threads all use the first
         // stored site.
         linked = kept;
      }

      try {
         // invokeExact needs the exact (int, long)String type; site has already checked that the
         // target's type equals stringSiteType.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, mask);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Caches in cell 1 the handle to a static (Lookup, String, MethodType)Object method of this
      // class. Reflective failures are first turned into the matching LinkageError by failure.
      CallSiteLinkage cached = CallSiteLinkage.cells.get(1);
      CallSiteLinkage linked = cached;
      if (cached == null) {
         try {
            linked = CallSiteLinkage.keep(
               1,
               MethodHandles.lookup()
                  .findStatic(
                     ChannelMember.class, "", bootstrapType()
                  ),
               null
            );
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      // Throws the cached LinkageError when the lookup failed.
      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType stringSiteType() {
      Class[] parameters = new Class[]{int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String linkString1(int index, long mask) {
      // Same flow as linkString0, cached in cell 2; supplies the name key for toJson.
      CallSiteLinkage cached = CallSiteLinkage.cells.get(2);
      CallSiteLinkage linked = cached;
      CallSiteLinkage kept;
      if (cached == null) {
         try {
            kept = CallSiteLinkage.keep(
               2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null
            );
         } catch (LinkageError error) {
            kept = CallSiteLinkage.keep(2, null, error);
         }

         linked = kept;
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, mask);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString2(int index, long mask) {
      // Cell 3; supplies the key whose presence fromJson tests for the uuid.
      CallSiteLinkage cached = CallSiteLinkage.cells.get(3);
      CallSiteLinkage linked = cached;
      CallSiteLinkage kept;
      if (cached == null) {
         try {
            kept = CallSiteLinkage.keep(
               3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null
            );
         } catch (LinkageError error) {
            kept = CallSiteLinkage.keep(3, null, error);
         }

         linked = kept;
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, mask);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString3(int index, long mask) {
      // Cell 4; supplies the uuid key read when the tested key is present.
      CallSiteLinkage cached = CallSiteLinkage.cells.get(4);
      CallSiteLinkage linked = cached;
      CallSiteLinkage kept;
      if (cached == null) {
         try {
            kept = CallSiteLinkage.keep(
               4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null
            );
         } catch (LinkageError error) {
            kept = CallSiteLinkage.keep(4, null, error);
         }

         linked = kept;
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, mask);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString4(int index, long mask) {
      // Cell 5; supplies the uuid key read when the tested key is absent.
      CallSiteLinkage cached = CallSiteLinkage.cells.get(5);
      CallSiteLinkage linked = cached;
      CallSiteLinkage kept;
      if (cached == null) {
         try {
            kept = CallSiteLinkage.keep(
               5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null
            );
         } catch (LinkageError error) {
            kept = CallSiteLinkage.keep(5, null, error);
         }

         linked = kept;
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, mask);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString5(int index, long mask) {
      // Cell 6; supplies the key whose presence fromJson tests for the name.
      CallSiteLinkage cached = CallSiteLinkage.cells.get(6);
      CallSiteLinkage linked = cached;
      CallSiteLinkage kept;
      if (cached == null) {
         try {
            kept = CallSiteLinkage.keep(
               6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null
            );
         } catch (LinkageError error) {
            kept = CallSiteLinkage.keep(6, null, error);
         }

         linked = kept;
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, mask);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString6(int index, long mask) {
      // Cell 7; supplies the name key read when the tested key is present.
      CallSiteLinkage cached = CallSiteLinkage.cells.get(7);
      CallSiteLinkage linked = cached;
      CallSiteLinkage kept;
      if (cached == null) {
         try {
            kept = CallSiteLinkage.keep(
               7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null
            );
         } catch (LinkageError error) {
            kept = CallSiteLinkage.keep(7, null, error);
         }

         linked = kept;
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, mask);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString7(int index, long mask) {
      // Cell 8; supplies the name key read when the tested key is absent.
      CallSiteLinkage cached = CallSiteLinkage.cells.get(8);
      CallSiteLinkage linked = cached;
      CallSiteLinkage kept;
      if (cached == null) {
         try {
            kept = CallSiteLinkage.keep(
               8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null
            );
         } catch (LinkageError error) {
            kept = CallSiteLinkage.keep(8, null, error);
         }

         linked = kept;
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, mask);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   // Holds either a linked value or the error raised while linking it.
   private static final class CallSiteLinkage {
      /**
       * Nine cells, one per linkString method plus one for the bootstrap handle; once a cell is
       * set, keep never replaces it.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(9);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // Only the first store into an empty cell takes effect; the read-back returns the winner.
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            // LinkageError is unchecked, so get can rethrow it without declaring it.
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            // The arguments are the lookup, name and MethodType, so arguments[2] is the expected
            // type. A non-CallSite result, or a target of another type, ends in the Throwable
            // catch and becomes a BootstrapMethodError, while Errors pass through unchanged.
            Object made = bootstrap.invokeWithArguments(arguments);
            if (made instanceof CallSite) {
               CallSite callSite = (CallSite)made;
               if (callSite.getTarget().type().equals(arguments[2])) {
                  return callSite;
               }

               throw new WrongMethodTypeException();
            }

            throw new ClassCastException();
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires a bootstrap with at least two parameters and Lookup first. It invokes the
            // bootstrap and passes the result through an identity handle for the Class in
            // arguments[2], which casts or converts it to that type.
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

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A LinkageError cause is returned as is. Otherwise the exception type picks the error:
         // IllegalAccessError, NoSuchMethodError, NoSuchFieldError, or
         // IncompatibleClassChangeError for any other type.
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

            // The new error's cause is the original cause, or the exception itself when it has no
            // cause.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Same unchecked rethrow as the outer rethrow, used to pass invocation failures out of the
       * linkString methods unwrapped.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
