/*
 * Holds a Spigot action bar sender whose constructor checks, by reflection, that Player and
 * Player.Spigot expose the methods it needs, so creating it fails with NoSuchMethodException on
 * servers without them. Those method names come from a Base64 string table that the static
 * initializer sets up and the private method a decrypts with DES and caches per index. The decrypt
 * routine is reached through call sites that linkDecrypt and linkMethodName build lazily from a
 * bootstrap handle, keeping each result or linkage failure in CallSiteCache's three cells. send
 * only forwards legacy-formatted text to the player's action bar.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Array;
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

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

public class ActionBarSender implements PlayerMessenger {
   private static int cacheSize;
   private static long lookupKeyHigh;
   private static String[] decodedStrings;
   private static int secondIndex;
   private static int zeroOffset;
   private static int firstIndex;
   private static long methodNameKey;
   private static int paramCount;
   private static long stringKey;
   private static int methodNameIndex;
   private static String[] encryptedStrings;
   private static long lookupKeyLow;
   private static int arrayLength;
   private static int encryptedSize;
   private static int lookupIndex = 0 >>> 111 | 0 << -111;

   // Fails construction when the server lacks the Spigot action bar API
   public ActionBarSender() throws NoSuchMethodException {
      // The parameter array is sized by zeroOffset and the name comes from the decrypted table, so
      // this probe depends on the static initializer having run first.
      Player.class.getMethod(linkDecrypt(lookupIndex, methodNameKey), new Class[zeroOffset]);
      // The key passed here is the XOR of two static longs; a then mixes in its own constants
      // before building the DES key.
      String methodName = linkMethodName(methodNameIndex, lookupKeyLow ^ lookupKeyHigh);
      Class<?>[] parameterTypes = new Class[paramCount];
      parameterTypes[firstIndex] = ChatMessageType.class;
      // Array.newInstance(...).getClass() gives the BaseComponent array class whatever the length,
      // so this slot holds the varargs type of the sendMessage overload being probed.
      parameterTypes[secondIndex] = Array.newInstance(BaseComponent.class, arrayLength).getClass();
      Player.Spigot.class
         .getMethod(
            methodName,
            parameterTypes
         );
   }

   @Override
   public void send(Player player, String message) {
      // fromLegacyText turns color-coded legacy text into components before it is sent as an
      // action bar, not as normal chat.
      player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(message));
   }

   static {
      methodNameKey = Long.reverse(6232591291801851512L);
      zeroOffset = 0 >>> 184 | 0 << -184;
      methodNameIndex = 8 >>> 67 | 8 << ~67 + 1;
      lookupKeyLow = Long.reverse(2197366025677887096L);
      lookupKeyHigh = Long.reverse(5188146770730811392L);
      paramCount = 32768 >>> 110 | 32768 << -110;
      firstIndex = Integer.reverse(0);
      secondIndex = (2048 >>> 75 | 2048 << -75) & ~0;
      arrayLength = 0 >>> 41 | 0 << ~41 + 1;
      cacheSize = (1024 >>> 73 | 1024 << ~73 + 1) & ~0;
      encryptedSize = Integer.reverse(1073741824);
      // Both tables must exist before initStrings runs, since it writes into encryptedStrings and
      // a later fills decodedStrings by the same index.
      decodedStrings = new String[cacheSize];
      encryptedStrings = new String[encryptedSize];
      initStrings();
   }

   // Looked up by name from bootstrap; decrypts and caches one string table entry
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The caller's key is XORed with fixed constants, so different call sites can pass different
      // keys that end up at the same DES key.
      key ^= 0x12L ^ 0x4f278b3d7f60ff01L;
      // Each index is decrypted at most once per slot; later calls return the cached plaintext
      // from decodedStrings.
      if (decodedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;

         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(StringDecoderHelper3.decode("", (byte) 95, 67));
         }

         byte[] keyBytes = new byte[8];
         // The long is split into eight bytes, most significant first: for 0x0102030405060708 the
         // loop yields bytes 01, 02, and so on up to 08, and the shift left then right by 56
         // isolates one byte each time.
         keyBytes[0] = (byte) (key >>> 56);

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes, so decryption depends
         // only on the key and the stored Base64 text.
         cipher.init(2, keyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));
         decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
      }

      return decodedStrings[index];
   }

   // Fills the encrypted string table
   private static void initStrings() {
      try {
         stringKey = 2191933983661063800L;

         // The key is derived the same way a derives it, so entries written here decrypt there
         // with matching keys.
         long key = stringKey ^ 0x4f278b3d7f60ff01L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (key >>> 56);

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         cipher.init(2, keyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));

         int entryCount = 1;
         // With entryCount fixed at 1, only case 0 runs and stores table entries 0 and 1.
         for (int entry = 0; entry < entryCount; entry++) {
            switch (entry) {
               case 0:
                  encryptedStrings[0] = TableEntryDecoder.restore("", (byte) 24, 70);
                  encryptedStrings[1] = LiteralDecoder.reveal("", (byte) 24, 69);
                  break;
               case 1:
                  encryptedStrings[0] = ConstantDecoder.unmask("", (byte) 24, 65);
                  encryptedStrings[1] = SymbolDecoder.unscramble("", (byte) 24, 68);
                  break;
               case 2:
                  encryptedStrings[0] = StringDecoderHelper3.restore("", (byte) 24, 70);
                  break;
               case 4:
                  encryptedStrings[0] = TextDecoderHelper3.decode("", (byte) 24, 67);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         // rethrow lets any checked exception from cipher setup escape the static initializer
         // unchanged instead of being wrapped.
         throw rethrow(thrown);
      }
   }

   private static Object bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType type) {
      try {
         // A MutableCallSite wraps the static decrypt handle, and asType adapts it to the type the
         // caller asked for, which CallSiteCache.site then checks.
         return new MutableCallSite(
               lookup.findStatic(
                     ActionBarSender.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.unscramble("", (byte) 42, 68), ActionBarSender.class.getClassLoader())
                  )
                  .asType(type)
            );
      } catch (Exception e) {
         // Failure reports the requested name and type so a broken link can be traced to its call
         // site.
         throw new RuntimeException(MessageDecoderHelper3.unmask("", (byte) 42, 65) + methodName + DetailDecoder.restore("", (byte) 42, 70) + type.toString(), e);
      }
   }

   // Lazily linked call sites and handles, one cell each
   private static final class CallSiteCache {
      final Object value;
      final LinkageError error;
      static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(3);

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteCache keep(int cell, Object value, LinkageError error) {
         // compareAndSet lets only the first writer fill a cell, and reading the cell back
         // afterwards means racing callers all use that first result.
         cells.compareAndSet(cell, null, new CallSiteCache(value, error));
         return cells.get(cell);
      }

      Object get() {
         // A stored linkage failure is rethrown on every use, so a cell that failed once keeps
         // failing the same way.
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            // arguments[2] is the requested MethodType; a site whose target has another type is
            // rejected before invokeExact can misuse it.
            if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Only bootstraps taking a Lookup first and at least two parameters are accepted; the
            // result goes through identity of the class in arguments[2], which casts it to that
            // type.
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            throw new BootstrapMethodError();
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException exception) {
         // A LinkageError already set as the cause is reused. Otherwise the exception type picks
         // the error, for example NoSuchMethodException becomes NoSuchMethodError with the
         // original exception as cause.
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

      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         // The cast to T is erased at runtime, so checked throwables leave without being declared;
         // the RuntimeException return type lets callers write throw pass(t).
         throw (T)t;
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T)t;
   }

   private static String linkDecrypt(int index, long key) {
      // Linking happens once per cell; later calls go straight to the cached call site.
      CallSiteCache linked = CallSiteCache.cells.get(0);
      if (linked == null) {
         try {
               linked = CallSiteCache.keep(0, CallSiteCache.site(linkHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
               linked = CallSiteCache.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs exactly (int, long) to String, which matches decryptType and the
         // asType adaptation in bootstrap.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static MethodHandle linkHandle() {
      CallSiteCache linked = CallSiteCache.cells.get(1);
      if (linked == null) {
         try {
               linked = CallSiteCache.keep(
                  1, MethodHandles.lookup().findStatic(ActionBarSender.class, "", bootstrapType()), null
               );
         } catch (ReflectiveOperationException exception) {
               linked = CallSiteCache.keep(1, null, CallSiteCache.failure(exception));
         } catch (LinkageError error) {
               linked = CallSiteCache.keep(1, null, error);
         }
      }

      // If resolving the handle failed, this rethrows the stored error, and linkDecrypt and
      // linkMethodName then cache that error in their own cells.
      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType decryptType() {
      Class<?>[] parameters = new Class[]{int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String linkMethodName(int index, long key) {
      // This uses its own cell 2, so it links a second call site separately from linkDecrypt even
      // though both use the same bootstrap and type.
      CallSiteCache linked = CallSiteCache.cells.get(2);
      if (linked == null) {
         try {
               linked = CallSiteCache.keep(2, CallSiteCache.site(linkHandle(), MethodHandles.lookup(), "", decryptType()), null);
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
}
