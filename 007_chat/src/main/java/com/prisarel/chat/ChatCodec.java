/*
 * Turns alternating key and value arguments into a URL-encoded form body as UTF-8 bytes, and gzips
 * byte arrays after recording an entry in a ConfigRegistry. Every literal text these two need is
 * fetched through one of the linkStringN methods. Each of those methods links a call site of type
 * (int, long)String once, stores the outcome in a shared cell, and invokes it with the fixed index
 * and salt pair its caller passes. The static initializer must run first. It allocates
 * decryptedStrings and encryptedStrings and fills the encrypted entries, which the lookup method
 * later decrypts once per index and caches.
 */
package com.prisarel.chat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatCodec {
   /**
    * First array position encodeForm reads from, fixed at class load from a constant bit
    * expression like the other int fields here.
    */
   private static final int startIndex = (0 >>> 205 | 0 << -205) & ~0;
   /**
    * Index passed to linkString1 for the text placed between pairs, with the XOR of the next two
    * fields as its salt.
    */
   private static final int separatorInt = (4194304 >>> 182 | 4194304 << -182) & ~0;
   private static final long separatorKeyA = Long.reverse(8259944223583982112L);
   private static final long separatorKeyB = Long.reverse(2738188573441261568L);
   private static final int nullMessageInt = Integer.reverse(1073741824);
   private static final int nullMessageMask = Integer.reverse(-1);
   private static final long nullMessageKey = Long.reverse(6098216402446144032L);
   /**
    * Index for the charset name used to URL-encode keys, with the XOR of encodeKeyA and encodeKeyB
    * as its salt.
    */
   private static final int keyBase = 6 >>> 129 | 6 << ~129 + 1;
   private static final long encodeKeyA = Long.reverse(8259944223583982112L);
   private static final long encodeKeyB = Long.reverse(2738188573441261568L);
   private static final int pairIndex = Integer.reverse(536870912);
   private static final int pairMask = Integer.reverse(-1);
   private static final long keyEncodeKey = Long.reverse(6098216402446144032L);
   private static final int nullTextInt = Integer.reverse(-1610612736);
   private static final long nullTextKey = Long.reverse(6098216402446144032L);
   private static final int valueEncodeInt = 196608 >>> 239 | 196608 << -239;
   private static final long valueEncodeKey = Long.reverse(6098216402446144032L);
   private static final int gzipNameInt = Integer.reverse(-536870912);
   private static final long gzipNameKey = Long.reverse(6098216402446144032L);
   private static final int gzipCheckInt = 4096 >>> 105 | 4096 << ~105 + 1;
   private static final long gzipCheckKey = Long.reverse(6098216402446144032L);
   private static final int gzipErrorInt = 288 >>> 37 | 288 << -37;
   private static final long gzipErrorKey = Long.reverse(6098216402446144032L);
   /**
    * encodeForm rejects argument counts that are not a multiple of this, because each loop pass
    * reads two elements, a key and the value after it.
    */
   private static final int pairSize = (524288 >>> 242 | 524288 << ~242 + 1) & ~0;
   private static final int errorKeyInt = Integer.reverse(0);
   private static final long errorKeyLong = Long.reverse(6098216402446144032L);
   /**
    * Per-index cache of plain texts; a null slot means that index has not been decrypted yet.
    */
   private static String[] decryptedStrings;
   /**
    * Base64 ciphertexts by index, written by populateStrings and read only when the matching
    * decryptedStrings slot is still null.
    */
   private static String[] encryptedStrings;
   /**
    * XORed with a fixed constant in populateStrings to form the DES key bytes.
    */
   private static long desKeySeed;
   private static int decryptedCacheSize;
   private static int encryptedCacheSize;

   // Sizes the string tables and fills in the encrypted entries.
   static {
      // Both sizes are set before the arrays are allocated, and any index passed to the lookup
      // must fit inside both arrays.
      decryptedCacheSize = 20480 >>> 75 | 20480 << -75;
      encryptedCacheSize = (10485760 >>> 244 | 10485760 << -244) & ~0;
      decryptedStrings = new String[decryptedCacheSize];
      encryptedStrings = new String[encryptedCacheSize];
      // Must follow the allocations because it writes into encryptedStrings; a non-Error exception
      // here surfaces as ExceptionInInitializerError and leaves the class unusable.
      populateStrings();
   }

   /**
    * Builds an 8-byte DES key from desKeySeed, initialises a cipher, and fills encryptedStrings
    * slots by bucket through static helper calls.
    */
   private static void populateStrings() {
      try {
         desKeySeed = 309273895941997902L;
         long key = desKeySeed ^ 0x3116721ea2fd08a8L;
         Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         // Bytes are taken most significant first, so a key of 0x0102030405060708 gives bytes 01,
         // 02, and so on up to 08.
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int bucketCount = 1;

         for(int bucket = 0; bucket < bucketCount; ++bucket) {
            switch(bucket) {
            case 0:
               // Each slot receives the return value of a helper called with an empty string, a
               // marker byte and a small int.
               encryptedStrings[0] = LabelStringDecryptor.unmask("", (byte)34, 67);
               encryptedStrings[1] = StringDecoderQ.reveal("", (byte)34, 69);
               encryptedStrings[2] = StringDecoder12.unmask("", (byte)34, 67);
               encryptedStrings[3] = StringDecoder12.decode("", (byte)34, 65);
               encryptedStrings[4] = StringDecoder18.restore("", (byte)34, 70);
               encryptedStrings[5] = FormatStringDecryptor.decode("", (byte)34, 65);
               encryptedStrings[6] = StringDecoder14.decrypt("", (byte)34, 66);
               encryptedStrings[7] = StringDecoderD.unscramble("", (byte)34, 68);
               encryptedStrings[8] = HoverStringDecryptor.restore("", (byte)34, 70);
               encryptedStrings[9] = ClickStringDecryptor.reveal("", (byte)34, 69);
               break;
            case 1:
               encryptedStrings[0] = MessageDecryptor.unscramble("", (byte)34, 68);
               encryptedStrings[1] = StringDecoder07.unmask("", (byte)34, 67);
               encryptedStrings[2] = DescriptorDecoder.decode("", (byte)34, 65);
               encryptedStrings[3] = MethodTypeDecoder.unscramble("", (byte)34, 68);
               encryptedStrings[4] = ClickStringDecryptor.unmask("", (byte)34, 67);
               encryptedStrings[5] = ClickStringDecryptor.unmask("", (byte)34, 67);
               encryptedStrings[6] = StringDecoder19.restore("", (byte)34, 70);
               encryptedStrings[7] = ErrorTextDecoder.unmask("", (byte)34, 67);
               encryptedStrings[8] = CommandStringDecryptor.decode("", (byte)34, 65);
               encryptedStrings[9] = DescriptorDecoder.reveal("", (byte)34, 69);
               break;
            case 2:
               encryptedStrings[0] = MethodTypeDecoder.reveal("", (byte)34, 69);
               break;
            case 4:
               encryptedStrings[0] = CommandStringDecryptor.decrypt("", (byte)34, 66);
            }
         }
      } catch (Throwable undeclared) {
         // rethrow lets checked exceptions such as the JCE ones leave without a throws clause.
         throw rethrow(undeclared);
      }

   }

   /**
    * Looks up a static method of this class, wraps it in a MutableCallSite, and adapts it to the
    * requested type with asType, which throws WrongMethodTypeException if the types cannot be
    * converted.
    */
   private static Object createCallSite(Lookup lookup, String name, MethodType type) {
      try {
         return new MutableCallSite(lookup.findStatic(ChatCodec.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderQ.decrypt("", (byte)110, 66), ChatCodec.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         // Any lookup or conversion failure becomes a RuntimeException whose message includes the
         // requested name and type, with the original exception kept as its cause.
         throw new RuntimeException(StringDecoder14.reveal("", (byte)110, 69) + name + StringDecoderA.unscramble("", (byte)110, 68) + type.toString(), e);
      }
   }

   // Resolved reflectively by the name "a" in createCallSite.
   private static String a(int index, long salt) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // Uses the same constant as populateStrings, so both derive the same key exactly when salt
      // XOR 100 equals desKeySeed.
      long key = salt ^ 100L ^ 0x3116721ea2fd08a8L;
      // Decryption happens once per index; later calls return the cached text without touching the
      // cipher.
      if (decryptedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         } catch (Exception e) {
            // Failing to obtain a cipher or key factory is reported as an unchecked exception
            // whose message comes from a helper call.
            throw new RuntimeException(MethodTypeDecoder.restore("", (byte)64, 70));
         }

         byte[] keyBytes = new byte[8];
         // Same most-significant-first key layout as populateStrings.
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Base64-decodes the stored entry, decrypts it, reads the result as UTF-8, and caches it
         // before returning.
         decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
      }

      return decryptedStrings[index];
   }

   /**
    * Writes each pair as an encoded key, a joiner text from linkString5 and an encoded value, and
    * places linkString1's text between pairs. Charset names come from linkString6 for keys and
    * linkString4 for values.
    */
   public static byte[] encodeForm(Object... pairs) {
      if (pairs.length % pairSize != 0) {
         // The message comes from linkString0; nothing is encoded when the count check fails.
         throw new IllegalArgumentException(linkString0(errorKeyInt, errorKeyLong));
      } else {
         StringBuilder body = new StringBuilder();
         int i = startIndex;

         while(i < pairs.length) {
            // The separator is added only after the body already holds text, so none comes before
            // the first pair.
            if (body.length() > 0) {
               body.append(linkString1(separatorInt, separatorKeyA ^ separatorKeyB));
            }

            Object keyObj = pairs[i++];
            // A null key is rejected with linkString2's message.
            if (keyObj == null) {
               throw new IllegalArgumentException(linkString2(nullMessageInt & nullMessageMask, nullMessageKey));
            }

            // A null value is not an error; its place is filled by linkString3's text before
            // encoding.
            Object valueObj = pairs[i];

            try {
               body.append(URLEncoder.encode(keyObj.toString(), linkString6(keyBase, encodeKeyA ^ encodeKeyB))).append(linkString5(pairIndex & pairMask, keyEncodeKey)).append(URLEncoder.encode(valueObj == null ? linkString3(nullTextInt, nullTextKey) : valueObj.toString(), linkString4(valueEncodeInt, valueEncodeKey)));
            } catch (UnsupportedEncodingException e) {
               throw new RuntimeException(e);
            }

            // Steps past the value so the next pass starts on a key.
            ++i;
         }

         return body.toString().getBytes(StandardCharsets.UTF_8);
      }
   }

   /**
    * The registry entry is written before any compression, so a failure in register stops the call
    * before output is built.
    */
   public static byte[] gzipCompress(ConfigRegistry context, byte[] data) {
      context.register(linkString7(gzipNameInt, gzipNameKey), linkString8(gzipCheckInt, gzipCheckKey));

      try {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         // GZIPOutputStream writes its header as soon as it is constructed, and that write can
         // throw IOException.
         GZIPOutputStream gzip = new GZIPOutputStream(out);
         // Written out like try-with-resources: close always runs, and if the write failed, a
         // close error is attached to it as a suppressed exception.
         Throwable failure = null;

         try {
            gzip.write(data);
         } catch (Throwable e) {
            failure = e;
            throw e;
         } finally {
            if (gzip != null) {
               if (failure != null) {
                  try {
                     gzip.close();
                  } catch (Throwable closeError) {
                     failure.addSuppressed(closeError);
                  }
               } else {
                  // Closing finishes the deflater and writes the gzip trailer; without it, out
                  // would hold a truncated stream.
                  gzip.close();
               }
            }

         }

         // Read only after close, so the bytes form a complete gzip stream; empty input still
         // yields a valid header and trailer.
         return out.toByteArray();
      } catch (IOException e) {
         // Only IOException is wrapped, with linkString9's text as the message; other throwables
         // propagate unchanged.
         throw new RuntimeException(linkString9(gzipErrorInt, gzipErrorKey), e);
      }
   }

   /**
    * T is inferred as an unchecked type at the call site, so any throwable passes through
    * undeclared; the return type lets callers write "throw rethrow(x)".
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
      throw (T)throwable;
   }

   private static String linkString0(int index, long salt) {
      // Cell 0 belongs to this site alone. The first caller builds the site through the bootstrap
      // handle, using an empty name and the (int, long)String type.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            // A linking error is stored as well, so each later call rethrows that same error and
            // linking is never retried.
            linked = CallSiteLinkage.keep(0, (Object)null, error);
         }
      }

      MethodHandle target;
      try {
         // get throws the stored LinkageError if linking failed.
         target = ((CallSite)linked.get()).getTarget();
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }

      try {
         // invokeExact needs the static types to be exactly int, long and String, which the
         // parameter types and cast supply here.
         return (String)target.invokeExact(index, salt);
      } catch (Throwable thrown) {
         // pass rethrows the original throwable without wrapping it.
         throw CallSiteLinkage.pass(thrown);
      }
   }

   // Handle to the bootstrap method that links the string call sites.
   private static MethodHandle linkHandle() {
      // Cell 1 holds the bootstrap handle shared by every linkStringN method; it is resolved once.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatCodec.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            // Reflective failures are converted to LinkageError so they can be cached and rethrown
            // like the other cells' errors.
            linked = CallSiteLinkage.keep(1, (Object)null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, (Object)null, error);
         }
      }

      // Throws the stored error if the lookup failed.
      return (MethodHandle)linked.get();
   }

   /**
    * Bootstrap shape: (Lookup, String, MethodType) returning Object, the same shape as
    * createCallSite.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Type of every string site: (int index, long salt) returning String.
    */
   private static MethodType decryptType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   private static String linkString1(int index, long salt) {
      // Same scheme as linkString0, using cell 2; this site supplies the pair separator for
      // encodeForm.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, (Object)null, error);
         }
      }

      MethodHandle target;
      try {
         target = ((CallSite)linked.get()).getTarget();
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }

      try {
         return (String)target.invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString2(int index, long salt) {
      // Cell 3; supplies encodeForm's null-key message.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, (Object)null, error);
         }
      }

      MethodHandle target;
      try {
         target = ((CallSite)linked.get()).getTarget();
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }

      try {
         return (String)target.invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString3(int index, long salt) {
      // Cell 4; supplies the text that stands in for a null value.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, (Object)null, error);
         }
      }

      MethodHandle target;
      try {
         target = ((CallSite)linked.get()).getTarget();
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }

      try {
         return (String)target.invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString4(int index, long salt) {
      // Cell 5; supplies the charset name for value encoding.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, (Object)null, error);
         }
      }

      MethodHandle target;
      try {
         target = ((CallSite)linked.get()).getTarget();
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }

      try {
         return (String)target.invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString5(int index, long salt) {
      // Cell 6; supplies the text placed between a key and its value.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(6, (Object)null, error);
         }
      }

      MethodHandle target;
      try {
         target = ((CallSite)linked.get()).getTarget();
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }

      try {
         return (String)target.invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString6(int index, long salt) {
      // Cell 7; supplies the charset name for key encoding.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(7, (Object)null, error);
         }
      }

      MethodHandle target;
      try {
         target = ((CallSite)linked.get()).getTarget();
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }

      try {
         return (String)target.invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString7(int index, long salt) {
      // Cell 8; supplies the name that gzipCompress registers.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(8, (Object)null, error);
         }
      }

      MethodHandle target;
      try {
         target = ((CallSite)linked.get()).getTarget();
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }

      try {
         return (String)target.invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString8(int index, long salt) {
      // Cell 9; supplies the value that gzipCompress registers with that name.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(9, (Object)null, error);
         }
      }

      MethodHandle target;
      try {
         target = ((CallSite)linked.get()).getTarget();
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }

      try {
         return (String)target.invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String linkString9(int index, long salt) {
      // Cell 10; supplies gzipCompress's IOException message.
      CallSiteLinkage linked = (CallSiteLinkage)CallSiteLinkage.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(10, (Object)null, error);
         }
      }

      MethodHandle target;
      try {
         target = ((CallSite)linked.get()).getTarget();
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }

      try {
         return (String)target.invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Immutable record of one linking outcome: either a value or the LinkageError that replaced it.
    */
   private static final class CallSiteLinkage {
      /**
       * Eleven cells: cell 1 holds the bootstrap handle and the rest hold one string site each; a
       * null cell means it is not linked yet.
       */
      static final AtomicReferenceArray cells = new AtomicReferenceArray(11);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet keeps only the first record, and the re-read returns whichever record
         // won, possibly another thread's.
         cells.compareAndSet(cell, (Object)null, new CallSiteLinkage(value, error));
         return (CallSiteLinkage)cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls the bootstrap with (lookup, name, type). The result must be a CallSite whose target
       * type equals arguments[2]; Errors pass through, and other throwables are wrapped in
       * BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object result = bootstrap.invokeWithArguments(arguments);
            if (!(result instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)result).getTarget().type().equals(arguments[2])) {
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

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Accepts only a bootstrap whose first parameter is Lookup and that takes at least two
            // parameters; its result is passed through an identity handle for the type in
            // arguments[2].
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == Lookup.class) {
               Object returnType = arguments[2];
               MethodHandle identity = MethodHandles.identity((Class)returnType);
               return identity.invoke(bootstrap.invokeWithArguments(arguments));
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
         // A cause that is already a LinkageError is returned as is.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            // Defaults to IncompatibleClassChangeError, replaced by the matching error for access,
            // missing-method and missing-field failures; the cause is set to the original's cause,
            // or to the original itself.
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

            ((Error)error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return (LinkageError)error;
         }
      }

      /**
       * Same unchecked rethrow as the outer rethrow, used by the linkStringN methods.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
