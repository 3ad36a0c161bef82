/*
 * Registers and unregisters plugin messaging channels on the proxy for a ChannelMessenger, and
 * registers a listener through the plugin when deliver is given one. Its error messages come from
 * an encrypted string table. The static initializer sizes the tables and fills the Base64
 * ciphertext slots. Each of decryptSite0–2 links a call site of type (int,long)String on first use
 * through the bootstrap method c, then invokes it with an index and a seed. Linked sites and link
 * failures are memoized per slot in CallSiteCache. Method a decrypts the entry at an index and
 * keeps the plaintext in decryptedStrings6, so later lookups of that index reuse it.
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

public class ChannelRegistrar3 extends AbstractChatHandler<ChannelMessenger> {
   private static long keySeedHigh;
   private static long keySeedLow;
   private static int maskValue;
   private static long keyMaskHigh;
   /**
    * Set to 0 in the static block, so deliver passes a zero-length MessageTemplate array.
    */
   private static int emptyArrayLength;
   /**
    * errorIndexA is Integer.reverse(MIN_VALUE) = 1 and errorIndexB is Integer.reverse(0) = 0; they
    * pick the table entries for deliver's two messages.
    */
   private static int errorIndexA;
   private static int cacheLength;
   private static int errorIndexB;
   private static int encryptedLength;
   private static long cipherKey;
   private static int offsetValue;
   private static long cipherKeyMask;
   /**
    * encryptedStrings5 holds the Base64 ciphertext per index, and decryptedStrings6 holds the
    * plaintext for the same index once a has run for it (null until then).
    */
   private static String[] encryptedStrings5;
   private static String[] decryptedStrings6;

   @Override
   public void deliver(Object location, Object data) {
      // Null data is allowed and skips listener registration; any other value must be a
      // BungeeEventListener, and the message ends with the rejected object's class name.
      if (data != null && !(data instanceof BungeeEventListener)) {
         throw new IllegalArgumentException(decryptSite1(errorIndexB, cipherKeyMask ^ keySeedLow) + data.getClass().getCanonicalName());
      } else if (!(location instanceof String)) {
         throw new IllegalArgumentException(decryptSite2(errorIndexA, keyMaskHigh));
      } else {
         // The channel is registered with the proxy before any listener is registered through the
         // plugin.
         this.plugin.getPlugin().getProxy().registerChannel((String)location);
         if (data != null) {
            // The empty varargs array has length emptyArrayLength, which is 0.
            this.plugin.register((MessageTemplate)data, new MessageTemplate[emptyArrayLength]);
         }

      }
   }

   @Override
   public void onConnect(Object location) {
      // A non-String location fails with the message at index offsetValue & maskValue = 2 & -1 =
      // 2.
      if (!(location instanceof String)) {
         throw new IllegalArgumentException(decryptSite0(offsetValue & maskValue, keySeedHigh));
      } else {
         this.plugin.getPlugin().getProxy().unregisterChannel((String)location);
      }
   }

   @Override
   public void onDisconnect(Object code) {
      // Reuses deliver with null data, so only the String check on code and the channel
      // registration run, and no listener is added.
      this.deliver(code, null);
   }

   public ChannelRegistrar3(ChannelMessenger messenger) {
      super(messenger);
   }

   /**
    * Fills encryptedStrings5 by passing each literal, with a byte and an int argument, to a helper
    * decoder. Any failure is rethrown unchanged and surfaces from class initialization.
    */
   private static void initStrings() {
      try {
         cipherKey = -3303304755767604126L;
         long keyBits = cipherKey ^ 0x232c976fe5186269L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8)); //DES/CBC/PKCS5Padding
         SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8)); //DES
         byte[] key = new byte[8];
         // Splits keyBits into 8 bytes, most significant first: for i = 1 the shift left by 8 and
         // then right by 56 isolates bits 55..48.
         key[0] = (byte)((int)(keyBits >>> 56));

         for(int i = 1; i < 8; ++i) {
            key[i] = (byte)((int)(keyBits << i * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
         cipher.init(2, factory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
         int rounds = 1;

         // rounds is 1, so only round 0 runs, and its case fills slots 0, 1 and 2.
         for(int round = 0; round < rounds; ++round) {
            switch (round) {
               case 0:
                  encryptedStrings5[0] = TextDecoderHelper3.decode("\u0525\u055a\u0532\u0563\u0541\u0558\u055c\u0566\u052c\u0527\u0541\u0563\u055f\u0548\u054a\u056f\u0543\u0544\u057a\u056c\u0546\u0573\u0547\u0553\u0580\u056a\u057e\u057a\u054b\u054e\u0565\u0573", (byte) 50, 70);
                  encryptedStrings5[1] = LiteralDecoder.decodeEntry("\u0559\u0523\u053b\u0564\u0542\u0564\u056b\u0561\u056d\u0569\u0548\u0571\u0570\u053e\u0532\u0550\u0578\u052e\u0547\u0533\u0544\u0572\u054f\u056c\u0579\u056e\u053a\u054e\u053e\u0581\u057e\u0566\u053e\u055b\u0589\u0544\u0582\u056a\u0566\u058f\u0588\u054d\u058b\u0556", (byte) 50, 69);
                  encryptedStrings5[2] = CharDecoder.decode("\u0559\u0523\u053b\u0564\u0542\u0564\u056b\u0561\u056d\u0569\u0548\u0571\u0570\u053e\u0532\u0550\u0578\u052e\u0547\u0533\u0544\u0572\u054f\u056c\u0579\u056e\u053a\u054e\u053e\u0581\u057e\u0566\u053e\u055b\u0589\u0544\u0582\u056a\u0566\u058f\u0588\u054d\u058b\u0556", (byte) 50, 70);
                  break;
               case 1:
                  encryptedStrings5[0] = LiteralDecoder.decodeBackupEntry("\u0482\u04b7\u048f\u04c0\u049e\u04b5\u04b9\u04c3\u0489\u0484\u049e\u04c0\u04bc\u04a5\u04a7\u04cc\u04a0\u04a1\u04d7\u04c9\u04a3\u04d3\u04c5\u04b8\u04d1\u04b4\u04b0\u04ab\u04df\u04cc\u04a1\u04de", (byte) 50, 67);
                  encryptedStrings5[1] = CodePointDecoder.decode("\u04b6\u0480\u0498\u04c1\u049f\u04c1\u04c8\u04be\u04ca\u04c6\u04a5\u04ce\u04cd\u049b\u048f\u04ad\u04d5\u048b\u04a4\u0490\u04a1\u04cf\u04ac\u04c9\u04d6\u04cb\u0497\u04ab\u049b\u04de\u04db\u04c3\u04c5\u04e2\u04b3\u04c3\u04bb\u04ca\u04be\u04ea\u04d8\u04ad\u04a9\u04b3", (byte) 50, 67);
                  encryptedStrings5[2] = SequenceDecoder.decode("\u04b6\u0480\u0498\u04c1\u049f\u04c1\u04c8\u04be\u04ca\u04c6\u04a5\u04ce\u04cd\u049b\u048f\u04ad\u04d5\u048b\u04a4\u0490\u04a1\u04cf\u04ac\u04c9\u04d6\u04cb\u0497\u04ab\u049b\u04de\u04db\u04c3\u04d5\u04d2\u0498\u04c6\u04de\u04db\u04d6\u04e9\u04e8\u04b5\u04d8\u04b3", (byte) 50, 67);
                  break;
               case 2:
                  encryptedStrings5[0] = StringDecoder4Helper.decodeEntry("\u053a\u053f\u0531\u0522\u0535\u054c\u0546\u0568\u0541\u056d\u055d\u052a\u0530\u054e\u0556\u0570\u0555\u0576\u056d\u0542\u0558\u057a\u0541\u0542", (byte) 50, 69);
                  break;
               case 4:
                  encryptedStrings5[0] = MaskStringDecoder.decodeEntry("\u0562\u0530\u0529\u0546\u0546\u0569\u0543\u054e\u052a\u0568\u0570\u0550\u0544\u055e\u0547\u054c\u052e\u054a\u0534\u0577\u0573\u0566\u053c\u056a\u056f\u054a\u055f\u056d\u055d\u0560\u054d\u0572", (byte) 50, 69);
                  break;
               default:
                  break;
            }
         }

      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   static {
      // Long.reverse flips the bit order of each constant; the results are the seeds later XORed
      // into the key in a.
      keySeedHigh = Long.reverse(301945554470048843L);
      keySeedLow = Long.reverse(4755801206503243776L);
      keyMaskHigh = Long.reverse(301945554470048843L);
      errorIndexA = Integer.reverse(Integer.MIN_VALUE);
      errorIndexB = Integer.reverse(0);
      cipherKeyMask = Long.reverse(5057746760973292619L);
      emptyArrayLength = (0 >>> 21 | 0 << ~21 + 1) & ~0;
      // 4 >>> 225 shifts by 225 mod 32 = 1, giving 2, while 4 << -225 shifts by 31 and the bit
      // drops out, so offsetValue is 2.
      offsetValue = (4 >>> 225 | 4 << ~225 + 1) & ~0;
      maskValue = Integer.reverse(-1);
      // 12 >>> 130 shifts by 2, giving 3, while 12 << -130 shifts by 30 and overflows to 0, so
      // cacheLength is 3; encryptedLength is Integer.reverse(0xC0000000) = 3 as well.
      cacheLength = 12 >>> 130 | 12 << ~130 + 1;
      encryptedLength = Integer.reverse(-1073741824);
      // Both tables must exist before initStrings runs, because initStrings writes into
      // encryptedStrings5.
      decryptedStrings6 = new String[cacheLength];
      encryptedStrings5 = new String[encryptedLength];
      initStrings();
   }

   // Bootstrap that binds call sites to the static string decryption method
   private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         // Looks up a static method of this class by name and descriptor, adapts it with asType to
         // the requested type, and wraps it in a MutableCallSite.
         return new MutableCallSite(lookup.findStatic(ChannelRegistrar3.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder4Helper.decodeDescriptor("\u04bb\u04dd\u04df\u04bf\u04e3\u0502\u04fa\u0510\u04fc\u04cb\u0509\u04ff\u050d\u0507\u04d0\u04f5\u0517\u0516\u050e\u0514\u050e\u04e3", (byte) 74, 67), ChannelRegistrar3.class.getClassLoader())).asType(type));
      } catch (Exception exception) {
         // A failed lookup becomes a RuntimeException naming the requested name and type, with the
         // original exception as cause.
         throw new RuntimeException(MaskStringDecoder.decodeMessage("\u04f6\u0503\u0502\u04c5\u0505\u0501\u04fc\u0505\u0510\u04ff\u04cc\u0501\u0507\u0501\u0515\u04d1\u0861\u0858\u0860\u0841\u0864\u083b\u0865\u0872\u0867\u085f\u0874\u086d\u0877\u0859\u04eb", (byte) 74, 68) + name + StringDecoder13Helper.decode("\u04cd", (byte) 74, 68) + type.toString(), exception);
      }
   }

   // Decrypts the string at the given index once and caches it
   private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The seed is XORed with 0x42 and with the same constant initStrings uses, so each caller's
      // seed yields its own 8-byte DES key.
      long keyBits = seed ^ 0x42L ^ 0x232c976fe5186269L;
      // Only a null slot triggers decryption. An index outside 0–2 throws
      // ArrayIndexOutOfBoundsException from this check.
      if (decryptedStrings6[index] == null) {
         Cipher cipher;

         SecretKeyFactory factory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8)); //DES/CBC/PKCS5Padding
            factory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8)); //DES
         } catch (Exception exception) {
            // Failing to obtain the cipher or key factory is reported as an unchecked
            // RuntimeException.
            throw new RuntimeException(StringDecoderH.decode("\u00f8\u0105\u0104\u00c7\u0107\u0103\u00fe\u0107\u0112\u0101\u00ce\u0103\u0109\u0103\u0117\u00d3\u0463\u045a\u0462\u0443\u0466\u043d\u0467\u0474\u0469\u0461\u0476\u046f\u0479\u045b", (byte) 11, 66));
         }

         byte[] key = new byte[8];
         key[0] = (byte)((int)(keyBits >>> 56));

         for(int i = 1; i < 8; ++i) {
            key[i] = (byte)((int)(keyBits << i * 8 >>> 56));
         }

         cipher.init(2, factory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
         // Base64-decodes the stored entry, decrypts it and caches the UTF-8 text. A key that
         // doesn't match usually ends in BadPaddingException, which propagates as declared.
         decryptedStrings6[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings5[index])), StandardCharsets.UTF_8);
      }

      return decryptedStrings6[index];
   }

   /**
    * Throws thrown as it is, while the compiler treats it as unchecked, so checked exceptions pass
    * without wrapping; the return type only lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Four write-once cells, one per linkage slot: 0, 2 and 3 for the decryptSite methods and 1 for
    * the bootstrap handle. Each cell holds either the linked value or the LinkageError that
    * linking raised.
    */
   private static final class CallSiteCache {
      static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(4);
      final Object value;
      final LinkageError error;

      CallSiteCache(Object v, LinkageError err) { value = v; error = err; }

      static CallSiteCache keep(int slot, Object v, LinkageError err) {
         // compareAndSet keeps only the first entry stored, so racing threads all read back the
         // same winning cell.
         cells.compareAndSet(slot, null, new CallSiteCache(v, err));
         return cells.get(slot);
      }

      /**
       * A stored error is rethrown on every call, so a failed link fails each later use the same
       * way.
       */
      Object get() { if (error != null) throw error; return value; }

      static Object site(MethodHandle bootstrap, Object... args) {
         try {
            Object made = bootstrap.invokeWithArguments(args);
            if (!(made instanceof CallSite)) throw new ClassCastException();
            // args[2] is the requested MethodType, and a site whose target type differs from it is
            // rejected.
            if (!((CallSite) made).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
            return made;
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      static LinkageError failure(ReflectiveOperationException e) {
         // A LinkageError cause is returned as it is. Otherwise later checks override the default
         // IncompatibleClassChangeError; for example, NoSuchMethodException becomes
         // NoSuchMethodError.
         if (e.getCause() instanceof LinkageError) {
            return (LinkageError) e.getCause();
         }
         LinkageError err = new IncompatibleClassChangeError(e.getMessage());
         if (e instanceof IllegalAccessException) err = new IllegalAccessError(e.getMessage());
         if (e instanceof NoSuchMethodException) err = new NoSuchMethodError(e.getMessage());
         if (e instanceof NoSuchFieldException) err = new NoSuchFieldError(e.getMessage());
         err.initCause(e.getCause() == null ? e : e.getCause());
         return err;
      }

      static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
   }

   /**
    * Links slot 0 on first use, then calls its target. invokeExact requires the static types at
    * this call, (int, long) returning String, to match decryptType exactly.
    */
   private static String decryptSite0(int index, long seed) {
      CallSiteCache cached = CallSiteCache.cells.get(0);
      if (cached == null) {
         try {
            cached = CallSiteCache.keep(0, CallSiteCache.site(ChannelRegistrar3.bootstrapHandle(), MethodHandles.lookup(), "\u3e80", ChannelRegistrar3.decryptType()), null);
         } catch (LinkageError error) {
            cached = CallSiteCache.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Resolves method c once and memoizes the handle in slot 1. A ReflectiveOperationException is
    * converted by failure so that it can be stored as a LinkageError.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteCache cached = CallSiteCache.cells.get(1);
      if (cached == null) {
         try {
            cached = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChannelRegistrar3.class, "c", ChannelRegistrar3.bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            cached = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            cached = CallSiteCache.keep(1, null, error);
         }
      }

      return (MethodHandle)cached.get();
   }

   /**
    * Matches c's signature, (Lookup, String, MethodType) returning Object, as findStatic requires.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class<?>[3];
      parameters[0] = MethodHandles.Lookup.class;
      parameters[1] = String.class;
      parameters[2] = MethodType.class;
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * (int, long) returning String: the type of a and of every invokeExact call in the decryptSite
    * methods.
    */
   private static MethodType decryptType() {
      Class<?>[] parameters = new Class<?>[2];
      parameters[0] = Integer.TYPE;
      parameters[1] = Long.TYPE;
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same as decryptSite0 but memoized in slot 2.
    */
   private static String decryptSite1(int index, long seed) {
      CallSiteCache cached = CallSiteCache.cells.get(2);
      if (cached == null) {
         try {
            cached = CallSiteCache.keep(2, CallSiteCache.site(ChannelRegistrar3.bootstrapHandle(), MethodHandles.lookup(), "\u3e80", ChannelRegistrar3.decryptType()), null);
         } catch (LinkageError error) {
            cached = CallSiteCache.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   /**
    * Memoized in slot 3, and it passes a different name to the bootstrap than slots 0 and 2 do.
    */
   private static String decryptSite2(int index, long seed) {
      CallSiteCache cached = CallSiteCache.cells.get(3);
      if (cached == null) {
         try {
            cached = CallSiteCache.keep(3, CallSiteCache.site(ChannelRegistrar3.bootstrapHandle(), MethodHandles.lookup(), "\u3e83", ChannelRegistrar3.decryptType()), null);
         } catch (LinkageError error) {
            cached = CallSiteCache.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)cached.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }
}
