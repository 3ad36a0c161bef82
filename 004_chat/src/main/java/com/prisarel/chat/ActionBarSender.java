/*
 * Sends chat text to a player's action bar, and checks at construction that the Player and
 * Player.Spigot methods it depends on exist. The method names for that check come from a table of
 * Base64 ciphertexts that the static initializer fills. Each name is reached through a lazily
 * linked call site whose target decrypts one entry with a key taken from its long argument and
 * caches the plain text. The call sites, the bootstrap handle and any linkage error are stored
 * once per slot in CallSiteCache, so later calls reuse them.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

public class ActionBarSender implements PlayerMessenger {
    private static int zeroIndex;
    private static long keyA;
    private static int offsetB;
    private static int paramCount;
    /**
     * Base64 ciphertexts indexed by the int argument of a(); filled by loadEncryptedStrings from
     * the static initializer.
     */
    private static String[] encryptedStrings;
    private static long keyB;
    /**
     * Holds plain text per index, same length as encryptedStrings; a null entry means that index
     * has not been decrypted yet.
     */
    private static String[] decryptedCache;
    private static int offsetA;
    private static int cacheSize;
    private static int arrayIndex;
    private static int noParams;
    private static int componentLength;
    private static int encryptedSize;
    private static long keySeed;
    private static long keyD;
    private static long keyC;

    // Verifies through reflection that the required Player and Player.Spigot methods exist.
    public ActionBarSender() throws NoSuchMethodException {
        // The name comes from entry offsetA (0) with key keyC ^ keyB; a zero-length Class array
        // asks for a method with no parameters.
        Objects.requireNonNull(Player.class.getMethod(playerMethodName(offsetA, keyC ^ keyB), new Class[noParams]));
        Class<?>[] parameterTypes = new Class[paramCount];
        parameterTypes[zeroIndex] = ChatMessageType.class;
        // Array.newInstance with length componentLength (0) is used only for its class, so the
        // second parameter type is BaseComponent[]; paramCount is 2, zeroIndex 0 and arrayIndex 1.
        parameterTypes[arrayIndex] = Array.newInstance(BaseComponent.class, componentLength).getClass();
        Objects.requireNonNull(Player.Spigot.class.getMethod(spigotMethodName(offsetB, keyD ^ keyA), parameterTypes));
    }

    /**
     * T is erased at runtime, so the cast does nothing and any Throwable, checked or not, leaves
     * here without being declared; callers write "throw rethrow(x)" only to satisfy the compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable info) throws T {
      throw (T) info;
   }

   // Bootstrap that links the call sites to the string decryptor "a".
   private static Object c(Lookup caller, String invokedName, MethodType invokedType) {
      try {
         // The found static handle has the decryptor's (int, long) to String type; asType adapts
         // it to the type the caller asked for, and a MutableCallSite wraps it.
         return new MutableCallSite(
            caller.findStatic(
                    ActionBarSender.class, new String(new byte[]{0x0061}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.decodeDescriptor("\u04ef\u0511\u0513\u04f3\u0517\u0536\u052e\u0544\u0530\u04ff\u053d\u0533\u0541\u053b\u0504\u0529\u054b\u054a\u0542\u0548\u0542\u0517", (byte) 11, 69), ActionBarSender.class.getClassLoader())
            )
            .asType(invokedType)
         );
      } catch (Exception ex) {
         // The error message includes the requested name and type, and the original exception is
         // kept as the cause.
         throw new RuntimeException(
            LinkErrorDecoder.decode("\u00f8\u0105\u0104\u00c7\u0107\u0103\u00fe\u0107\u0112\u0101\u00ce\u0103\u0109\u0103\u0117\u00d3\u0469\u0462\u045b\u046f\u044c\u0465\u045d\u0452\u0467\u045f\u00e9", (byte) 11, 65)
               + invokedName
               + SeparatorDecoder.decode("\u00cf", (byte) 11, 66)
               + invokedType.toString(),
            ex
         );
      }
   }

    // Decrypts the string at the given index once and caches it.
    private static String a(int key, long ctx) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key material is ctx XORed with two constants, so the same ctx always gives the same
        // key.
        long dx = ctx ^ 0x63L ^ 0x18a8a254f1d25dc0L;
        // Decryption happens only on the first request for an index; later calls return the cached
        // string.
        if (decryptedCache[key] == null) {
            Cipher sx;
            SecretKeyFactory mx;
            try {
                sx = Cipher.getInstance(new String(new byte[]{(byte) (53 + 15), (byte) (34 + 35),
                        (byte) (62 + 21), (byte) (9 + 38), 67, (byte) (23 + 43), (byte) (45 + 22), (byte) (10 + 37),
                        (byte) (15 + 65), (byte) (8 + 67), (byte) (27 + 40), (byte) (64 + 19), (byte) (2 + 51),
                        (byte) (68 + 12), (byte) (47 + 50), (byte) (53 + 47), (byte) (50 + 50), 105, (byte) (13 + 97),
                        (byte) (39 + 64)}, StandardCharsets.UTF_8));
                mx = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (66 + 2), 69, (byte) (40 + 43)}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(CipherErrorDecoder.decode("\u01a8\u01b5\u01b4\u0177\u01b7\u01b3\u01ae\u01b7\u01c2\u01b1\u017e\u01b3\u01b9\u01b3\u01c7\u0183\u0519\u0512\u050b\u051f\u04fc\u0515\u050d\u0502\u0517\u050f", (byte) 99, 65));
            }

            // The 64-bit value is split big-endian: byte 0 is the top 8 bits, and each byte i is
            // shifted left by i*8 and then down by 56.
            byte[] bs = new byte[8];
            bs[0] = (byte)(dx >>> 56);

            for (int i = 1; i < 8; i++) {
                bs[i] = (byte)(dx << i * 8 >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            sx.init(2, mx.generateSecret(new DESKeySpec(bs)), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, decrypted, then read as UTF-8.
            decryptedCache[key] = new String(sx.doFinal(Base64.getDecoder().decode(encryptedStrings[key])), StandardCharsets.UTF_8);
        }

        return decryptedCache[key];
    }

    @Override
    public void send(Player player, String message) {
        // fromLegacyText turns the message's legacy formatting codes into components, which are
        // then sent with the ACTION_BAR message type.
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
    }

      /**
       * Builds a cipher the same way a() does and fills encryptedStrings; it must run after the
       * array is allocated in the static initializer.
       */
      private static void loadEncryptedStrings() {
   try {
      keySeed = 3469423765632851030L;
      // Gives the fixed key for this setup cipher in the same way a() derives its key from ctx.
      long key = keySeed ^ 0x18a8a254f1d25dc0L;
      Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (55 + 13), (byte) (22 + 47),
              (byte) (71 + 12), (byte) (17 + 30), (byte) (30 + 37), (byte) (59 + 7), (byte) (42 + 25),
              (byte) (6 + 41), (byte) (69 + 11), (byte) (58 + 17), (byte) (58 + 9), (byte) (58 + 25),
              (byte) (3 + 50), (byte) (44 + 36), (byte) (11 + 86), 100, (byte) (93 + 7), (byte) (20 + 85), 110,
              (byte) (10 + 93)}, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (13 + 55), 69, 83}, StandardCharsets.UTF_8));
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte)(key >>> 56);

      for (int shift = 1; shift < 8; shift++) {
         keyBytes[shift] = (byte)(key << shift * 8 >>> 56);
      }

      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      int count = 1;
      int index = 0;

      // Runs the switch once for each index from 0 up to count, then stops.
      while (true) {
         if (index >= count) {
            break;
         }

         switch (index) {
            case 0:
               encryptedStrings[0] = KeyDecoder.decode("\u04c4\u04a3\u04c8\u04ce\u04ae\u04b9\u04ca\u04c7\u04d3\u04ec\u04b0\u04ba", (byte) 63, 68);
               encryptedStrings[1] = ValueDecoder.decode("\u0167\u0133\u0159\u0179\u0138\u0147\u014e\u0178\u0148\u015c\u017b\u016c\u014d\u0162\u0143\u0144\u015b\u0185\u0177\u0149\u017f\u0163\u0150\u0151", (byte) 63, 66);
               break;
            case 1:
               encryptedStrings[0] = EntryKeyDecoder.decode("\u04c2\u04e2\u04e0\u04c2\u04e5\u04f0\u04b0\u04de\u04d2\u04a6\u04b4\u04f1\u04c7\u04e4\u04cb\u04c7\u04ed\u04d0\u04e9\u04b7\u04ee\u04ee\u04c5\u04c6", (byte) 63, 68);
               encryptedStrings[1] = DescriptorDecoder.decodeEntry("\u0565\u0531\u0557\u0577\u0536\u0545\u054c\u0576\u0546\u055a\u057b\u057f\u056f\u056c\u0563\u0556\u0580\u053b\u0572\u0588\u0586\u0587\u054e\u054f", (byte) 63, 70);
               break;
            case 2:
               encryptedStrings[0] = PayloadDecoder.decode("\u0574\u053f\u0560\u052d\u0577\u056d\u0544\u056f\u0548\u056c\u0555\u053c\u057a\u054c\u0561\u0543\u0585\u0556\u0540\u0556\u055f\u0561\u054e\u054f", (byte) 63, 69);
            case 3:
            default:
               break;
            case 4:
               encryptedStrings[0] = BlockDecoder.decode(
                  "\u04bb\u04e2\u04c8\u04bd\u04bf\u04b8\u04bd\u04ab\u04c8\u04e9\u04d1\u04c6\u04f6\u04d5\u04f6\u04fa\u04ca\u04fb\u04b4\u04d7\u04fa\u04ca\u04fc\u04cd\u04eb\u04f6\u04dd\u04d6\u04c4\u04fb\u04c7\u04c3", (byte) 63, 67
               );
         }

         index++;
      }
   } catch (Throwable failure) {
      // Any failure, including checked crypto exceptions, passes through unwrapped and so fails
      // class initialization.
      throw rethrow(failure);
   }
}

   private static String playerMethodName(int typeHint, long scope) {
      // Slot 0 holds this site; on first use the site is built from the bootstrap handle with the
      // (int, long) to String type.
      CallSiteCache cached = (CallSiteCache)CallSiteCache.cells.get(0);
      if (cached == null) {
         try {
            cached = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
         } catch (LinkageError failure) {
            // A linkage failure is stored in the slot, so every later call throws the same error
            // rather than trying to link again.
            cached = CallSiteCache.keep(0, null, failure);
         }
      }

      try {
         // invokeExact needs the static types to match exactly: an int and a long in, cast to
         // String out.
         return (String)((CallSite)cached.get()).getTarget().invokeExact(typeHint, scope);
      } catch (Throwable failure) {
         throw CallSiteCache.pass(failure);
      }
   }

   /**
    * Slot 1 caches a handle to the bootstrap method c, which both call-site methods share.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteCache cached = (CallSiteCache)CallSiteCache.cells.get(1);
      if (cached == null) {
         try {
            cached = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ActionBarSender.class, "c", bootstrapType()), null);
         } catch (ReflectiveOperationException failure) {
            // Reflection exceptions are changed into the matching LinkageError before they are
            // stored.
            cached = CallSiteCache.keep(1, null, CallSiteCache.failure(failure));
         } catch (LinkageError failure) {
            cached = CallSiteCache.keep(1, null, failure);
         }
      }

      return (MethodHandle)cached.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] argc = new Class[]{Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, argc);
   }

   private static MethodType decryptType() {
      Class<?>[] argc = new Class[]{int.class, long.class};
      return MethodType.methodType(String.class, argc);
   }

   private static String spigotMethodName(int typeHint, long scope) {
      // Works like playerMethodName but uses slot 2 and its own site name.
      CallSiteCache cached = (CallSiteCache)CallSiteCache.cells.get(2);
      if (cached == null) {
         try {
            cached = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
         } catch (LinkageError failure) {
            cached = CallSiteCache.keep(2, null, failure);
         }
      }

      try {
         return (String)((CallSite)cached.get()).getTarget().invokeExact(typeHint, scope);
      } catch (Throwable failure) {
         throw CallSiteCache.pass(failure);
      }
   }

   static {
      // Integer.reverse moves bit 30 to bit 1, giving 2; reversing Integer.MIN_VALUE gives 1, and
      // shifted or reversed zeros stay 0.
      encryptedSize = Integer.reverse(1073741824);
      cacheSize = Integer.reverse(1073741824);
      offsetA = 0 >>> 103 | 0 << ~103 + 1;
      keyC = Long.reverse(7653898001147733004L);
      keyB = Long.reverse(-4179340454199820288L);
      offsetB = Integer.reverse(Integer.MIN_VALUE);
      // Both key pairs XOR the same two values, so the Player lookup and the Spigot lookup get the
      // same key.
      keyD = keyC;
      keyA = keyB;
      paramCount = Integer.reverse(1073741824);
      zeroIndex = 0 >>> 113 | 0 << -113;
      arrayIndex = Integer.reverse(Integer.MIN_VALUE);
      noParams = ~0 & (0 >>> 30 | 0 << -30);
      componentLength = Integer.reverse(0);
      // Both arrays must exist before loadEncryptedStrings runs, because it writes into
      // encryptedStrings.
      decryptedCache = new String[cacheSize];
      encryptedStrings = new String[encryptedSize];
      loadEncryptedStrings();
   }
   
   private static final class CallSiteCache {
      /**
       * Three slots: 0 and 2 for the call sites, 1 for the bootstrap handle.
       */
      static final AtomicReferenceArray cells = new AtomicReferenceArray(3);
      final Object value;
      final LinkageError error;

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteCache keep(int index, Object value, LinkageError error) {
         // compareAndSet stores only into an empty slot, so if threads race, the first stored
         // result wins and every caller reads it back.
         cells.compareAndSet(index, null, new CallSiteCache(value, error));
         return (CallSiteCache)cells.get(index);
      }

      /**
       * A cached linkage error is thrown again on each access instead of returning a value.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... args) {
         try {
            Object callSite = bootstrap.invokeWithArguments(args);
            if (!(callSite instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)callSite).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return callSite;
            }
         } catch (Error failure) {
            throw failure;
         } catch (Throwable failure) {
            throw new BootstrapMethodError(failure);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == Lookup.class) {
               return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error failure) {
            throw failure;
         } catch (Throwable failure) {
            throw new BootstrapMethodError(failure);
         }
      }

      static LinkageError failure(ReflectiveOperationException error) {
         if (error.getCause() instanceof LinkageError) {
            return (LinkageError)error.getCause();
         } else {
            // The checks run in order, so a later match replaces the default
            // IncompatibleClassChangeError.
            LinkageError failure = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
               failure = new IllegalAccessError(error.getMessage());
            }

            if (error instanceof NoSuchMethodException) {
               failure = new NoSuchMethodError(error.getMessage());
            }

            if (error instanceof NoSuchFieldException) {
               failure = new NoSuchFieldError(error.getMessage());
            }

            // The cause is the exception's own cause when one exists, otherwise the exception
            // itself.
            failure.initCause(error.getCause() == null ? error : error.getCause());
            return (LinkageError)failure;
         }
      }

      /**
       * Same erasure trick as rethrow, so it can rethrow what invokeExact throws without wrapping
       * it.
       */
      static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
         throw (T)error;
      }
   }
}
