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
import lombok.Getter;

@Getter
public class EncryptedStrings {

   private static int kindLabelIndex;
   private final String title;
   private static String[] decrypted;
   private static long closingLabelKey;
   private static int titleLabelIndex = (0 >>> 115 | 0 << -115) & ~0;
   private final boolean enabled;
   private static int closingLabelMask;
   private final String note;
   private static int noteLabelIndex;
   private static long titleLabelMask;
   private static long titleLabelKey = Long.reverse(-4641409517775073144L);
   private final String author;
   private static long authorLabelMask;
   private static int encryptedCount;
   private static int noteLabelMask;
   private final ChatChannelType kind;
   private static int closingLabelIndex;
   private static int decryptedCount;
   private static long kindLabelKey;
   private static int authorLabelIndex;
   private static long noteLabelKey;
   private static String[] encrypted;
   private static long keySeed;
   private static long enabledLabelKey;
   private static long enabledLabelMask;
   private static int enabledLabelIndex;
   private static long authorLabelKey;

   static {
      titleLabelMask = Long.reverse(-1729382256910270464L);
      noteLabelIndex = 32 >>> 37 | 32 << ~37 + 1;
      noteLabelMask = (-1 >>> 15 | -1 << -15) & ~0;
      noteLabelKey = Long.reverse(6311344775989973128L);
      authorLabelIndex = Integer.reverse(1073741824);
      authorLabelKey = Long.reverse(-4641409517775073144L);
      authorLabelMask = Long.reverse(-1729382256910270464L);
      kindLabelIndex = (805306368 >>> 188 | 805306368 << -188) & ~0;
      kindLabelKey = Long.reverse(6311344775989973128L);
      enabledLabelIndex = (4 >>> 160 | 4 << ~160 + 1) & ~0;
      enabledLabelKey = Long.reverse(-4641409517775073144L);
      enabledLabelMask = Long.reverse(-1729382256910270464L);
      closingLabelIndex = (1342177280 >>> 188 | 1342177280 << -188) & ~0;
      closingLabelMask = Integer.reverse(-1);
      closingLabelKey = Long.reverse(6311344775989973128L);
      decryptedCount = (192 >>> 165 | 192 << ~165 + 1) & ~0;
      encryptedCount = Integer.reverse(1610612736);
      decrypted = new String[decryptedCount];
      encrypted = new String[encryptedCount];
      initTables();
   }

   @Generated
   public EncryptedStrings(String title, String note, String author, ChatChannelType kind, boolean enabled) {
      this.title = title;
      this.note = note;
      this.author = author;
      this.kind = kind;
      this.enabled = enabled;
   }

   // Decrypts the string at the given index once and caches it; the bootstrap method looks this up by name
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      long desKey = key ^ 0x17L ^ 0xe30fce845bbb0062L;
      if (decrypted[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(DecodedStrings.resolve("", (byte) 94, 69));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (desKey >>> 56);

         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (int) (desKey << i * 8 >>> 56);
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         decrypted[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[index])), StandardCharsets.UTF_8);
      }

      return decrypted[index];
   }

   @Override
   @Generated
   public String toString() {
      return linkSite0(titleLabelIndex, titleLabelKey ^ titleLabelMask) + getTitle()
            + linkSite1(noteLabelIndex & noteLabelMask, noteLabelKey) + getNote()
            + linkSite2(authorLabelIndex, authorLabelKey ^ authorLabelMask) + getAuthor()
            + linkSite3(kindLabelIndex, kindLabelKey) + getKind()
            + linkSite4(enabledLabelIndex, enabledLabelKey ^ enabledLabelMask) + isEnabled()
            + linkSite5(closingLabelIndex & closingLabelMask, closingLabelKey);
   }

   // Fills the table of encrypted strings
   private static void initTables() {
      try {
         keySeed = 1227907928202570237L;
         long desKey = keySeed ^ 0xe30fce845bbb0062L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (desKey >>> 56);

         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (int) (desKey << i * 8 >>> 56);
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

         int rounds = 1;
         for (int round = 0; round < rounds; round++) {
            switch (round) {
               case 0:
                  encrypted[0] = StringDecoder17.restore("", (byte) 125, 66);
                  encrypted[1] = LabelCodec.unpack("", (byte) 125, 70);
                  encrypted[2] = DescriptorDecoder.recover("", (byte) 125, 68);
                  encrypted[3] = StringDecoder12.unpack("", (byte) 125, 70);
                  encrypted[4] = MessageFormatter.recover("", (byte) 125, 68);
                  encrypted[5] = SecondaryStringDecoder.decode("", (byte) 125, 65);
                  break;
               case 1:
                  encrypted[0] = DescriptorDecoder.decode("", (byte) 125, 65);
                  encrypted[1] = StringDecoder10.recover("", (byte) 125, 68);
                  encrypted[2] = StringDecoder9.reveal("", (byte) 125, 67);
                  encrypted[3] = StringDecoder8.decode("", (byte) 125, 65);
                  encrypted[4] = StringDecoder15.reveal("", (byte) 125, 67);
                  encrypted[5] = LabelCodec.restore("", (byte) 125, 66);
                  break;
               case 2:
                  encrypted[0] = StringDecoderD.restore("", (byte) 125, 66);
                  break;
               case 4:
                  encrypted[0] = StringDecoder12.restore("", (byte) 125, 66);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Links each call site to the decryption method
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         return new MutableCallSite(lookup.findStatic(EncryptedStrings.class,
               new String(new byte[]{97}, StandardCharsets.UTF_8),
               MethodType.fromMethodDescriptorString(DecodedStrings.unpack("", (byte) 48, 70), EncryptedStrings.class.getClassLoader()))
               .asType(type));
      } catch (Exception e) {
         throw new RuntimeException(MessageDecoder.resolve("", (byte) 48, 69) + name
               + DetailDecoder.unpack("", (byte) 48, 70) + type.toString(), e);
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static String linkSite0(int index, long key) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(EncryptedStrings.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType siteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String linkSite1(int index, long key) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String linkSite2(int index, long key) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String linkSite3(int index, long key) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String linkSite4(int index, long key) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String linkSite5(int index, long key) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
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

      static Linkage keep(int index, Object value, LinkageError error) {
         cells.compareAndSet(index, null, new Linkage(value, error));
         return cells.get(index);
      }

      Object get() {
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
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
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
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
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

         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
