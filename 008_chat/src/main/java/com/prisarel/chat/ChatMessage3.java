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

import lombok.Generated;

public class ChatMessage3 {
   private static int seedIndex4;
   private static int cacheSize;
   private static long desKey;
   private static long seedLong2;
   private final DatabaseKind style;
   private static int seedIndex3;
   private final String format;
   private static long seedLong4;
   private final String prefix;
   private static int seedIndex0 = 0 >>> 14 | 0 << -14 & -1;
   private static long seedLong9;
   private static long seedLong5;
   private static int seedIndex5;
   private static long seedLong6;
   private static long seedLong7;
   private static int maskIndex3;
   private static int seedIndex1;
   private static long seedLong3;
   private final String suffix;
   private static long seedLong8;
   private static long seedLong0 = Long.reverse(5557194367263860781L);
   private static String[] encodedStrings;
   private static long seedLong1 = Long.reverse(3458764513820540928L);
   private static int keyCacheSize;
   private final boolean enabled;
   private static int seedIndex2;
   private static String[] decryptCache;

   @Generated
   public String getSuffix() {
      return this.suffix;
   }

   @Generated
   public ChatMessage3(String prefix, String suffix, String format, DatabaseKind style, boolean enabled) {
      this.prefix = prefix;
      this.suffix = suffix;
      this.format = format;
      this.style = style;
      this.enabled = enabled;
   }

   @Generated
   public DatabaseKind getStyle() {
      return this.style;
   }

