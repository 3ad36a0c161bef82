/*
 * Wraps chat text in a builder whose edit operations are refused: editText accepts only empty text
 * and returns itself, while click and hover edits always throw UnsupportedOperationException. Each
 * exception message comes from a string site that, on first use, links a MutableCallSite through
 * the bootstrap c to a(int, long). a decrypts the Base64 entry at that index from encryptedStrings
 * with a DES key derived from the long argument and caches the result in decryptedStrings. The
 * static initializer sizes both arrays and then runs initStrings to fill encryptedStrings, so a
 * only works after class initialization completes.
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

import net.md_5.bungee.api.chat.BaseComponent;

class ReadOnlyChatComponent extends ChatBuilderImpl {
   private static long initKey;

   private static int textIndex;

   private static long textKey;
   /**
    * Holds each message after its first decryption; a slot stays null until a decrypts it.
    */
   private static String[] decryptedStrings;
   private static int hoverIndex;
   private static long clickKey;
   private static long hoverKeyB;
   /**
    * Shifting zero either way leaves zero, so clickIndex is 0.
    */
   private static int clickIndex = (0 >>> 203 | 0 << -203) & ~0;
   private static int encryptedCount;
   private static int decryptedCount;
   /**
    * The shift of 179 acts as 19, giving 0x1FFF, and ~179 + 1 is -179, which acts as 13, giving
    * 0xFFFFE000; their OR is -1, so clickIndex & clickMask stays 0.
    */
   private static int clickMask = (-1 >>> 179 | -1 << ~179 + 1) & ~0;
   private static long hoverKeyA;
   private static String[] encryptedStrings;

   static {
      clickKey = Long.reverse(-2034046338621670154L);
      // Reversing the lone top bit moves it to bit 0, so hoverIndex is 1.
      hoverIndex = Integer.reverse(Integer.MIN_VALUE);
      hoverKeyA = Long.reverse(127681482516167926L);
      hoverKeyB = Long.reverse(-2161727821137838080L);
      // Shifts of 160 and -160 both reduce to 0 modulo 32, so this is 2 | 2, giving textIndex 2.
      textIndex = (2 >>> 160 | 2 << ~160 + 1) & ~0;
      textKey = Long.reverse(-2034046338621670154L);
      // Reversing 0xC0000000 gives 3, so both arrays get three slots, covering the indices 0, 1
      // and 2 used by the three edit methods.
      decryptedCount = Integer.reverse(-1073741824);
      encryptedCount = Integer.reverse(-1073741824);
      decryptedStrings = new String[decryptedCount];
      encryptedStrings = new String[encryptedCount];
      // Must follow the array allocation, since initStrings writes into encryptedStrings.
      initStrings();
   }

   ReadOnlyChatComponent(String text) {
      super(text);
   }

   @Override
   public ChatBuilderImpl clone() {
      // Returns the superclass copy rather than calling super.clone.
      return super.copy();
   }

   @Override
   public ChatBuilderImpl editText(String text) {
      // Empty text passes and leaves this unchanged; any other text throws with the message in
      // slot 2.
      if(!text.isEmpty()) {
         throw new UnsupportedOperationException(textSite(textIndex, textKey));
      }
      return this;
   }

   // Bootstrap for the dynamic string sites; links them to a(int, long)
   private static Object c(Lookup lookup, String name, MethodType type) {
      try {
         // The target is looked up with a descriptor string decoded at run time, then asType
         // adapts it to the type the site asked for, which callSiteType makes (int, long)
         // returning String.
         return new MutableCallSite(lookup.findStatic(ReadOnlyChatComponent.class, new String(new byte[]{(byte)97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ExceptionMessages2.decode("\u040d\u042f\u0431\u0411\u0435\u0454\u044c\u0462\u044e\u041d\u045b\u0451\u045f\u0459\u0422\u0447\u0469\u0468\u0460\u0466\u0460\u0435", (byte) 16, 68), ReadOnlyChatComponent.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         // Any lookup or adaptation failure is rethrown unchecked, with the requested name and
         // type appended to the message.
         throw new RuntimeException(DescriptorDecoder.decode("\u0102\u010f\u010e\u00d1\u0111\u010d\u0108\u0111\u011c\u010b\u00d8\u010d\u0113\u010d\u0121\u00dd\u0475\u046e\u0464\u0458\u046a\u047b\u046d\u0475\u0479\u0471\u00f3", (byte) 16, 65) + name + SeparatorStrings.decode("\u041f", (byte) 16, 67) + type.toString(), e);
      }
   }

   @Override
   public ChatBuilderImpl editClickEvent(net.md_5.bungee.api.chat.ClickEvent.Action action, String value) {
      // The index works out to 0, so the message comes from slot 0.
      throw new UnsupportedOperationException(clickEventSite(clickIndex & clickMask, clickKey));
   }

   @Override
   public ChatBuilderImpl editHoverEvent(net.md_5.bungee.api.chat.HoverEvent.Action action, BaseComponent[] components) {
      // Slot 1 is used, and the key passed on is the XOR of the two hover halves.
      throw new UnsupportedOperationException(hoverEventSite(hoverIndex, hoverKeyA ^ hoverKeyB));
   }

   // Decrypts the string at the given index once and caches it; looked up by name in c()
   private static String a(int index, long key) throws BadPaddingException, InvalidKeyException, IllegalBlockSizeException, InvalidAlgorithmParameterException, InvalidKeySpecException {
      // Both XORs fold fixed bits into the caller's key before it becomes the cipher key;
      // initStrings applies the same 64-bit mask to its own key.
      key ^= 71L;
      key ^= 0x58d0805739092568L;
      // Decryption runs only while the slot is null; later calls return the cached string.
      if(decryptedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{(byte) (34 + 34), 69, (byte) (20 + 63),
                    (byte) (15 + 32), (byte) (52 + 15), (byte) (30 + 36), (byte) (34 + 33), (byte) (17 + 30), 80,
                    (byte) (15 + 60), (byte) (23 + 44), (byte) (23 + 60), (byte) (46 + 7), (byte) (51 + 29),
                    (byte) (14 + 83), (byte) (41 + 59), (byte) (42 + 58), (byte) (79 + 26), (byte) (52 + 58),
                    (byte) (43 + 60)}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (25 + 44), 83}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(StringDecoderEHelper.decode("\u04d5\u04e2\u04e1\u04a4\u04e4\u04e0\u04db\u04e4\u04ef\u04de\u04ab\u04e0\u04e6\u04e0\u04f4\u04b0\u0848\u0841\u0837\u082b\u083d\u084e\u0840\u0848\u084c\u0844", (byte) 63, 68));
         }

         byte[] keyBytes = new byte[8];
         // The key is split big-endian: byte 0 is the top 8 bits, and for i = 3 the shift left by
         // 24 followed by the unsigned shift right by 56 leaves bits 39 to 32.
         keyBytes[0] = (byte)((int)(key >>> 56));
         int i = 1;

         while(true) {
            if(i >= 8) {
               // Mode 2 is Cipher.DECRYPT_MODE; the cipher is set up only after all eight key
               // bytes are filled, which is why the init sits in the i >= 8 branch.
               cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
               // A wrong key or corrupt text makes doFinal throw, for example BadPaddingException,
               // and nothing is cached, so the next call tries again.
               decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
               break;
            }

            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
            ++i;
         }
      }

      return decryptedStrings[index];
   }

   private static void initStrings() {
      try {
         initKey = 8016024172045640576L;
         long key = initKey;
         key ^= 0x58d0805739092568L;
         Cipher decryptor = Cipher.getInstance(new String(new byte[]{(byte) (62 + 6), (byte) (13 + 56),
                 (byte) (20 + 63), 47, (byte) (51 + 16), (byte) (17 + 49), (byte) (33 + 34), (byte) (19 + 28),
                 (byte) (19 + 61), (byte) (57 + 18), (byte) (9 + 58), (byte) (36 + 47), (byte) (18 + 35),
                 (byte) (8 + 72), (byte) (60 + 37), (byte) (79 + 21), (byte) (68 + 32), (byte) (22 + 83),
                 (byte) (98 + 12), 103}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (10 + 73)}, StandardCharsets.UTF_8));

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         decryptor.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // With count at 1 the loop runs step 0, which fills all three slots.
         int count = 1;
         for (int step = 0; step < count; step++) {
            switch(step) {
               case 0:
                  encryptedStrings[0] = MessageFormatterHelper.decode("\u01b5\u0186\u01a1\u01ca\u0183\u01ac\u01be\u01c6\u01af\u01ac\u01a4\u01c1\u019f\u01c5\u01a8\u019e\u01b2\u01c7\u01b2\u01ac\u01ad\u01d9\u01a8\u01cd\u019e\u0191\u01aa\u01b5\u01c2\u01d5\u01a3\u01c6", (byte) 103, 66);
                  encryptedStrings[1] = ChannelStrings.decode("\u058b\u055c\u0577\u05a0\u0559\u0582\u0594\u059c\u0585\u0582\u057a\u0597\u0575\u059b\u057e\u0574\u0588\u059d\u0588\u0582\u0583\u05af\u057e\u05a3\u0574\u0567\u0580\u058b\u0598\u05ab\u0579\u059c", (byte) 103, 70);
                  encryptedStrings[2] = ItemStrings.decode("\u058b\u055c\u0577\u05a0\u0559\u0582\u0594\u059c\u0585\u0582\u057a\u0597\u0575\u059b\u057e\u0574\u0588\u059d\u0588\u0582\u0583\u05af\u057e\u05a3\u0574\u0567\u0580\u058b\u0598\u05ab\u0579\u059c", (byte) 103, 69);
                  break;
               case 1:
                  encryptedStrings[0] = StringDecoder16Helper.decode("\u058b\u055c\u0577\u05a0\u0559\u0582\u0594\u059c\u0585\u0582\u057a\u0597\u0575\u059b\u057e\u0574\u0588\u059d\u0588\u0582\u0583\u056c\u05ad\u05b2\u0581\u05b5\u058e\u0592\u05a3\u058e\u05b2\u05bc", (byte) 103, 70);
                  encryptedStrings[1] = Base64Util.decode("\u01b5\u0186\u01a1\u01ca\u0183\u01ac\u01be\u01c6\u01af\u01ac\u01a4\u01c1\u019f\u01c5\u01a8\u019e\u01b2\u01c7\u01b2\u01ac\u01ad\u0198\u01c7\u01b4\u01da\u01ad\u01b0\u01aa\u01d6\u01d4\u01b4\u01bf\u01c3\u01d8\u01d5\u01b2\u01d2\u01e8\u01a6\u01e9\u01e8\u01cc\u01e6\u01b5", (byte) 103, 65);
                  encryptedStrings[2] = DescriptorDecoder2.decode("\u01b5\u0186\u01a1\u01ca\u0183\u01ac\u01be\u01c6\u01af\u01ac\u01a4\u01c1\u019f\u01c5\u01a8\u019e\u01b2\u01c7\u01b2\u01ac\u01ad\u0194\u01db\u019d\u01ae\u01ce\u01e0\u01cf\u01d4\u01d0\u01df\u01d8\u01d4\u01d8\u01b1\u01d5\u01dd\u01db\u01e4\u01a7\u01c3\u01ac\u01cc\u01b5", (byte) 103, 66);
                  break;
               case 2:
                  encryptedStrings[0] = StringDecoderHelper.decode("\u018f\u01be\u01b8\u01c4\u01b9\u019b\u0188\u018c\u01a7\u01ac\u01bc\u01c4\u019c\u01be\u01cb\u01b3\u01ac\u01d2\u0196\u018f\u01a4\u01c9\u01a0\u01a1", (byte) 103, 65);
                  break;
               case 4:
                  encryptedStrings[0] = PermissionStrings.decode("\u0563\u0560\u055f\u0538\u0535\u0533\u0534\u0529\u0544\u0541\u0542\u0562\u054c\u0570\u052d\u0571\u0572\u056c\u056b\u056e\u0578\u0540\u053d\u053e", (byte) 103, 67);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         // Any failure, checked or not, leaves unchanged, so class initialization aborts.
         throw rethrow(thrown);
      }
   }

   /**
    * T is inferred as RuntimeException at the call, so checked throwables escape without a throws
    * clause; the method never returns, and its return type only lets callers write throw
    * rethrow(...).
    */
   private static <T extends java.lang.Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static String clickEventSite(int index, long key) {
      // Cell 0 belongs to this site; the first call links it, and a LinkageError met then is
      // cached so every later call rethrows it instead of relinking.
      CallSiteCache linked = CallSiteCache.cells.get(0);
      if(linked == null) {
         try {
            linked = CallSiteCache.keep(0, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", callSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact call type (int, long) returning String, which is why the
         // result is cast to String here and not later.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         // Throwables from the target, including checked crypto exceptions from a, pass through
         // unchanged.
         throw CallSiteCache.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 1 holds the handle to c, shared by all three string sites.
      CallSiteCache linked = CallSiteCache.cells.get(1);
      if(linked == null) {
         try {
            linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ReadOnlyChatComponent.class, "c", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective lookup failures are turned into LinkageError so they fit the same cache
            // cell.
            linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class<?>[]{Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType callSiteType() {
      Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   private static String hoverEventSite(int index, long key) {
      // Same as clickEventSite but keeps its site in cell 2.
      CallSiteCache linked = CallSiteCache.cells.get(2);
      if(linked == null) {
         try {
            linked = CallSiteCache.keep(2, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", callSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String textSite(int index, long key) {
      // Same as clickEventSite but keeps its site in cell 3.
      CallSiteCache linked = CallSiteCache.cells.get(3);
      if(linked == null) {
         try {
            linked = CallSiteCache.keep(3, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", callSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static final class CallSiteCache {
      /**
       * Cells: 0 click site, 1 bootstrap handle, 2 hover site, 3 text site; a null cell means not
       * yet linked.
       */
      static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(4);
      final Object value;
      final LinkageError error;

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteCache keep(int cell, Object value, LinkageError error) {
         // compareAndSet from null lets only the first entry stick when threads race, and reading
         // the cell back hands that winner to every caller, even one whose own entry lost.
         cells.compareAndSet(cell, null, new CallSiteCache(value, error));
         return cells.get(cell);
      }

      Object get() {
         if(this.error != null) {
            // A cached linking error is thrown again on every access.
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object link(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            // arguments holds the lookup, name and type, so arguments[2] is the type the site must
            // have; a bootstrap result that is not a CallSite or has another target type is
            // rejected.
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            // Errors keep their own type; any other throwable is wrapped in BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == Lookup.class) {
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
         // A LinkageError cause is reused as is; otherwise the exception kind picks the error, for
         // example NoSuchMethodException becomes NoSuchMethodError, and any kind not listed falls
         // back to IncompatibleClassChangeError.
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            // The cause is the exception's own cause when it has one, else the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Uses the same inference trick as rethrow to throw any throwable unchecked.
       */
      static <T extends java.lang.Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
