/*
 * A chat component where setText accepts only the empty string, setClickEvent and setHoverEvent
 * always throw, and the edit methods hand off to the inherited builders. The exception messages
 * come from a call site that is linked lazily. Each linkDecode method builds a CallSite through
 * bootstrap, which targets the static decoder a(int, long), and caches it in CallSiteCell.cells.
 * The decoder decrypts one of three Base64 strings and caches the result. The static initializer
 * fills those strings, so it must finish before any message is requested.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

class EncryptedChatComponent extends ChatComponent {
   /**
    * Zero shifted either way stays zero, so actionCode starts at 0.
    */
   private static int actionCode = 0 >>> 171 | 0 << -171;
   /**
    * Int shifts use the count mod 32, so 182 becomes 22 and -182 becomes 10. That gives 2^23 >>>
    * 22 = 2 and 2^23 << 10 overflowing to 0, so flagMask is 2.
    */
   private static int flagMask = 8388608 >>> 182 | 8388608 << -182;
   /**
    * Reversing the bits of a value that has only the sign bit set gives 1.
    */
   private static int hoverMask = Integer.reverse(-2147483648);
   /**
    * Reversing all-ones bits gives -1 again, so masking with this index keeps every bit of the
    * other operand.
    */
   private static int hoverIndex = Integer.reverse(-1);
   private static int stringIndex = Integer.reverse(-1);
   private static int textCount;
   private static int hoverCount;
   private static long keyHighBase = Long.reverse(-4035145818175927161L);
   private static long keySeed;
   private static long keyAlt = Long.reverse(1297036692682702848L);
   private static long valueSeed = Long.reverse(-2738109125493224313L);
   private static long ivSeed = Long.reverse(-2738109125493224313L);
   private static String[] decodedStrings2;
   private static String[] encodedStrings2;

   @Override
   public EditableComponent editText(String text) {
     return setText(text);
   }

   @Override
   public EditableComponent editSuggest(String text) {
     return super.suggestCommand(text);
   }

   static {
      // -1073741824 is 0xC0000000, which reverses to 3. Both arrays therefore get three slots,
      // matching indexes 0 to 2.
      textCount = Integer.reverse(-1073741824);
      hoverCount = Integer.reverse(-1073741824);
      decodedStrings2 = new String[textCount];
      encodedStrings2 = new String[hoverCount];
      // This must come after the array allocation because it writes into encodedStrings2.
      initEncodedStrings();
   }

   private static void initEncodedStrings() {
      try {
         keySeed = -2219960879635365869L;
         // The XOR here is the same fold that a() applies, apart from its extra 0x48.
         long decryptionKey = keySeed ^ 0x933fbd5ae2bed187L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

         byte[] key = new byte[8];
         // The key bytes are taken big-endian, so the long 0x0102030405060708 gives the bytes 1
         // through 8.
         key[0] = (byte) ((int) (decryptionKey >>> 56));

         for (int i = 1; i < 8; i++) {
            key[i] = (byte) ((int) (decryptionKey << i * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));

         for (int pass = 0; pass < 1; pass++) {
            switch (pass) {
               case 0:
                  encodedStrings2[0] = MaskStringDecoder.decode("", (byte) 48, 70);
                  encodedStrings2[1] = StringDecoder22.decrypt("", (byte) 48, 66);
                  encodedStrings2[2] = ChatStringDecoderB.unmask("", (byte) 48, 68);
                  break;
               case 1:
                  encodedStrings2[0] = StringDecoder22.decode("", (byte) 48, 70);
                  encodedStrings2[1] = DecoderSeven.decrypt("", (byte) 48, 66);
                  encodedStrings2[2] = ErrorMessages.decode("", (byte) 48, 70);
                  break;
               case 2:
                  encodedStrings2[0] = StringDecoder13Helper.decrypt("", (byte) 48, 66);
               case 3:
               default:
                  break;
               case 4:
                  encodedStrings2[0] = StringDecoderEHelper.decode("", (byte) 48, 70);
            }
         }
      } catch (Throwable thrown) {
         // Checked exceptions escape the initializer unchanged, without being wrapped.
         throw rethrow(thrown);
      }
   }

   @Override
   public EditableComponent editHover(String text) {
     return super.hoverText(text);
   }

   EncryptedChatComponent(String text) {
      super(text);
   }

   @Override
   public ChatComponent setText(String text) {
      if (!text.isEmpty()) {
         // This evaluates to 2 & -1 = 2, which selects the third cached string.
         throw new UnsupportedOperationException(linkDecodeA(flagMask & stringIndex, ivSeed));
      } else {
         return this;
      }
   }

   @Override
   public Object component() {
      return super.getComponent();
   }

   @Override
   public ChatComponent setClickEvent(ClickEvent.Action action, String value) {
      // This always throws, and its message is decoded from index 0.
      throw new UnsupportedOperationException(linkDecodeB(actionCode, keyHighBase ^ keyAlt));
   }

   // Looked up by name from bootstrap().
   private static String a(int index, long decryptionKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The incoming key is folded with two constants before use, so callers never pass the raw
      // key.
      decryptionKey = decryptionKey ^ 0x48L ^ 0x933fbd5ae2bed187L;
      // Each index is decrypted only once, and later calls return the cached plaintext.
      if (decodedStrings2[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;

         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception exception) {
            throw new RuntimeException(StringDecoderG.unmask("", (byte) 116, 68));
         }

         byte[] key = new byte[8];
         key[0] = (byte) ((int) (decryptionKey >>> 56));

         for (int kIndex = 1; kIndex < 8; kIndex++) {
            key[kIndex] = (byte) ((int) (decryptionKey << kIndex * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
         // The stored value is Base64 text, so it is decoded to bytes before decryption. The
         // result is read back as UTF-8.
         byte[] decodedBytes = Base64.getDecoder().decode(encodedStrings2[index]);
         decodedStrings2[index] = new String(cipher.doFinal(decodedBytes), StandardCharsets.UTF_8);
      }

      return decodedStrings2[index];
   }

   @Override
   public <T> ChatComponent setHoverEvent(HoverEvent.Action<T> action, T value) {
      // This always throws, and 1 & -1 = 1 selects the second string.
      throw new UnsupportedOperationException(linkDecodeC(hoverMask & hoverIndex, valueSeed));
   }

   @Override
   public EditableComponent editUrl(String text) {
     return super.openUrl(text);
   }

   @Override
   public EditableComponent editCommand(String text) {
     return super.runCommand(text);
   }

   @Override
   public Object clone() {
      return super.cloneSelf();
   }

   @Override
   public EditableComponent editChildren(List components) {
     return super.setChildren(components);
   }

   /**
    * This returns a MutableCallSite whose target is the static decoder. The target is adapted with
    * asType to the requested type, so invokeExact in the linkDecode methods matches it.
    */
   private static Object bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType methodType) {
      try {
         return new MutableCallSite(lookup.findStatic(EncryptedChatComponent.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(MaskStringDecoder.unscramble("", (byte) 123, 69), EncryptedChatComponent.class.getClassLoader())).asType(methodType));
      } catch (Exception exception) {
         throw new RuntimeException(ChatMotd.unmask("", (byte) 123, 68) + methodName + ChatStringsC.reveal("", (byte) 123, 65) + methodType.toString(), exception);
      }
   }

   @Override
   public Component cloneComponent() {
      return super.cloneSelf();
   }

   /**
    * Generic erasure lets any Throwable be thrown without a throws clause. The RuntimeException
    * return type lets callers write throw rethrow(t).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static String linkDecodeA(int index, long key) {
      // Slot 0 caches this method's call site.
      CallSiteCell linked = (CallSiteCell) CallSiteCell.cells.get(0);
      if (linked == null) {
         try {
           // The call site is built from the bootstrap handle with an empty name and the (int,
           // long) to String type.
           linked = CallSiteCell.keep(0, CallSiteCell.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null);
         } catch (LinkageError error) {
           // A linking failure is stored, so every later call rethrows the same error instead of
           // retrying.
           linked = CallSiteCell.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long) to String type, which site() has already
         // checked against the target.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static MethodHandle decodeHandle() {
      // Slot 1 holds the bootstrap method handle that all three linkDecode methods share.
      CallSiteCell linked = (CallSiteCell) CallSiteCell.cells.get(1);
      if (linked == null) {
         try {
            // This finds a static method of this class that has the bootstrap signature from
            // bootstrapType().
            linked = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(EncryptedChatComponent.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // The reflective exception is turned into a LinkageError so it fits the cell's error
            // field.
            linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(1, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType decodeType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   private static String linkDecodeB(int index, long key) {
      // Slot 2 belongs to linkDecodeB.
      CallSiteCell linked = (CallSiteCell) CallSiteCell.cells.get(2);
      if (linked == null) {
         try {
           linked = CallSiteCell.keep(2, CallSiteCell.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null);
         } catch (LinkageError error) {
           linked = CallSiteCell.keep(2, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   private static String linkDecodeC(int index, long key) {
      // Slot 3 belongs to linkDecodeC.
      CallSiteCell linked = (CallSiteCell) CallSiteCell.cells.get(3);
      if (linked == null) {
         try {
           linked = CallSiteCell.keep(3, CallSiteCell.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null);
         } catch (LinkageError error) {
           linked = CallSiteCell.keep(3, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Each cell holds either a linked value or the LinkageError that was raised while producing it.
    */
   private static final class CallSiteCell {
      final Object value;
      final LinkageError error;
      /**
       * There are four slots: 0, 2 and 3 hold the call sites for linkDecodeA, B and C, and 1 holds
       * the bootstrap handle.
       */
      static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray(4);

      CallSiteCell(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
   }

      static CallSiteCell keep(int slot, Object value, LinkageError error) {
      // The first writer wins. Returning the stored cell means racing threads all use the same
      // value or error.
      cells.compareAndSet(slot, null, new CallSiteCell(value, error));
      return (CallSiteCell) cells.get(slot);
   }

      Object get() {
      if (this.error != null) {
         // A cached error is thrown again on every get.
         throw this.error;
      } else {
         return this.value;
      }
   }

      /**
       * This runs the bootstrap handle with lookup, name and type, and accepts the result only if
       * it is a CallSite.
       */
      static Object site(MethodHandle handle, Object... args) {
      try {
         Object value = handle.invokeWithArguments(args);
         if (!(value instanceof CallSite)) {
            throw new ClassCastException();
         } else if (!((CallSite)value).getTarget().type().equals(args[2])) {
            throw new WrongMethodTypeException();
         } else {
            return value;
         }
      } catch (Error error) {
         // Errors pass through as they are, while other throwables are wrapped in
         // BootstrapMethodError.
         throw error;
      } catch (Throwable thrown) {
         throw new BootstrapMethodError(thrown);
      }
   }

      static Object constant(MethodHandle handle, Object... args) {
      try {
         if (handle.type().parameterCount() >= 2 && handle.type().parameterType(0) == MethodHandles.Lookup.class) {
            Object value = handle.invokeWithArguments(args);
            return MethodHandles.identity((Class)args[2]).invoke(value);
         } else {
            throw new BootstrapMethodError();
         }
      } catch (Error error) {
         throw error;
      } catch (Throwable thrown) {
         throw new BootstrapMethodError(thrown);
      }
   }

      /**
       * A cause that is already a LinkageError is returned directly. Otherwise the exception type
       * picks the matching Error subclass.
       */
      static LinkageError failure(ReflectiveOperationException failure) {
      if (failure.getCause() instanceof LinkageError) {
         return (LinkageError)failure.getCause();
      } else {
         LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
         if (failure instanceof IllegalAccessException) {
            error = new IllegalAccessError(failure.getMessage());
         }

         if (failure instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(failure.getMessage());
         }

         if (failure instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(failure.getMessage());
         }

         // The new error is chained to the original cause when there is one, otherwise to the
         // reflective exception itself.
         error.initCause(failure.getCause() == null ? failure : failure.getCause());
         return (LinkageError)error;
      }
   }

      /**
       * Like rethrow, this throws any Throwable unchecked so callers can write throw pass(t).
       */
      static <T extends Throwable> RuntimeException pass(Throwable failure) throws T {
      throw (T) failure;
   }
}
}
