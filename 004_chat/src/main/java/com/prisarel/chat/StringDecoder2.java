/*
 * Supplies six public string constants that are kept only as encrypted text and recovered when the
 * class initializes. The static block first fills encodedStrings through external decode helpers.
 * Each label field then calls a linkLabel method, which builds a CallSite through the bootstrap
 * method c and invokes its target with a table index and a key. That target, a, turns the key into
 * an eight-byte DES key, decrypts the Base64 entry and caches the plain text in decodedStrings.
 * Linked call sites, the bootstrap handle and any linkage failure share the CallSiteCell.cells
 * slots, and only the first value stored in a slot is ever used.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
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

public class StringDecoder2 {

   /**
    * Zero stays zero under any shift, so this is 0, and labelZero's index works out to 0 &
    * keyMaskD = 0.
    */
   private static int keyMaskC = 0 >>> 217 | 0 << -217;

   /**
    * Reversing all-ones bits gives -1 again, so ANDing with it leaves keyMaskC unchanged.
    */
   private static int keyMaskD = Integer.reverse(-1);

   private static long keyLongE = Long.reverse(-6130266733789309878L);

   /**
    * Reversal moves bit 31 to bit 0, giving 1, which is the table index labelOne passes to a.
    */
   private static int keyIntF = Integer.reverse(Integer.MIN_VALUE);

   private static long keyLongG = Long.reverse(2804874926913754186L);

   private static long keyLongH = Long.reverse(-8358680908399640576L);

   /**
    * 2^30 reversed is 2^1, so labelTwo reads table index 2.
    */
   private static int keyIntI = Integer.reverse(1073741824);

   private static long keyLongJ = Long.reverse(2804874926913754186L);

   private static long keyLongK = Long.reverse(-8358680908399640576L);

   /**
    * 6291456 is 3·2^21, so >>> 21 gives 3. The << -21 acts as a left shift by 11 and pushes every
    * set bit past bit 31, giving 0. The result is index 3.
    */
   private static int keyIntL = (6291456 >>> 21 | 6291456 << -21) & ~0;

   private static long keyLongM = Long.reverse(2804874926913754186L);

   private static long keyLongN = Long.reverse(-8358680908399640576L);

   /**
    * Int shifts use only the low five bits of the count, so 176 and -176 both act as 16. 2^18 >>>
    * 16 is 4 and the left shift drops out, giving index 4.
    */
   private static int keyIntO = (262144 >>> 176 | 262144 << -176) & ~0;

   private static long keyLongP = Long.reverse(-6130266733789309878L);

   /**
    * -1610612736 has bits 31 and 29 set, which reverse to bits 0 and 2, so labelFive reads index
    * 5.
    */
   private static int keyIntQ = Integer.reverse(-1610612736);

   private static long keyLongR = Long.reverse(2804874926913754186L);

   private static long keyLongS = Long.reverse(-8358680908399640576L);

   /**
    * 193 acts as 1 and -193 acts as 31. 12 >>> 1 is 6 and 12 << 31 is 0, so the decrypted-string
    * cache has 6 slots.
    */
   private static int plainTextCount = 12 >>> 193 | 12 << ~193 + 1;

   /**
    * 1610612736 has bits 30 and 29 set, which reverse to bits 1 and 2, giving 6. Both tables
    * therefore cover the indices 0 to 5 used by the labels.
    */
   private static int encodedTextCount = Integer.reverse(1610612736);

   /**
    * A null slot means that entry has not been decrypted yet; a fills it on first use.
    */
   private static String[] decodedStrings = new String[plainTextCount];

   private static String[] encodedStrings = new String[encodedTextCount];

   private static long cipherKeyBits;
   static {
      // Java runs static initializers in textual order, so this runs before the label fields
      // below. Those fields read encodedStrings through a, and calling a before the table is
      // filled would hand null to the Base64 decoder.
      initTables();
   }
   /**
    * Combines index 0 with keyLongE. The first call links CallSite slot 0, and the string is
    * decrypted at class initialization.
    */
   public static final String labelZero = linkLabelZero((keyMaskC) & (keyMaskD), keyLongE);
   /**
    * The key passed here is the XOR of two reversed longs; a applies two more XOR masks before
    * building the DES key.
    */
   public static final String labelOne = linkLabelOne(keyIntF, keyLongG ^ keyLongH);
   public static final String labelTwo = linkLabelTwo(keyIntI, keyLongJ ^ keyLongK);
   public static final String labelThree = linkLabelThree(keyIntL, keyLongM ^ keyLongN);

   /**
    * Unlike the other labels except labelZero, this passes its key long directly without an XOR
    * pair.
    */
   public static final String labelFour = linkLabelFour(keyIntO, keyLongP);
   public static final String labelFive = linkLabelFive(keyIntQ, keyLongR ^ keyLongS);

   private static void initTables() {
      try {
         cipherKeyBits = 5920008481906571108L;
         long keyBits = cipherKeyBits ^ 0x7184a3bcc3a42ca5L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (43 + 25), (byte) (61 + 8),
                 (byte) (32 + 51), (byte) (39 + 8), (byte) (6 + 61), (byte) (43 + 23), (byte) (48 + 19),
                 (byte) (2 + 45), (byte) (66 + 14), 75, (byte) (50 + 17), (byte) (25 + 58), (byte) (51 + 2), 80,
                 (byte) (4 + 93), (byte) (59 + 41), (byte) (83 + 17), (byte) (52 + 53), (byte) (3 + 107),
                 (byte) (40 + 63)}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (40 + 43)},
                 StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(keyBits >>> 56));

         for(int index = 1; index < 8; ++index) {
            keyBytes[index] = (byte)((int)(keyBits << index * 8 >>> 56));
         }

         // The cipher prepared here is not used for the table below.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Only the first set of entries is ever stored.
         int passes = 1;
         for(int pass = 0; pass < passes; ++pass) {
            switch(pass) {
               case 0: {
                  // Each helper turns its character string into the Base64 text that a later
                  // decrypts. The slot number must match the index the matching label passes to a.
                  encodedStrings[0] = StringDecoderB.decode("\u04d6\u04c7\u04b5\u04c9\u04fa\u04ef\u04d7\u04e9\u04eb\u04cc\u04ed\u04da\u04e1\u04bf\u04e5\u0501\u04f6\u04f4\u0509\u04c8\u0502\u04e7\u04d4\u04d5", (byte)68, 67);
                  encodedStrings[1] = StringDecoderO.decode("\u017a\u0169\u015a\u0158\u0153\u016e\u0142\u015a\u0164\u013b\u015e\u014f", (byte)68, 66);
                  encodedStrings[2] = MessageStringDecrypter.decode("\u015e\u0141\u016a\u017c\u013b\u0150\u0161\u0183\u0189\u015c\u0188\u014f", (byte)68, 65);
                  encodedStrings[3] = StringDecoder10.decode("\u04f5\u04ec\u04f3\u04f7\u04cb\u04d0\u04b6\u04bd\u04fe\u04db\u04cf\u04d6\u04cf\u04d4\u0504\u04c0\u04c1\u0501\u04c4\u04f9\u04fd\u04fd\u04d4\u04d5", (byte)68, 67);
                  encodedStrings[4] = StringDecoder1.decode("\u04d8\u04bb\u04e4\u04f6\u04b5\u04ca\u04db\u04fd\u0503\u04d6\u0502\u04c9", (byte)68, 67);
                  encodedStrings[5] = StringDecoder9.decode("\u04f1\u04b2\u04ef\u04f7\u04b0\u04f4\u04b7\u04d4\u04d3\u04d0\u04bb\u04c9", (byte)68, 67);
                  break;
               }
               case 1: {
                  encodedStrings[0] = StringDecoder13.decode("\u015c\u014d\u013b\u014f\u0180\u0175\u015d\u016f\u0171\u0152\u016a\u017d\u015d\u0183\u0185\u0189\u016a\u0181\u0169\u0152\u0166\u0183\u015a\u015b", (byte)68, 65);
                  encodedStrings[1] = DescriptorDecoder.decode("\u04d9\u04f4\u04ae\u04e6\u04b6\u04bf\u04fb\u04d0\u0501\u04eb\u04f2\u04c9", (byte)68, 67);
                  encodedStrings[2] = StringDecoderM.decode("\u04d8\u04f0\u04cd\u04fe\u04cf\u04ff\u04b7\u04b8\u04d7\u04e0\u04f8\u04f7\u04f6\u04fd\u04d1\u04c8\u04e4\u04f9\u04f5\u04ed\u04fc\u04d7\u04d4\u04d5", (byte)68, 68);
                  encodedStrings[3] = StringDecoderF.decode("\u04f5\u04ec\u04f3\u04f7\u04cb\u04d0\u04b6\u04bd\u04fe\u04db\u04ce\u04d1\u04d1\u04bd\u04f5\u04c8\u04df\u04e1\u04f6\u04fd\u050d\u04fd\u04d4\u04d5", (byte)68, 67);
                  encodedStrings[4] = ByteStringDecoder.decode("\u054d\u0530\u0571\u054d\u0553\u0558\u053e\u054e\u053c\u056b\u054f\u0581\u0585\u0554\u057a\u0569\u0562\u055f\u055a\u0579\u0576\u058c\u0553\u0554", (byte)68, 70);
                  encodedStrings[5] = PhraseCodec.decode("\u04f1\u04ba\u04e5\u04d4\u04fc\u04bb\u04ca\u04d5\u04d2\u04d3\u0503\u04ef\u0505\u04be\u04fd\u04e9\u04fd\u04db\u050c\u04e8\u04e7\u04d7\u04d4\u04d5", (byte)68, 67);
                  break;
               }
               case 2: {
                  encodedStrings[0] = DescriptorCodec.decode("\u04b8\u04fb\u04d7\u04d9\u04d5\u04be\u04d0\u04ff\u04ed\u04d8\u04f4\u04e0\u04c5\u04c3\u04d3\u04bb\u04eb\u04eb\u0501\u0507\u04cc\u050d\u04d4\u04d5", (byte)68, 67);
                  break;
               }
               case 4: {
                  encodedStrings[0] = StringDecoderD.decode("\u04b7\u04b7\u04ef\u04c6\u04eb\u04fa\u04f8\u04bb\u04f1\u04e0\u04d7\u04dd\u04f8\u04c2\u04e4\u04f5\u04f6\u04c7\u04d8\u04d9\u04c5\u04d7\u04d4\u04d5", (byte)68, 68);
                  break;
               }
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         // rethrow lets any failure, including checked crypto exceptions, leave the static block
         // without wrapping, so class initialization fails.
         throw rethrow(thrown);
      }

   }

   // Decrypts table entry index once and caches the result; looked up by name from c.
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // Undoes the masking of the caller's key with two fixed XORs before the bytes are taken out.
      key ^= 49L;
      key ^= 0x7184a3bcc3a42ca5L;
      // Decryption runs only on a cache miss; later calls for the same index return the stored
      // string.
      if(decodedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{68, (byte) (65 + 4), (byte) (21 + 62),
                    (byte) (29 + 18), (byte) (12 + 55), (byte) (19 + 47), (byte) (59 + 8), (byte) (16 + 31),
                    (byte) (27 + 53), (byte) (60 + 15), (byte) (23 + 44), 83, (byte) (16 + 37), (byte) (35 + 45),
                    (byte) (83 + 14), (byte) (77 + 23), (byte) (52 + 48), (byte) (40 + 65), (byte) (59 + 51),
                    (byte) (25 + 78)}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (7 + 61), 69, 83},
                    StandardCharsets.UTF_8));
         } catch (Exception e) {
            // A missing algorithm becomes an unchecked exception, so callers see a
            // RuntimeException rather than a checked one.
            throw new RuntimeException(StringDecoderA.decode("\u0164\u0171\u0170\u0133\u0173\u016f\u016a\u0173\u017e\u016d\u013a\u016f\u0175\u016f\u0183\u013f\u04cd\u04ad\u04a7\u04cc\u04b0\u04da\u04d4\u04c9\u04ce\u04cb\u04ae", (byte)65, 65));
         }
         byte[] keyBytes = new byte[8];
         // Splits the key big-endian into eight bytes, most significant first.
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int position = 1; position < 8; ++position) {
            // Shifting left by position·8 drops the higher bytes, then >>> 56 keeps one byte. For
            // key 0x0102030405060708 and position 1, the left shift drops 01 and the right shift
            // leaves 02.
            keyBytes[position] = (byte)((int)(key << position * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE. The IV is a fresh array of eight bytes, so every entry
         // is decrypted with the same IV.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The entry must be valid Base64 or the decoder throws IllegalArgumentException. A wrong
         // key usually surfaces as BadPaddingException from doFinal.
         decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
      }

      return decodedStrings[index];
   }

   // Bootstrap method: binds a call site to the static method a of this class.
   private static Object c(Lookup lookup, String name, MethodType type) {
      try {
         // findStatic resolves the target and asType adapts it to the type the caller asked for.
         // The name argument is not used for the lookup, only in the failure message below.
         return new MutableCallSite(lookup.findStatic(StringDecoder2.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(MessageCodec.decode("\u053b\u055d\u055f\u053f\u0563\u0582\u057a\u0590\u057c\u054b\u0589\u057f\u058d\u0587\u0550\u0575\u0597\u0596\u058e\u0594\u058e\u0563", (byte)87, 69), StringDecoder2.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         // Wraps any lookup failure with the requested name and type appended to the message,
         // keeping the original exception as the cause.
         throw new RuntimeException(StringDecoderA.decode("\u0190\u019d\u019c\u015f\u019f\u019b\u0196\u019f\u01aa\u0199\u0166\u019b\u01a1\u019b\u01af\u016b\u04f9\u04d9\u04d3\u04f8\u04dc\u0506\u0500\u04f5\u04fa\u04f7\u04da\u0182", (byte)87, 65) + name + StringDecoder13.decodePart("\u04f4", (byte)87, 67) + type.toString(), e);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Slot 1 holds the handle to c; slots 0 and 2 to 6 hold the call sites of the six labels.
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(1);
      if(linked == null) {
         try {
            // The handle's type must be (Lookup, String, MethodType)Object, exactly what
            // createCallSiteType builds, or findStatic fails.
            linked = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(StringDecoder2.class, "c", createCallSiteType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            // The reflective error is turned into a LinkageError and stored, so every later call
            // rethrows it instead of retrying the lookup.
            linked = CallSiteCell.keep(1, (Object)null, CallSiteCell.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(1, (Object)null, error);
         }
      }

      // get throws the stored error when linking failed; otherwise it returns the handle.
      return (MethodHandle)linked.get();
   }

   /**
    * Describes c's signature: lookup, name and requested type in, call site out as Object.
    */
   private static MethodType createCallSiteType() {
      Class[] parameters = new Class[]{Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Type (int, long)String. It matches a and the invokeExact calls, and CallSiteCell.site
    * compares it with the linked target's type.
    */
   private static MethodType stringIntLongType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   private static String linkLabelZero(int index, long key) {
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(0);
      if(linked == null) {
         try {
            // site passes the lookup, the name and this type to c, then checks that the returned
            // target has exactly this type.
            linked = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringIntLongType()), (LinkageError)null);
         } catch (LinkageError error) {
            // Storing the error means a failed link is never retried; each later call rethrows the
            // same error.
            linked = CallSiteCell.keep(0, (Object)null, error);
         }
      }

      try {
         // invokeExact needs the static call type to match the target exactly. Here that is (int,
         // long)String, given by the parameter types and the String cast.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         // pass rethrows whatever the target threw without wrapping, including checked exceptions.
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Same steps as linkLabelZero, using slot 2.
    */
   private static String linkLabelOne(int index, long key) {
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(2);
      if(linked == null) {
         try {
            linked = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringIntLongType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(2, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Same steps as linkLabelZero, using slot 3.
    */
   private static String linkLabelTwo(int index, long key) {
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(3);
      if(linked == null) {
         try {
            linked = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", stringIntLongType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Same steps as linkLabelZero, using slot 4.
    */
   private static String linkLabelThree(int index, long key) {
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(4);
      if(linked == null) {
         try {
            linked = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", stringIntLongType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(4, (Object)null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Same steps as linkLabelZero, using slot 5.
    */
   private static String linkLabelFour(int index, long key) {
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(5);
      if(linked == null) {
         try {
            linked = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", stringIntLongType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(5, (Object)null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Same steps as linkLabelZero, using slot 6.
    */
   private static String linkLabelFive(int index, long key) {
      CallSiteCell linked = (CallSiteCell)CallSiteCell.cells.get(6);
      if(linked == null) {
         try {
            linked = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", stringIntLongType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(6, (Object)null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * T is inferred as RuntimeException at the call site, so a checked throwable passes without a
    * throws clause. The return type only lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   private static final class CallSiteCell {
      /**
       * Seven slots: six label call sites plus the bootstrap handle in slot 1.
       */
      static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray(7);
      final Object value;
      final LinkageError error;

      CallSiteCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteCell keep(int cell, Object value, LinkageError error) {
         // compareAndSet stores only into an empty slot. If another thread linked first, its value
         // wins and is returned to both callers.
         cells.compareAndSet(cell, (CallSiteCell)null, new CallSiteCell(value, error));
         return (CallSiteCell)cells.get(cell);
      }

      /**
       * A cell holds either a value or an error; a stored error is thrown on every access.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            // arguments are the lookup, the name and the expected MethodType, in that order.
            Object made = bootstrap.invokeWithArguments(arguments);
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            // Errors, including the ClassCastException, WrongMethodTypeException and
            // RuntimeExceptions from c, are handled here: Errors pass through unchanged, and every
            // other throwable is wrapped in BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Reuses a LinkageError cause directly. Otherwise it maps the reflective exception to the
       * matching error type, falling back to IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            // The checks run in sequence and each match replaces the previous choice; the three
            // exception types are distinct, so at most one applies.
            if(thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            // The cause is the reflective exception's own cause when it has one, otherwise the
            // reflective exception itself.
            error.initCause(thrown.getCause() == null?thrown:thrown.getCause());
            return error;
         }
      }

      /**
       * Same unchecked rethrow as the outer rethrow, used by the label methods for failures from
       * invokeExact.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
