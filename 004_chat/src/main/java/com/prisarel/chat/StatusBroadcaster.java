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

public class StatusBroadcaster extends ChatMessageWrapper {
   private static int cacheSize;
   private static long cacheKeyBase;
   private static int countJ;
   private static int emptyMarker;
   private static int initialState;
   private static String[] decryptedCache;
   private static long keyE2;
   private static int countI;
   private static long keyJ1;
   private static long keyC2;
   private static int maskI;
   private static long keySeed;
   private static long keyJ2;
   private static int countD;
   private static int countC;
   private static long keyD2;
   private static int indexF;
   private static int indexG;
   private static long keyF;
   private static int offsetA;
   private static long keyD1;
   private static int fullStateMask;
   private static long keyE1;
   private static long keyG1;
   private static long cacheTimeoutNanos;
   private static long keyA3;
   private static long keyA2;
   private static long keyC1;
   private static int countB;
   private static long keyA1;
   private static int countA;
   private static int indexB;
   private static int encryptedSize;
   private static int reversedZero = Integer.reverse(0);
   private static int maskH;
   private static long keyH;
   private static int indexJ;
   private static int countE;
   private static int countF;
   private static String[] encryptedStrings;
   private static int indexD;
   private static long keyG2;

   static {
      keyA1 = Long.reverse(-4583755939416914577L);
      offsetA = Integer.reverse(Integer.MIN_VALUE);
      keyA2 = Long.reverse(7089574294727411055L);
      keyA3 = Long.reverse(-6773413839565225984L);
      countA = Integer.reverse(0);
      indexB = (32 >>> 100 | 32 << -100) & ~0;
      cacheKeyBase = Long.reverse(7089574294727411055L);
      cacheTimeoutNanos = Long.reverse(-6773413839565225984L);
      countB = Integer.reverse(0);
      fullStateMask = Integer.reverse(-1073741824);
      keyC1 = Long.reverse(7089574294727411055L);
      keyC2 = Long.reverse(-6773413839565225984L);
      countC = (0 >>> 44 | 0 << ~44 + 1) & ~0;
      indexD = 1 >>> 62 | 1 << ~62 + 1;
      keyD1 = Long.reverse(7089574294727411055L);
      keyD2 = Long.reverse(-6773413839565225984L);
      countD = (0 >>> 216 | 0 << ~216 + 1) & ~0;
      initialState = (20971520 >>> 182 | 20971520 << -182) & ~0;
      keyE1 = Long.reverse(7089574294727411055L);
      keyE2 = Long.reverse(-6773413839565225984L);
      countE = Integer.reverse(0);
      indexF = Integer.reverse(1610612736);
      keyF = Long.reverse(-4583755939416914577L);
      countF = 0 >>> 23 | 0 << ~23 + 1;
      indexG = (58720256 >>> 247 | 58720256 << -247) & ~0;
      keyG1 = Long.reverse(-4583755939416914577L);
      maskH = Integer.reverse(268435456);
      maskI = -1 >>> 49 | -1 << ~49 + 1;
      keyG2 = Long.reverse(-4583755939416914577L);
      emptyMarker = Integer.reverse(-1879048192);
      keyH = Long.reverse(-4583755939416914577L);
      countI = (0 >>> 16 | 0 << -16) & ~0;
      indexJ = Integer.reverse(1342177280);
      keyJ1 = Long.reverse(7089574294727411055L);
      keyJ2 = Long.reverse(-6773413839565225984L);
      countJ = (0 >>> 241 | 0 << -241) & ~0;
      cacheSize = Integer.reverse(-805306368);
      encryptedSize = (88 >>> 131 | 88 << -131) & ~0;
      decryptedCache = new String[cacheSize];
      encryptedStrings = new String[encryptedSize];
      initTables();
   }