   // Fills the table of encrypted strings that a(int, long) decrypts on demand.
   private static void initEncodedStrings() {
      try {
         desKey = -5470174738783864654L;
         long keyValue = desKey ^ 0x1b8df94a66746f58L;
         Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(keyValue >>> 56));

         for(int index = 1; index < 8; ++index) {
            keyBytes[index] = (byte)((int)(keyValue << index * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int steps = 1;

         for(int step = 0; step < steps; ++step) {
            switch(step) {
            case 0:
               encodedStrings[0] = StringDecoder14.unscramble(new String(new byte[0], StandardCharsets.UTF_8), (byte)36, '\u0046');
               encodedStrings[1] = StringCipherC.decipher(new String(new byte[0], StandardCharsets.UTF_8), (byte)36, '\u0044');
               encodedStrings[2] = FormatStringDecoderF.unmask(new String(new byte[0], StandardCharsets.UTF_8), (byte)36, '\u0045');
               encodedStrings[3] = StringDecoder10.unscramble(new String(new byte[0], StandardCharsets.UTF_8), (byte)36, '\u0046');
               encodedStrings[4] = StringDecoder20.decode(new String(new byte[0], StandardCharsets.UTF_8), (byte)36, '\u0042');
               encodedStrings[5] = StringDecoder7.unmask(new String(new byte[0], StandardCharsets.UTF_8), (byte)36, '\u0045');
               break;
            case 1:
               encodedStrings[0] = StringDecryptorB.unscramble(new String(new byte[0], StandardCharsets.UTF_8), (byte)36, '\u0046');
               encodedStrings[1] = FormatStringDecoderF.decipher(new String(new byte[0], StandardCharsets.UTF_8), (byte)36, '\u0044');
               encodedStrings[2] = StringDecoder12.unscramble(new String(new byte[0], StandardCharsets.UTF_8), (byte)36, '\u0046');
               encodedStrings[3] = FormatStringDecoderA.unmask(new String(new byte[0], StandardCharsets.UTF_8), (byte)36, '\u0045');
               encodedStrings[4] = StringDecryptor.unscramble(new String(new byte[0], StandardCharsets.UTF_8), (byte)36, '\u0046');
               encodedStrings[5] = StringDecoder20.unmask(new String(new byte[0], StandardCharsets.UTF_8), (byte)36, '\u0045');
               break;
            case 2:
               encodedStrings[0] = FormatStringDecoderF.decode(new String(new byte[0], StandardCharsets.UTF_8), (byte)36, '\u0042');
               break;
            case 4:
               encodedStrings[0] = StringDecryptorI.decipher(new String(new byte[0], StandardCharsets.UTF_8), (byte)36, '\u0044');
               break;
            default:
               break;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Decrypts and caches an entry of the string table; the call-site bootstrap resolves this method by its name.
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
         InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      long keyValue = key ^ 12L ^ 0x1b8df94a66746f58L;
      if(decryptCache[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         } catch (Exception exception) {
            throw new RuntimeException(StringPoolH.unscramble(new String(new byte[0], StandardCharsets.UTF_8), (byte)32, '\u0046'));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(keyValue >>> 56));

         for(int position = 1; position < 8; ++position) {
            keyBytes[position] = (byte)((int)(keyValue << position * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         decryptCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
      }

      return decryptCache[index];
   }

   @Generated
   public String getFormat() {
      return this.format;
   }

   @Generated
   public boolean isEnabled() {
      return this.enabled;
   }

   @Override
   @Generated
   public String toString() {
      return concatSite0(seedIndex0, seedLong0 ^ seedLong1) + this.getPrefix() + concatSite1(seedIndex1, seedLong2) + this.getSuffix() + concatSite2(seedIndex2, seedLong3 ^ seedLong4) + this.getFormat() + concatSite3(seedIndex3 & maskIndex3, seedLong5) + this.getStyle() + concatSite4(seedIndex4, seedLong6 ^ seedLong7) + this.isEnabled() + concatSite5(seedIndex5, seedLong8 ^ seedLong9);
   }

   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         return new MutableCallSite(lookup.findStatic(ChatMessage3.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.decode(new String(new byte[0], StandardCharsets.UTF_8), (byte)95, 'B'), ChatMessage3.class.getClassLoader())).asType(type));
      } catch (Exception exception) {
         throw new RuntimeException(StringPoolH.unscramble(new String(new byte[0], StandardCharsets.UTF_8), (byte)95, '\u0046') + name + FormatStringDecoderG.decrypt(new String(new byte[0], StandardCharsets.UTF_8), (byte)95, 'C') + type.toString(), exception);
      }
   }

   @Generated
   public String getPrefix() {
      return this.prefix;
   }

   static {
      seedIndex1 = Integer.reverse(-2147483648);
      seedLong2 = Long.reverse(9015958881084401709L);
      seedIndex2 = 2048 >>> 234 | 2048 << ~234 + 1;
      seedLong3 = Long.reverse(5557194367263860781L);
      seedLong4 = Long.reverse(3458764513820540928L);
      seedIndex3 = Integer.reverse(-1073741824);
      maskIndex3 = -1 >>> 2 | -1 << -2 & -1;
      seedLong5 = Long.reverse(9015958881084401709L);
      seedIndex4 = Integer.reverse(536870912);
      seedLong6 = Long.reverse(5557194367263860781L);
      seedLong7 = Long.reverse(3458764513820540928L);
      seedIndex5 = Integer.reverse(-1610612736);
      seedLong8 = Long.reverse(5557194367263860781L);
      seedLong9 = Long.reverse(3458764513820540928L);
      cacheSize = Integer.reverse(1610612736);
      keyCacheSize = 24 >>> 34 | 24 << ~34 + 1;
      decryptCache = new String[cacheSize];
      encodedStrings = new String[keyCacheSize];
      initEncodedStrings();
   }

   // Throws any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static String concatSite0(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(0);
      if(linked == null) {
         try {
            linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", concatType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      CallSiteCache linked = CallSiteCache.cells.get(1);
      if(linked == null) {
         try {
            linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatMessage3.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType concatType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String concatSite1(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(2);
      if(linked == null) {
         try {
            linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", concatType()), null);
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

   private static String concatSite2(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(3);
      if(linked == null) {
         try {
            linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", concatType()), null);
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

   private static String concatSite3(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(4);
      if(linked == null) {
         try {
            linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", concatType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String concatSite4(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(5);
      if(linked == null) {
         try {
            linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", concatType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String concatSite5(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(6);
      if(linked == null) {
         try {
            linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", concatType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   // Lazily linked call sites and method handles, each kept once per cell.
   private static final class CallSiteCache {
      static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(7);
      final Object value;
      final LinkageError error;

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         }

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

         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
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

      static CallSiteCache keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteCache(value, error));
         return cells.get(cell);
      }
   }
}
