/*
 * Adapts TextComponent2 to the ChatComponent interface: most edit, append and copy methods forward
 * to the matching superclass method and return its result, while setText (and editText through it)
 * accepts only empty text. The static part holds a one-slot cache of strings that are Base64
 * decoded and then decrypted with a DES key built from a long. The static initializer sizes both
 * arrays before it fills the encrypted table. decryptSite reaches the decryption method a through
 * a MutableCallSite made by bootstrap. BootstrapLinkage keeps the linked site, or the LinkageError
 * from linking, in one of two atomic cells so that later calls reuse it.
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
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

class ChatComponentBuilder extends TextComponent2 {
   @Override
   public ChatComponent editShowEntity(Entity entity) {
      return super.showEntity(entity);
   }

   @Override
   public ChatComponent append(ChatComponent component) {
      return super.appendComponent(component);
   }

   @Override
   public ChatComponent editOpenFile(String path) {
      return super.openFile(path);
   }

   @Override
   public ChatComponent editRunCommand(String command) {
      return super.runCommand(command);
   }

   ChatComponentBuilder(String text) {
      super(text);
   }

   @Override
   public ChatComponent editOpenUrl(String url) {
      return super.openUrl(url);
   }

   @Override
   public ChatComponent editShowText(String text) {
      return super.showText(text);
   }

   @Override
   public Component cloneComponent() {
      return super.copy();
   }

   @Override
   public ChatComponent editChangePage(int page) {
      return super.changePage(page);
   }

   @Override
   public TextComponent2 setText(String text) {
      // Empty text leaves the component unchanged and returns it; any other text throws, with the
      // message read from cache slot index through decryptSite.
      if (!text.isEmpty()) {
         throw new UnsupportedOperationException(decryptSite(index, seed));
      } else {
         return this;
      }
   }

   @Override
   public ChatComponent editShowItem(ItemStack stack) {
      return super.showItemStack(stack);
   }

   @Override
   public ChatComponent applyReplacement(Function replacer) {
      return super.replace(replacer);
   }

   @Override
   public ChatComponent editText(String text) {
      // Goes through this class's setText rather than the superclass one, so the same empty-only
      // rule applies here.
      return this.setText(text);
   }

   @Override
   public ChatComponent editShowItem(String item, int amount, @Nullable String tag, Map data) {
      return super.showItem(item, amount, tag, data);
   }

   @Override
   public ChatComponent editCopyToClipboard(String text) {
      return super.copyToClipboard(text);
   }

   @Override
   public ChatComponent editSuggestCommand(String command) {
      return super.suggestCommand(command);
   }

   @Override
   public ChatComponent append(String text) {
      return super.appendText(text);
   }

   @Override
   public ChatComponent editShowEntity(String type, UUID uuid, @Nullable String name) {
      return super.showEntityData(type, uuid, name);
   }

   @Override
   public ChatComponent applyChainColor(String color) {
      return super.chainColor(color);
   }

   @Override
   public ChatComponent editChildren(List children) {
      return super.setChildren(children);
   }

   @Override
   public Object component() {
      return super.getText();
   }

   @Override
   public Object clone() {
      return super.copy();
   }

   private static int encryptedSize;
   private static int cacheSize;
   private static long cipherKey;
   /**
    * Integer.reverse(0) is 0, so setText always reads slot 0, the only slot the arrays hold.
    */
   private static int index = Integer.reverse(0);
   private static String[] encryptedStrings4;
   private static String[] decryptedStrings;
   /**
    * Passed as the key to decryptSite; a XORs it with two more constants to form the DES key
    * bytes.
    */
   private static long seed = Long.reverse(-2812312508137838401L);

   private static void loadEncryptedStrings() {
      try {
         cipherKey = -209856323144835246L;
         long derivedKey = cipherKey ^ 0x2ffc9f7cdbd6a8bbL;
         Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         // Key bytes are taken big-endian from the long: byte 0 is its top eight bits.
         keyBytes[0] = (byte)((int)(derivedKey >>> 56));

         for(int i = 1; i < 8; ++i) {
            // For byte i, the left shift by 8*i moves that byte to the top and the unsigned right
            // shift by 56 isolates it; for i = 1 this yields bits 48 to 55.
            keyBytes[i] = (byte)((int)(derivedKey << i * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // With count 1 the loop runs once, with i = 0, so only case 0 runs and only slot 0 is
         // filled.
         int count = 1;

         for(int i = 0; i < count; ++i) {
            switch(i) {
            case 0:
               encryptedStrings4[0] = StringDecoder.decode("", (byte)1, 68);
               break;
            case 1:
               encryptedStrings4[0] = StringDecoder10.decode("", (byte)1, 66);
               break;
            case 2:
               encryptedStrings4[0] = LabelCodec.decode("", (byte)1, 67);
               break;
            case 4:
               encryptedStrings4[0] = StringDecoder1.decode("", (byte)1, 65);
               break;
            default:
               break;
            }
         }

      } catch (Throwable thrown) {
         // rethrow passes any Throwable on unchanged, checked or not, because the cast to T is
         // erased at run time.
         throw rethrow(thrown);
      }
   }

   static {
      // Shift distances are masked to five bits: 128 >>> 167 is 128 >>> 7 = 1, and 128 << -167 is
      // 128 << 25, which overflows to 0, so cacheSize is 1.
      cacheSize = (128 >>> 167 | 128 << (~167 + 1)) & ~0;
      // Reversing the bits of Integer.MIN_VALUE gives 1, so the encrypted table also has one slot.
      encryptedSize = Integer.reverse(Integer.MIN_VALUE);
      decryptedStrings = new String[cacheSize];
      encryptedStrings4 = new String[encryptedSize];
      // Must run after both arrays are allocated, since it writes into encryptedStrings4.
      loadEncryptedStrings();
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static String decryptSite(int slot, long key) {
      // Cell 0 caches the linked call site, or the error from linking it, so linking happens at
      // most once per stored result.
      BootstrapLinkage cached = BootstrapLinkage.cells.get(0);
      BootstrapLinkage linked;
      if ((linked = cached) == null) {
         try {
            // keep uses compareAndSet, so if two threads race, both continue with whichever
            // linkage was stored first.
            linked = BootstrapLinkage.keep(0, BootstrapLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = BootstrapLinkage.keep(0, (Object)null, error);
         }
      }

      try {
         // invokeExact needs the (int, long) arguments and the String cast to match decryptType
         // exactly, or it throws WrongMethodTypeException.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(slot, key);
      } catch (Throwable thrown) {
         throw BootstrapLinkage.pass(thrown);
      }
   }

   // Links the call site to the decryption method, which is looked up by its name "a".
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         return new MutableCallSite(lookup.findStatic(ChatComponentBuilder.class, new String(new byte[]{(byte)'a'}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder2.decode("", (byte)104, 68), ChatComponentBuilder.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         // Any lookup failure is wrapped with the requested name and type in the message; site
         // then rethrows it as a BootstrapMethodError.
         throw new RuntimeException(StringDecoderF.decode("", (byte)104, 67) + name + StringDecoderM.decode("", (byte)104, 68) + type.toString(), e);
      }
   }

   private static String a(int slot, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // XORs in two constants on top of the caller's key; the result is split into eight key bytes
      // below.
      long derivedKey = key ^ 0x49L ^ 0x2ffc9f7cdbd6a8bbL;
      // A non-null slot is returned as is, so the cipher is set up only on the first request for
      // each slot.
      if (decryptedStrings[slot] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         } catch (Exception e) {
            // Failure to obtain the cipher or key factory becomes an unchecked RuntimeException.
            throw new RuntimeException(ByteStringDecoder.decode("", (byte)20, 66));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(derivedKey >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(derivedKey << i * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Base64 decodes the stored text, decrypts it, and reads the bytes as UTF-8 before
         // caching them.
         decryptedStrings[slot] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings4[slot])), StandardCharsets.UTF_8);
      }

      return decryptedStrings[slot];
   }

   /**
    * Looks up a static method of this class with bootstrapType and caches the handle in cell 1. A
    * ReflectiveOperationException is turned into the matching LinkageError by failure.
    */
   private static MethodHandle bootstrapHandle() {
      BootstrapLinkage cached = BootstrapLinkage.cells.get(1);
      BootstrapLinkage linked;
      if ((linked = cached) == null) {
         try {
            linked = BootstrapLinkage.keep(1, MethodHandles.lookup().findStatic(ChatComponentBuilder.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = BootstrapLinkage.keep(1, (Object)null, BootstrapLinkage.failure(error));
         } catch (LinkageError error) {
            linked = BootstrapLinkage.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      // Matches the (Lookup, String, MethodType) shape that site receives and that bootstrap
      // declares.
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType decryptType() {
      // Must equal the type of a, (int, long)String, for both the type check in site and
      // invokeExact.
      Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Holds either a linked value or the LinkageError from linking it. get rethrows the error each
    * time it is called, so a failed link stays failed.
    */
   private static final class BootstrapLinkage {
      static final AtomicReferenceArray<BootstrapLinkage> cells = new AtomicReferenceArray<>(2);
      final Object value;
      final LinkageError error;

      BootstrapLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static BootstrapLinkage keep(int cell, Object value, LinkageError error) {
         // Only the first stored linkage for a cell is kept; later keep calls return that stored
         // one.
         cells.compareAndSet(cell, null, new BootstrapLinkage(value, error));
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
       * Calls the bootstrap with (lookup, name, type). The result must be a CallSite whose target
       * type equals arguments[2]. Errors pass through unchanged, and any other throwable becomes a
       * BootstrapMethodError.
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
            // Requires at least two parameters with Lookup first.
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               // Routing the result through identity for the class in arguments[2] makes invoke
               // cast it to that class.
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Prefers a LinkageError cause when one exists. Otherwise later checks override earlier
       * ones, so a NoSuchMethodException becomes a NoSuchMethodError, and unmatched types stay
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

            ((LinkageError)error).initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return (LinkageError)error;
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
