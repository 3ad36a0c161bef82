/*
 * A chat component type that forwards most edit operations to its superclass but rejects text,
 * click and hover changes with UnsupportedOperationException. Each rejection message is fetched
 * through one of three lazily linked call sites; all of them go through the bootstrap method to
 * the static decryptor a(int, long). a() reads from encryptedStrings, which the static initializer
 * fills, and stores each result in decryptedStrings2. The initializer must therefore finish before
 * any site is used. The nested Linkage class keeps, per cell, the first linked call site or
 * linkage error, so later calls reuse it.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.Component;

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
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Function;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEventSource;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

class ChatComponent extends CallSiteStrings {
   private static long keyOne;
   private static long seed;
   private static String[] decryptedStrings2;
   private static long keyTwo;
   private static int lookupIndex;
   private static int cacheSize;
   private static long keyThree;
   private static int maxLength;
   private static String[] encryptedStrings;
   /**
    * Both shifted operands are zero, so this is always 0.
    */
   private static int offset = 0 >>> 171 | 0 << ~171 + 1;
   private static long keyFour;
   /**
    * Reversing -1 leaves every bit set, so the mask is -1 and ANDing with it keeps any value
    * unchanged.
    */
   private static int allMask = Integer.reverse(-1);
   private static int encryptedSize;
   static {
      keyThree = Long.reverse(5451400301575042482L);
      // Reversing the sign bit moves it to bit 0, giving 1; this is the index stringSite3 passes
      // to the decryptor.
      lookupIndex = Integer.reverse(Integer.MIN_VALUE);
      keyOne = Long.reverse(5163169925423330738L);
      keyTwo = Long.reverse(864691128455135232L);
      // A right rotate by 6: 128 >>> 6 is 2, and 128 << -6 shifts by 26, pushing the bit past 32
      // bits to 0, so maxLength is 2.
      maxLength = 128 >>> 6 | 128 << -6;
      keyFour = Long.reverse(5451400301575042482L);
      // 6144 >>> 75 shifts by 11 and gives 3; the left shift by 21 overflows to 0, so the array
      // size is 3.
      cacheSize = (6144 >>> 75 | 6144 << ~75 + 1) & ~0;
      // 98304 >>> 207 shifts by 15 and gives 3; the left shift by 17 overflows to 0, so there are
      // 3 encrypted slots, matching indices 0 to 2.
      encryptedSize = 98304 >>> 207 | 98304 << -207;
      decryptedStrings2 = new String[cacheSize];
      encryptedStrings = new String[encryptedSize];
      // Runs after both arrays exist, because initStrings writes into encryptedStrings.
      initStrings();
   }

   @Override
   public ChatComponent2 editOpenFile(String path) {
      return super.openFile(path);
   }

   @Override
   public ChatComponent2 append(ChatComponent2 component) {
      return super.appendComponent(component);
   }

   @Override
   public ChatComponent2 editShowEntity(String type, UUID id, @Nullable String name) {
      return super.withShowEntity(type, id, name);
   }

   @Override
   public CallSiteStrings withClickEvent(ClickEvent event) {
      // offset & allMask is 0 & -1, which is 0, so this message is entry 0, decrypted with
      // keyThree.
      throw new UnsupportedOperationException(stringSite1(offset & allMask, keyThree));
   }

   @Override
   public Object clone() {
      return super.copy();
   }

   @Override
   public ChatComponent2 editOpenUrl(String url) {
      return super.withOpenUrl(url);
   }

   @Override
   public ChatComponent2 editShowText(String text) {
      return super.showText2(text);
   }

   @Override
   public ChatComponent2 editShowEntity(Entity entity) {
      return super.withHoverEntity(entity);
   }

   @Override
   public ChatComponent2 editText(String content) {
      // Routes through this class's withText rather than the superclass's, so the same empty-only
      // rule applies here.
      return this.withText(content);
   }

   @Override
   public Component copyAsComponent() {
      return super.copy();
   }

   @Override
   public CallSiteStrings withText(String t) {
      // Only an empty string is accepted, and it returns this unchanged; any other text throws
      // with entry 2 (maxLength), decrypted with keyFour.
      if (!t.isEmpty()) {
         throw new UnsupportedOperationException(stringSite2(maxLength, keyFour));
      } else {
         return this;
      }
   }

   @Override
   public ChatComponent2 editCopyToClipboard(String text) {
      return super.copyToClipboard(text);
   }

   @Override
   public ChatComponent2 editShowItem(String id, int count, @Nullable String tag, Map customData) {
      return super.showItem(id, count, tag, customData);
   }

   @Override
   public ChatComponent2 editChangePage(int page) {
      return super.withChangePage(page);
   }

   @Override
   public ChatComponent2 editSuggestCommand(String command) {
      return super.suggestCommand2(command);
   }

   @Override
   public ChatComponent2 editRunCommand(String command) {
      return super.withRunCommand(command);
   }

   // Bootstrap that links a string call site to the static method "a".
   private static Object bootstrap(MethodHandles.Lookup lookup, String lookupName, MethodType type) {
      try {
         // The target must be a static method of this class; asType then adapts its handle to the
         // type the call site asked for, which Linkage.site later checks exactly.
         MethodHandle target = lookup.findStatic(ChatComponent.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(MessageFormatterHelper.unscramble("", (byte)1, 66), ChatComponent.class.getClassLoader()));
         return new MutableCallSite(target.asType(type));
      } catch (Exception e) {
         // Any lookup or adaptation failure is wrapped with the requested site name and type, so
         // the cause stays attached.
         throw new RuntimeException(HelpStrings.unmask("", (byte)1, 65) + lookupName + MessageStrings.decode("", (byte)1, 67) + type.toString(), e);
      }
   }

   @Override
   public Object component() {
      return super.getComponent();
   }

   private static void initStrings() {
      try {
         seed = 5597529999063311842L;
         // The same constant is XORed into the key in a(), so both places derive keys the same
         // way.
         long key = seed ^ 0xe86040a56315cb49L;
         String cipherName = new String(new byte[]{}, StandardCharsets.UTF_8);
         String keyFactoryName = new String(new byte[]{}, StandardCharsets.UTF_8);
         Cipher cipher = Cipher.getInstance(cipherName);
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(keyFactoryName);
         byte[] keyBytes = new byte[8];
         // Key bytes are laid out big-endian: byte 0 is the top 8 bits of the long.
         keyBytes[0] = (byte)((int)(key >>> 8 * 7));

         for(int i = 1; i < 8; ++i) {
            // For i = 2, the left shift by 16 drops the top two bytes and the >>> 56 keeps the
            // next one, giving byte 2.
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 8 * 7));
         }

         SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
         // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
         cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));
         int count = 1;

         for(int index = 0; index < count; ++index) {
            switch(index) {
            case 0:
               // Fills the three slots that the three call sites later decrypt, at indices 0, 1
               // and 2.
               encryptedStrings[0] = ExceptionMessages2.decrypt("", (byte)88, 68);
               encryptedStrings[1] = ErrorMessageDecoder.decrypt("", (byte)88, 68);
               encryptedStrings[2] = ItemStrings.decrypt("", (byte)88, 68);
               break;
            case 1:
               encryptedStrings[0] = StringDecoderM.decode("", (byte)88, 67);
               encryptedStrings[1] = Base64Util.unmask("", (byte)88, 65);
               encryptedStrings[2] = StringDecoderHelper.unmask("", (byte)88, 65);
               break;
            case 2:
               encryptedStrings[0] = StringCipherHelper.decode("", (byte)88, 67);
               break;
            case 4:
               encryptedStrings[0] = MessageFormatterHelper.decode("", (byte)88, 67);
               break;
            default:
               break;
            }
         }

      } catch (Throwable thrown) {
         // Rethrows any failure unchanged, even a checked one, so the static initializer and the
         // class's initialization fail with it.
         throw rethrow(thrown);
      }
   }

   @Override
   public ChatComponent2 editChildren(List children) {
      return super.appendChildren(children);
   }

   @Override
   public ChatComponent2 append(String component) {
      return super.appendText(component);
   }

   @Override
   public ChatComponent2 applyReplacement(Function function) {
      return super.mapText(function);
   }

   @Override
   public ChatComponent2 editShowItem(ItemStack itemStack) {
      return super.withHoverItem(itemStack);
   }

   // Decrypts the string at the given index once and caches it.
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The caller's key is XORed with 0x30 and the shared constant, so the same key must be
      // passed on every call for a given index.
      long derivedKey = key ^ 0x30L ^ 0xe86040a56315cb49L;
      // The cache is filled only on the first request for an index; later calls skip the key setup
      // and cipher work entirely.
      if (decryptedStrings2[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            String cipherName = new String(new byte[]{}, StandardCharsets.UTF_8);
            String keyFactoryName = new String(new byte[]{}, StandardCharsets.UTF_8);
            cipher = Cipher.getInstance(cipherName);
            keyFactory = SecretKeyFactory.getInstance(keyFactoryName);
         } catch (Exception e) {
            // The original exception is dropped here; only the decoded message is kept.
            throw new RuntimeException(MessageStrings.restore("", (byte)107, 69));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(derivedKey >>> 8 * 7));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(derivedKey << i * 8 >>> 8 * 7));
         }

         SecretKey secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
         cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));
         // The Base64 text is decoded and then decrypted; bad padding or block size surfaces as
         // the declared checked exceptions.
         byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index]));
         String value = new String(decrypted, StandardCharsets.UTF_8);
         decryptedStrings2[index] = value;
      }

      return decryptedStrings2[index];
   }

   ChatComponent(String text) {
      super(text);
   }

   @Override
   public <T> CallSiteStrings setHoverEvent(HoverEventSource<T> event) {
      throw new UnsupportedOperationException(stringSite3(lookupIndex, keyOne ^ keyTwo));
   }

   /**
    * T is inferred as an unchecked type at the call site, so a checked Throwable can be thrown
    * without being declared; the return type lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   private static String stringSite1(int index, long key) {
      // Cell 0 holds this site's linked call site or its linkage error.
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
         } catch (LinkageError error) {
            // A failed link is cached too, so each later call rethrows the same error instead of
            // linking again.
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long)String type, which Linkage.site checked when
         // linking.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         // Exceptions from a(), including checked ones, pass through unchanged.
         throw Linkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // Cell 1 caches the bootstrap handle that is shared by all three string sites.
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ChatComponent.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // A reflective failure is turned into the matching LinkageError so it can be cached
            // like any other linkage error.
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * The (int, long)String shape every string site is linked with, matching a(int, long).
    */
   private static MethodType decryptSiteType() {
      Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   private static String stringSite2(int index, long key) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String stringSite3(int index, long key) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Caches the result (or failure) of linking each call site.
   private static final class Linkage {
      /**
       * Cells 0, 2 and 3 hold the three string sites and cell 1 the bootstrap handle.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet installs an entry only into an empty cell, so when threads race, the
         // first entry stored wins.
         cells.compareAndSet(cell, null, new Linkage(value, error));
         // Returns the stored entry, which may belong to another thread, so every caller uses the
         // same site or error.
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            // The stored error is the same instance on every call.
            throw this.error;
         } else {
            return this.value;
         }
      }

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
            // Errors, including those thrown just above, propagate unchanged; any other throwable
            // is wrapped in BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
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
         // A LinkageError cause is returned as is; otherwise the exception type picks the error
         // subclass, for example NoSuchMethodException becomes NoSuchMethodError.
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

            // The new error's cause is the original's cause, or the original itself when it has
            // none.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
