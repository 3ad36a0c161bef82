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

class CipherTextComponent extends AdventureComponent {
   private static long keyA = Long.reverse(-4810578920900353673L);
   private static long keyB = Long.reverse(7638104968020361216L);
   private static int zeroOffset2 = Integer.reverse('\u0000');
   private static int maskA = (128 >>> -25 | 128 << 25) & -1;
   private static int maskB = Integer.reverse(-1);

   @Override
   public Object component() {
      return super.getComponent();
   }

   private static String[] encryptedStrings2;
   private static long keyC = Long.reverse(-2937081475914227337L);
   private static int maskC = (131072 >>> 48 | 131072 << -48) & -1;
   private static int maskD = Integer.reverse(-1);
   private static long keyD = Long.reverse(-2937081475914227337L);

   @Override
   public Component duplicate() {
      return super.duplicate();
   }

   @Override
   public ChatElement editCommand(String command) {
      return super.runCommand(command);
   }

   @Override
   public ChatElement editChildren(List children) {
      return super.appendChildren(children);
   }

   private static long keyE;
   private static int decryptedCount = Integer.reverse(-1073741824);
   private static int encryptedCount = Integer.reverse(-1073741824);

   private static void initEncryptedStrings() {
      try {
         keyE = -1259596128374571843L;
         long localKey = keyE ^ 0x1aff19bc73c70be1L;
         Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         byte[] keyArray = new byte[8];
         keyArray[0] = (byte)((int)(localKey >>> 56));

         for (int order = 1; order < 8; order++) {
            keyArray[order] = (byte)((int)(localKey << order * 8 >>> 56));
         }

         cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyArray)), new IvParameterSpec(new byte[8]));
         int encryptedCounter = 1;

         for (int order = 0; order < encryptedCounter; order++) {
            switch (order) {
               case 0:
                  encryptedStrings2[0] = StringDecoder20.unmask("", (byte)56, 70);
                  encryptedStrings2[1] = FormatStringDecoderH.decode("", (byte)56, 68);
                  encryptedStrings2[2] = FormatStringDecoderA.decrypt("", (byte)56, 69);
                  break;
               case 1:
                  encryptedStrings2[0] = StringDecryptorM.unmask("", (byte)56, 70);
                  encryptedStrings2[1] = FormatStringDecoderD.decrypt("", (byte)56, 69);
                  encryptedStrings2[2] = BackupLabelStrings.unmask("", (byte)56, 70);
                  break;
               case 2:
                  encryptedStrings2[0] = CipherStringDecoder.decrypt("", (byte)56, 69);
                  break;
               case 4:
                  encryptedStrings2[0] = StringCipherC.decode("", (byte)56, 68);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public ChatElement editHover(String hover) {
      return super.showText(hover);
   }

   @Override
   public <T> AdventureComponent withHoverAction(HoverEvent.Action<T> action, T value) {
      throw new UnsupportedOperationException(decryptSiteB(maskA & maskB, keyC));
   }

   @Override
   public Object clone() {
      return super.duplicate();
   }

   @Override
   public AdventureComponent withClickEvent(ClickEvent.Action action, String value) {
      throw new UnsupportedOperationException(decryptSite(zeroOffset2, keyA ^ keyB));
   }

   @Override
   public ChatElement editText(String text) {
      return this.withText(text);
   }

   @Override
   public ChatElement editUrl(String url) {
      return super.openUrl(url);
   }

   @Override
   public AdventureComponent withText(String text) {
      if (!text.isEmpty()) {
         throw new UnsupportedOperationException(decryptSiteC(maskC & maskD, keyD));
      } else {
         return this;
      }
   }

   @Override
   public ChatElement editSuggest(String suggest) {
      return super.suggestCommand(suggest);
   }

   CipherTextComponent(String input) {
      super(input);
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   // Resolved by name from bootstrap(...), so the name must stay "a".
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      long localKey = key ^ 86L ^ 0x1aff19bc73c70be1L;
      if (decryptedCache[index] == null) {
         Cipher cipher;
         SecretKeyFactory factory;
         try {
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            factory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(FormatStringDecoderH.unscramble("", (byte)91, 67));
         }

         byte[] keyArray = new byte[8];
         keyArray[0] = (byte)((int)(localKey >>> 56));

         for (int order = 1; order < 8; order++) {
            keyArray[order] = (byte)((int)(localKey << order * 8 >>> 56));
         }

         cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyArray)), new IvParameterSpec(new byte[8]));
         decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings2[index])), StandardCharsets.UTF_8);
      }

      return decryptedCache[index];
   }

   private static String[] decryptedCache;

   static {
      decryptedCache = new String[decryptedCount];
      encryptedStrings2 = new String[encryptedCount];
      initEncryptedStrings();
   }

   // Bootstrap for the decrypt call sites: links them to the static method "a" (byte 97).
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         return new MutableCallSite(lookup.findStatic(CipherTextComponent.class,
               new String(new byte[]{97}, StandardCharsets.UTF_8),
               MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("", (byte)61, 68),
               CipherTextComponent.class.getClassLoader()))
            .asType(type));
      } catch (Exception e) {
         throw new RuntimeException(ErrorPrefixDecoder.decipher("", (byte)61, 65) + name
            + ErrorSeparatorDecoder.decipher("", (byte)61, 65) + type.toString(), e);
      }
   }

   private static String decryptSite(int index, long key) {
      CipherTextComponent.CallSiteCache cache = CipherTextComponent.CallSiteCache.cells.get(0);
      if (cache == null) {
         try {
            MethodHandle bootstrap = bootstrapHandle();
            Object result = CipherTextComponent.CallSiteCache.site(bootstrap, MethodHandles.lookup(), "", decryptType());
            cache = CipherTextComponent.CallSiteCache.keep(0, result, null);
         } catch (LinkageError error) {
            cache = CipherTextComponent.CallSiteCache.keep(0, null, error);
         }
      }

      try {
         CallSite site = (CallSite)cache.get();
         return (String)site.getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CipherTextComponent.CallSiteCache.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      CipherTextComponent.CallSiteCache cache = CipherTextComponent.CallSiteCache.cells.get(1);
      if (cache == null) {
         try {
            MethodHandle methodHandle = MethodHandles.lookup()
               .findStatic(CipherTextComponent.class, "", bootstrapType());
            cache = CipherTextComponent.CallSiteCache.keep(1, methodHandle, null);
         } catch (ReflectiveOperationException error) {
            cache = CipherTextComponent.CallSiteCache.keep(1, null, CipherTextComponent.CallSiteCache.failure(error));
         } catch (LinkageError error) {
            cache = CipherTextComponent.CallSiteCache.keep(1, null, error);
         }
      }

      return (MethodHandle)cache.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType decryptType() {
      Class<?>[] parameters = new Class<?>[]{int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String decryptSiteB(int index, long key) {
      CipherTextComponent.CallSiteCache cache = CipherTextComponent.CallSiteCache.cells.get(2);
      if (cache == null) {
         try {
            MethodHandle bootstrap = bootstrapHandle();
            Object result = CipherTextComponent.CallSiteCache.site(bootstrap, MethodHandles.lookup(), "", decryptType());
            cache = CipherTextComponent.CallSiteCache.keep(2, result, null);
         } catch (LinkageError error) {
            cache = CipherTextComponent.CallSiteCache.keep(2, null, error);
         }
      }

      try {
         CallSite site = (CallSite)cache.get();
         return (String)site.getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CipherTextComponent.CallSiteCache.pass(thrown);
      }
   }

   private static String decryptSiteC(int index, long key) {
      CipherTextComponent.CallSiteCache cache = CipherTextComponent.CallSiteCache.cells.get(3);
      if (cache == null) {
         try {
            MethodHandle bootstrap = bootstrapHandle();
            Object result = CipherTextComponent.CallSiteCache.site(bootstrap, MethodHandles.lookup(), "", decryptType());
            cache = CipherTextComponent.CallSiteCache.keep(3, result, null);
         } catch (LinkageError error) {
            cache = CipherTextComponent.CallSiteCache.keep(3, null, error);
         }
      }

      try {
         CallSite site = (CallSite)cache.get();
         return (String)site.getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CipherTextComponent.CallSiteCache.pass(thrown);
      }

   }

   private static final class CallSiteCache {
      static final AtomicReferenceArray<CipherTextComponent.CallSiteCache> cells = new AtomicReferenceArray<CipherTextComponent.CallSiteCache>(4);
      final Object value;
      final LinkageError error;

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CipherTextComponent.CallSiteCache keep(int index, Object value, LinkageError error) {
         cells.compareAndSet(index, null, new CipherTextComponent.CallSiteCache(value, error));
         return cells.get(index);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... args) {
         try {
            Object result = bootstrap.invokeWithArguments(args);
            if (!(result instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)result).getTarget().type().equals(args[2])) {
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

      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException cause) {
         if (cause.getCause() instanceof LinkageError) {
            return (LinkageError)cause.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
               error = new IllegalAccessError(cause.getMessage());
            }

            if (cause instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(cause.getMessage());
            }

            if (cause instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(cause.getMessage());
            }

            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
         throw (T)throwable;
      }
   }
}