   // Links every string call site to a(int, long).
   private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         Class<?> owner = StatusBroadcaster.class;
         String targetName = new String(new byte[]{97}, StandardCharsets.UTF_8);
         MethodType targetType = MethodType.fromMethodDescriptorString(StringDecoder13.unscramble("", (byte) 112, 67),
               StatusBroadcaster.class.getClassLoader());
         return new MutableCallSite(lookup.findStatic(owner, targetName, targetType).asType(type));
      } catch (Exception failure) {
         StringBuilder message = (new StringBuilder(StringDecoder15.restore("", (byte) 112, 70))).append(name).append(LabelCodec.unscramble("", (byte) 112, 67));
         StringBuilder fullMessage = message.append(type.toString());
         throw new RuntimeException(fullMessage.toString(), failure);
      }
   }

   private static void initTables() {
      try {
         keySeed = -674432038998325690L;
         long keyBits = keySeed ^ 0x8017182da148c699L;
         Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (keyBits >>> 56);
         for (int position = 1; position < 8; position++) {
            keyBytes[position] = (byte) (int) (keyBits << position * 8 >>> 56);
         }
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int rounds = 1;

         for (int round = 0; round < rounds; round++) {
            switch (round) {
               case 0:
                  encryptedStrings[0] = StringDecoderThree.unscramble("", (byte) 78, 67);
                  encryptedStrings[1] = StringDecoderC.restore("", (byte) 78, 70);
                  encryptedStrings[2] = LabelCodec.decode("", (byte) 78, 65);
                  encryptedStrings[3] = StringDecoderF.decrypt("", (byte) 78, 66);
                  encryptedStrings[4] = StringDecoderThree.decode("", (byte) 78, 65);
                  encryptedStrings[5] = StringDecoder4.decrypt("", (byte) 78, 66);
                  encryptedStrings[6] = StringDecoder17.reveal("", (byte) 78, 68);
                  encryptedStrings[7] = MessageStringDecrypter.reveal("", (byte) 78, 68);
                  encryptedStrings[8] = StringDecoder13.restore("", (byte) 78, 70);
                  encryptedStrings[9] = StringDecoder9.decrypt("", (byte) 78, 66);
                  encryptedStrings[10] = DescriptorDecoder.unscramble("", (byte) 78, 67);
                  break;
               case 1:
                  encryptedStrings[0] = PhraseCodec.restore("", (byte) 78, 70);
                  encryptedStrings[1] = LabelCodec.unscramble("", (byte) 78, 67);
                  encryptedStrings[2] = StringDecoder12.decode("", (byte) 78, 65);
                  encryptedStrings[3] = ErrorCodec.decode("", (byte) 78, 65);
                  encryptedStrings[4] = StringDecoderC.unmask("", (byte) 78, 69);
                  encryptedStrings[5] = StringDecoder8.restore("", (byte) 78, 70);
                  encryptedStrings[6] = StringDecoder8.decode("", (byte) 78, 65);
                  encryptedStrings[7] = StringDecoder5.unmask("", (byte) 78, 69);
                  encryptedStrings[8] = StringDecoder16.restore("", (byte) 78, 70);
                  encryptedStrings[9] = LabelCodec.reveal("", (byte) 78, 68);
                  encryptedStrings[10] = StringDecoder17.decrypt("", (byte) 78, 66);
                  break;
               case 2:
                  encryptedStrings[0] = StringDecoderD.decrypt("", (byte) 78, 66);
                  break;
               case 4:
                  encryptedStrings[0] = ByteStringDecoder.reveal("", (byte) 78, 68);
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
   public void onEnable() {
      CacheMode mode = this.getPlayerManager().getLogger().getSender();
      String prefix = prefixText(reversedZero, keyA1);
      CacheLogger.log(prefix + firstLineText(offsetA, keyA2 ^ keyA3), new Object[countA]);
      CacheLogger.log(prefix + secondLineText(indexB, cacheKeyBase ^ cacheTimeoutNanos), new Object[countB]);
      CacheLogger.log(prefix + thirdLineText(fullStateMask, keyC1 ^ keyC2), new Object[countC]);
      CacheLogger.log(prefix + fourthLineText(indexD, keyD1 ^ keyD2), new Object[countD]);
      CacheLogger.log(prefix + fifthLineText(initialState, keyE1 ^ keyE2), new Object[countE]);
      CacheLogger.log(prefix + sixthLineText(indexF, keyF), new Object[countF]);
      CacheLogger.log(prefix + versionLabelText(indexG, keyG1) + this.getVersion()
            + (mode != CacheMode.NONE
            ? statusLabelText(maskH & maskI, keyG2) + mode : fallbackStatusText(emptyMarker, keyH)), new Object[countI]);
      CacheLogger.log(closingLineText(indexJ, keyJ1 ^ keyJ2), new Object[countJ]);
   }

   // Decrypts the string at the given index once and caches it.
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      long keyBits = key ^ 0x45L ^ 0x8017182da148c699L;
      if (decryptedCache[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         } catch (Exception failure) {
            throw new RuntimeException(DescriptorDecoder.unmask("", (byte) 51, 69));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (keyBits >>> 56);
         for (int position = 1; position < 8; position++) {
            keyBytes[position] = (byte) (int) (keyBits << position * 8 >>> 56);
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
      }

      return decryptedCache[index];
   }

   // Throws any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static String prefixText(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(0, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      CallSiteLinker linked = CallSiteLinker.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(1,
                  MethodHandles.lookup().findStatic(StatusBroadcaster.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(1, null, error);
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

   private static String firstLineText(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String secondLineText(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String thirdLineText(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String fourthLineText(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String fifthLineText(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String sixthLineText(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(7, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String versionLabelText(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(8, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String statusLabelText(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(9, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String fallbackStatusText(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(10, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String closingLineText(int index, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(11, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   // Lazily links and caches the call sites and the bootstrap handle.
   private static final class CallSiteLinker {
      static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<CallSiteLinker>(12);
      final Object value;
      final LinkageError error;

      CallSiteLinker(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinker keep(int cell, Object body, LinkageError loadError) {
         CallSiteLinker next = new CallSiteLinker(body, loadError);
         cells.compareAndSet(cell, null, next);
         return cells.get(cell);
      }

      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object candidate = bootstrap.invokeWithArguments(arguments);
            if (!(candidate instanceof java.lang.invoke.CallSite)) {
               throw new ClassCastException();
            }
            java.lang.invoke.CallSite site = (java.lang.invoke.CallSite) candidate;
            if (!site.getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return site;
         } catch (Error error) {
            throw error;
         } catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable throwable) {
            throw new BootstrapMethodError(throwable);
         }
      }

      static LinkageError failure(ReflectiveOperationException error) {
         if (error.getCause() instanceof LinkageError) {
            return (LinkageError) error.getCause();
         }
         LinkageError result = new IncompatibleClassChangeError(error.getMessage());
         if (error instanceof IllegalAccessException) {
            result = new IllegalAccessError(error.getMessage());
         }
         if (error instanceof NoSuchMethodException) {
            result = new NoSuchMethodError(error.getMessage());
         }
         if (error instanceof NoSuchFieldException) {
            result = new NoSuchFieldError(error.getMessage());
         }
         result.initCause(error.getCause() == null ? error : error.getCause());
         return result;
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
