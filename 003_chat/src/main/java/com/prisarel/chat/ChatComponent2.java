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

public class ChatComponent2 {
   private static int decodedCount;
   private static int encodedCount;
   private static String[] encoded;
   private static String[] decoded;
   private static long decryptSeed;
   private static int prefixLabelIndex = 0 >>> 75 | 0 << ~75 + 1;
   private static long prefixLabelKey;
   private static long prefixLabelMask;
   private static int suffixLabelIndex;
   private static long suffixLabelKey;
   private static int contentLabelIndex;
   private static long contentLabelKey;
   private static long contentLabelMask;
   private static int styleLabelIndex;
   private static long styleLabelKey;
   private static int boldLabelIndex;
   private static long boldLabelKey;
   private static long boldLabelMask;
   private static int endLabelIndex;
   private static int endLabelIndexMask;
   private static long endLabelKey;
   private final String prefix;
   private final String content;
   private final BuildConstants style;
   private final String suffix;
   private final boolean bold;

   static {
      prefixLabelKey = Long.reverse(-2197489332120945517L);
      prefixLabelMask = Long.reverse(2161727821137838080L);
      suffixLabelIndex = Integer.reverse(Integer.MIN_VALUE);
      suffixLabelKey = Long.reverse(-35761510983107437L);
      contentLabelIndex = Integer.reverse(1073741824);
      contentLabelKey = Long.reverse(-2197489332120945517L);
      contentLabelMask = Long.reverse(2161727821137838080L);
      styleLabelIndex = (98304 >>> 47 | 98304 << ~47 + 1) & ~0;
      styleLabelKey = Long.reverse(-35761510983107437L);
      boldLabelIndex = (32 >>> 3 | 32 << ~3 + 1) & ~0;
      boldLabelKey = Long.reverse(-2197489332120945517L);
      boldLabelMask = Long.reverse(2161727821137838080L);
      endLabelIndex = Integer.reverse(-1610612736);
      endLabelIndexMask = Integer.reverse(-1);
      endLabelKey = Long.reverse(-35761510983107437L);
      decodedCount = (384 >>> 102 | 384 << ~102 + 1) & ~0;
      encodedCount = Integer.reverse(1610612736);
      decoded = new String[decodedCount];
      encoded = new String[encodedCount];
      loadEncodedStrings();
   }

   private static void loadEncodedStrings() {
      try {
         decryptSeed = -3945684861262560889L;
         long key = decryptSeed ^ 0xb66438a4a2ea3988L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(int)(key >>> 56);
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte)(int)(key << i * 8 >>> 56);
         }

         cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int size = 1;

         for (int index = 0; index < size; index++) {
            switch (index) {
               case 0:
                  encoded[0] = TextMask.unmask("", (byte)120, 65);
                  encoded[1] = TextShift.unpack("", (byte)120, 69);
                  encoded[2] = TextScramble.restore("", (byte)120, 68);
                  encoded[3] = TextCipherHelper.reveal("", (byte)120, 67);
                  encoded[4] = TextVault.unmask("", (byte)120, 65);
                  encoded[5] = TextSeal.unscramble("", (byte)120, 66);
                  break;
               case 1:
                  encoded[0] = TextLock.unmask("", (byte)120, 65);
                  encoded[1] = TextGuard.restore("", (byte)120, 68);
                  encoded[2] = TextShield.reveal("", (byte)120, 67);
                  encoded[3] = TextScramble.unpack("", (byte)120, 69);
                  encoded[4] = TextCloak.unpack("", (byte)120, 69);
                  encoded[5] = TextGuard.unmask("", (byte)120, 65);
                  break;
               case 2:
                  encoded[0] = TextVeil.unmask("", (byte)120, 65);
                  break;
               case 4:
                  encoded[0] = TextCipherHelper.unpack("", (byte)120, 69);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Bootstrap that binds each label call site to a(int, long).
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         return new MutableCallSite(lookup.findStatic(ChatComponent2.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(TextWrap.unmask("", (byte)86, 65), ChatComponent2.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         throw new RuntimeException(TextScramble.restore("", (byte)86, 68) + name + TextCipherHelper.unpack("", (byte)86, 69) + type.toString(), e);
      }
   }

   public ChatComponent2(String prefix, String suffix, String content, BuildConstants style, boolean bold) {
      this.prefix = prefix;
      this.suffix = suffix;
      this.content = content;
      this.style = style;
      this.bold = bold;
   }

   public String getContent() {
      return this.content;
   }

   public String getPrefix() {
      return this.prefix;
   }

   // Decrypts the string at the given index once and caches it.
   private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      long key = seed ^ 0x78L ^ 0xb66438a4a2ea3988L;
      if (decoded[index] == null) {
         Cipher cipher;
         SecretKeyFactory factory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(TextKnot.unwrap("", (byte)93, 70));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         decoded[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encoded[index])), StandardCharsets.UTF_8);
      }

      return decoded[index];
   }

   @Override
   public String toString() {
      return prefixLabel(prefixLabelIndex, prefixLabelKey ^ prefixLabelMask) + this.getPrefix() + suffixLabel(suffixLabelIndex, suffixLabelKey) + this.getSuffix() + contentLabel(contentLabelIndex, contentLabelKey ^ contentLabelMask) + this.getContent() + styleLabel(styleLabelIndex, styleLabelKey) + this.getStyle() + boldLabel(boldLabelIndex, boldLabelKey ^ boldLabelMask) + this.isBold() + endLabel(endLabelIndex & endLabelIndexMask, endLabelKey);
   }

   public BuildConstants getStyle() {
      return this.style;
   }

   public String getSuffix() {
      return this.suffix;
   }

   public boolean isBold() {
      return this.bold;
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static String prefixLabel(int index, long seed) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", labelType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ChatComponent2.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }
      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType labelType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String suffixLabel(int index, long seed) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", labelType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String contentLabel(int index, long seed) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", labelType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String styleLabel(int index, long seed) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", labelType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String boldLabel(int index, long seed) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", labelType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String endLabel(int index, long seed) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", labelType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }
      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static final class Linkage {
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(7);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return (Linkage)cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... args) {
         Object callSite;
         try {
            callSite = bootstrap.invokeWithArguments(args);
            if (!(callSite instanceof CallSite)) {
               throw new ClassCastException();
            }

            if (!((CallSite)callSite).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }

         return callSite;
      }

      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }

            return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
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

      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         throw (T) t;
      }
   }
}
