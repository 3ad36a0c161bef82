package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;

public class ItemChatRenderer implements ChatRenderer {

   private static int convertMissingPrefixKey;
   private static Method resultMethod;
   private static int firstWarningKey = Integer.reverse(0);
   private static int convertMethodKey;
   private static int secondItemClassKey;
   private static long convertMissingPrefixSeed;
   private static int convertMissingSuffixKey;
   private static int itemMissingKey;
   private static int converterMissingMask;
   private static int converterClassKey;
   private static long lastWarningSeed;
   private static long secondHolderClassSeed;
   private static int secondHolderClassKey;
   private static int encodedSize;
   private static int thirdItemClassKey;
   private static int decodedSize;
   private static String[] adress_text = null;
   private static long privateBaseKey;
   private static long firstHolderClassSeed;
   private static int firstWarningArgs;
   private static long itemMissingSeed;
   private static int converterMissingKey;
   private static long initFailedMix;
   protected static Method toComponentMethod;
   private static int lastWarningKey;
   private static long converterMissingSeed;
   private static int secondWarningKey;
   private static int firstWarningMask = -1 >>> 191 | -1 << ~191 + 1;
   private static int renderFailedArgs;
   private static int versionWarningKey;
   private static long secondItemClassMix;
   private static long versionWarningSeed;
   private static int firstItemClassKey;
   private static long initFailedSeed;
   private static long secondItemClassSeed;
   private static int holderMissingKey;
   private static long convertMissingSuffixMix;
   private static String[] decodedStrings;
   private static long convertMethodSeed;
   private static long renderFailedSeed;
   private static long secondWarningSeed;
   private static long renderFailedMix;
   private static long firstItemClassSeed;
   private static long holderMissingMix;
   private static int firstHolderClassKey;
   protected static boolean warningLogged;
   private static long converterClassSeed;
   private static long lastWarningMix;
   private static int warnedValue;
   private static long firstItemClassMix;
   private static long thirdItemClassSeed;
   private static int secondWarningArgs;
   private static int convertMissingPrefixMask;
   private static long firstWarningSeed = Long.reverse(4385283293114386993L);
   private static int lastWarningArgs;
   private static int initFailedKey;
   private static int renderFailedKey;
   private static long convertMissingSuffixSeed;
   private static long holderMissingSeed;
   public static final ItemChatRenderer instance;
   private static Class holderClass;
   private static int versionWarningArgs;
   private static long thirdItemClassMix;

   @Generated
   public static ItemChatRenderer getInstance() {
      return instance;
   }

   @Override
   @Nullable
   public ChatComponent render(ChatComponent builder, ItemStack item) {
      if (resultMethod == null) {
         if (!warningLogged) {
            ErrorLogger.log(firstWarning(firstWarningKey & firstWarningMask, firstWarningSeed), new Object[firstWarningArgs]);
            ErrorLogger.log(secondWarning(secondWarningKey, secondWarningSeed), new Object[secondWarningArgs]);
            ErrorLogger.log(versionWarning(versionWarningKey, versionWarningSeed) + Bukkit.getServer().getVersion(), new Object[versionWarningArgs]);
            ErrorLogger.log(lastWarning(lastWarningKey, lastWarningSeed ^ lastWarningMix), new Object[lastWarningArgs]);
            warningLogged = warnedValue != 0;
         }

         return null;
      } else {
         try {
            Object providerInstance = holderClass.newInstance();
            Object nmsChatComponent = toComponentMethod.invoke(null, new Object[]{item});
            if (nmsChatComponent == null) {
               return null;
            } else {
               Object messageObj = resultMethod.invoke(nmsChatComponent, new Object[]{providerInstance});
               if (messageObj == null) {
                  return null;
               } else {
                  TextEntry formatted = ChatTextUtil.parseServerAddress(messageObj.toString());
                  return formatted == null ? null : builder.build(formatted.id, formatted.count, formatted.tag);
               }
            }
         } catch (ReflectiveOperationException exception) {
            ErrorLogger.logError(renderFailedMessage(renderFailedKey, renderFailedSeed ^ renderFailedMix), exception, new Object[renderFailedArgs]);
            return null;
         }
      }
   }

   @Generated
   private ItemChatRenderer() {
   }

   // Decrypts entry index of the encrypted string table once and caches it.
   private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
         InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      long key = seed ^ 90L ^ 0x293c5ffea8b8b138L;
      if (decodedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance("");
            keyFactory = SecretKeyFactory.getInstance("");
         } catch (Exception exception) {
            throw new RuntimeException(StringArchive.unmask("", (byte)32, 66));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int position = 1; position < 8; ++position) {
            keyBytes[position] = (byte)((int)(key << position * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(adress_text[index])), StandardCharsets.UTF_8);
      }

      return decodedStrings[index];
   }

   // Bootstrap that links a string call site to a(int, long).
   private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         return new MutableCallSite(lookup.findStatic(ItemChatRenderer.class,
               new String(new byte[]{97}, StandardCharsets.UTF_8),
               MethodType.fromMethodDescriptorString(StringArchive.unfold("", (byte)85, 70),
                     ItemChatRenderer.class.getClassLoader())).asType(type));
      } catch (Exception exception) {
         throw new RuntimeException(StringLedger.unwrap("", (byte)85, 68) + name + StringRegister.unshuffle("", (byte)85, 67)
               + type.toString(), exception);
      }
   }

   private static void initStrings() {
      try {
         privateBaseKey = -8335158240775644314L;
         long key = privateBaseKey ^ 0x293c5ffea8b8b138L;
         Cipher cipher = Cipher.getInstance("");
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("");
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int position = 1; position < 8; ++position) {
            keyBytes[position] = (byte)((int)(key << position * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int passes = 1;

         for(int pass = 0; pass < passes; ++pass) {
            switch(pass) {
            case 0:
               adress_text[0] = StringArchive.unscramble("", (byte)106, 65);
               adress_text[1] = StringCatalog.unpack("", (byte)106, 69);
               adress_text[2] = StringIndex.unmask("", (byte)106, 66);
               adress_text[3] = StringRegistry.unpack("", (byte)106, 69);
               adress_text[4] = StringVault.unwrap("", (byte)106, 68);
               adress_text[5] = StringDepot.unshuffle("", (byte)106, 67);
               adress_text[6] = StringIndex.unwrap("", (byte)106, 68);
               adress_text[7] = StringVault.unpack("", (byte)106, 69);
               adress_text[8] = StringCache.unscramble("", (byte)106, 65);
               adress_text[9] = StringLedger.unmask("", (byte)106, 66);
               adress_text[10] = StringReserve.unshuffle("", (byte)106, 67);
               adress_text[11] = StringStock.unscramble("", (byte)106, 65);
               adress_text[12] = StringStock.unwrap("", (byte)106, 68);
               adress_text[13] = StringRepository.unscramble("", (byte)106, 65);
               adress_text[14] = StringPool.unfold("", (byte)106, 70);
               adress_text[15] = StringPool.unfold("", (byte)106, 70);
               adress_text[16] = StringRepository.unshuffle("", (byte)106, 67);
               adress_text[17] = StringStash.unfold("", (byte)106, 70);
               break;
            case 1:
               adress_text[0] = StringStock.unshuffle("", (byte)106, 67);
               adress_text[1] = StringCatalog.unfold("", (byte)106, 70);
               adress_text[2] = StringIndex.unfold("", (byte)106, 70);
               adress_text[3] = StringVault.unshuffle("", (byte)106, 67);
               adress_text[4] = StringStore.unfold("", (byte)106, 70);
               adress_text[5] = StringCache.unmask("", (byte)106, 66);
               adress_text[6] = StringReserve.unwrap("", (byte)106, 68);
               adress_text[7] = StringBank.unscramble("", (byte)106, 65);
               adress_text[8] = StringRepository.unwrap("", (byte)106, 68);
               adress_text[9] = StringPool.unscramble("", (byte)106, 65);
               adress_text[10] = StringLibrary.unmask("", (byte)106, 66);
               adress_text[11] = StringVault.unwrap("", (byte)106, 68);
               adress_text[12] = StringDeposit.unfold("", (byte)106, 70);
               adress_text[13] = StringHoard.unfold("", (byte)106, 70);
               adress_text[14] = StringDepot.unscramble("", (byte)106, 65);
               adress_text[15] = StringKeep.unscramble("", (byte)106, 65);
               adress_text[16] = StringReservoir.unfold("", (byte)106, 70);
               adress_text[17] = StringRegistry.unfold("", (byte)106, 70);
               break;
            case 2:
               adress_text[0] = StringHoard.unpack("", (byte)106, 69);
               break;
            case 4:
               adress_text[0] = StringStash.unwrap("", (byte)106, 68);
               break;
            default:
               break;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static String converterClassName(int key, long seed) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ItemChatRenderer.class, "", bootstrapType()), null);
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

   private static MethodType siteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String converterMissingMessage(int key, long seed) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String firstItemClassName(int key, long seed) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String secondItemClassName(int key, long seed) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String thirdItemClassName(int key, long seed) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String itemMissingMessage(int key, long seed) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String convertMethodName(int key, long seed) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String convertMissingPrefix(int key, long seed) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String convertMissingSuffix(int key, long seed) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String firstHolderClassName(int key, long seed) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String secondHolderClassName(int key, long seed) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String holderMissingMessage(int key, long seed) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String initFailedMessage(int key, long seed) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String firstWarning(int key, long seed) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String secondWarning(int key, long seed) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String versionWarning(int key, long seed) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String lastWarning(int key, long seed) {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String renderFailedMessage(int key, long seed) {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   static {
      firstWarningArgs = Integer.reverse(0);
      secondWarningKey = (1048576 >>> 148 | 1048576 << -148) & ~0;
      secondWarningSeed = Long.reverse(4385283293114386993L);
      secondWarningArgs = 0 >>> 59 | 0 << -59;
      versionWarningKey = 32768 >>> 78 | 32768 << ~78 + 1;
      versionWarningSeed = Long.reverse(4385283293114386993L);
      versionWarningArgs = (0 >>> 6 | 0 << ~6 + 1) & ~0;
      lastWarningKey = Integer.reverse(-1073741824);
      lastWarningSeed = Long.reverse(7411702242707360305L);
      lastWarningMix = Long.reverse(6485183463413514240L);
      lastWarningArgs = Integer.reverse(0);
      warnedValue = 1 >>> 64 | 1 << -64;
      renderFailedKey = 67108864 >>> 24 | 67108864 << ~24 + 1;
      renderFailedSeed = Long.reverse(7411702242707360305L);
      renderFailedMix = Long.reverse(6485183463413514240L);
      renderFailedArgs = Integer.reverse(0);
      decodedSize = (36864 >>> 107 | 36864 << -107) & ~0;
      encodedSize = Integer.reverse(1207959552);
      converterClassKey = 1280 >>> 104 | 1280 << -104;
      converterClassSeed = Long.reverse(4385283293114386993L);
      converterMissingKey = Integer.reverse(1610612736);
      converterMissingMask = (-1 >>> 147 | -1 << -147) & ~0;
      converterMissingSeed = Long.reverse(4385283293114386993L);
      firstItemClassKey = Integer.reverse(-536870912);
      firstItemClassSeed = Long.reverse(7411702242707360305L);
      firstItemClassMix = Long.reverse(6485183463413514240L);
      secondItemClassKey = Integer.reverse(268435456);
      secondItemClassSeed = Long.reverse(7411702242707360305L);
      secondItemClassMix = Long.reverse(6485183463413514240L);
      thirdItemClassKey = (294912 >>> 143 | 294912 << -143) & ~0;
      thirdItemClassSeed = Long.reverse(7411702242707360305L);
      thirdItemClassMix = Long.reverse(6485183463413514240L);
      itemMissingKey = Integer.reverse(1342177280);
      itemMissingSeed = Long.reverse(4385283293114386993L);
      convertMethodKey = Integer.reverse(-805306368);
      convertMethodSeed = Long.reverse(4385283293114386993L);
      convertMissingPrefixKey = Integer.reverse(805306368);
      convertMissingPrefixMask = Integer.reverse(-1);
      convertMissingPrefixSeed = Long.reverse(4385283293114386993L);
      convertMissingSuffixKey = Integer.reverse(-1342177280);
      convertMissingSuffixSeed = Long.reverse(7411702242707360305L);
      convertMissingSuffixMix = Long.reverse(6485183463413514240L);
      firstHolderClassKey = 29360128 >>> 117 | 29360128 << -117;
      firstHolderClassSeed = Long.reverse(4385283293114386993L);
      secondHolderClassKey = 7680 >>> 105 | 7680 << -105;
      secondHolderClassSeed = Long.reverse(4385283293114386993L);
      holderMissingKey = Integer.reverse(134217728);
      holderMissingSeed = Long.reverse(7411702242707360305L);
      holderMissingMix = Long.reverse(6485183463413514240L);
      initFailedKey = (2176 >>> 103 | 2176 << ~103 + 1) & ~0;
      initFailedSeed = Long.reverse(7411702242707360305L);
      initFailedMix = Long.reverse(6485183463413514240L);
      decodedStrings = new String[decodedSize];
      adress_text = new String[encodedSize];
      initStrings();
      instance = new ItemChatRenderer();

      try {
         Class converterClass = NmsClassHelper.findFirstClass(new String[]{converterClassName(converterClassKey, converterClassSeed)});
         if (converterClass == null) {
            throw new RuntimeException(converterMissingMessage(converterMissingKey & converterMissingMask, converterMissingSeed));
         }

         Class itemClass = NmsClassHelper.findFirstClass(new String[]{
               firstItemClassName(firstItemClassKey, firstItemClassSeed ^ firstItemClassMix),
               secondItemClassName(secondItemClassKey, secondItemClassSeed ^ secondItemClassMix),
               thirdItemClassName(thirdItemClassKey, thirdItemClassSeed ^ thirdItemClassMix)});
         if (itemClass == null) {
            throw new RuntimeException(itemMissingMessage(itemMissingKey, itemMissingSeed));
         }

         toComponentMethod = ReflectionHelper.findMethodOrNull(converterClass, convertMethodName(convertMethodKey, convertMethodSeed), new Class[]{ItemStack.class});
         if (toComponentMethod == null) {
            throw new RuntimeException(convertMissingPrefix(convertMissingPrefixKey & convertMissingPrefixMask, convertMissingPrefixSeed)
                  + converterClass.getCanonicalName()
                  + convertMissingSuffix(convertMissingSuffixKey, convertMissingSuffixSeed ^ convertMissingSuffixMix));
         }

         holderClass = NmsClassHelper.findFirstClass(new String[]{
               firstHolderClassName(firstHolderClassKey, firstHolderClassSeed),
               secondHolderClassName(secondHolderClassKey, secondHolderClassSeed)});
         if (holderClass == null) {
            throw new RuntimeException(holderMissingMessage(holderMissingKey, holderMissingSeed ^ holderMissingMix));
         }

         // Instance method taking and returning the holder type.
         Method retrievedMethod = null;
         Method[] methods = itemClass.getDeclaredMethods();

         int i;
         Method method;
         for(i = 0; i < methods.length; ++i) {
            method = methods[i];
            if (!Modifier.isStatic(method.getModifiers()) && method.getReturnType() == holderClass) {
               Class[] p = method.getParameterTypes();
               if (p.length == 1 && p[0] == holderClass) {
                  retrievedMethod = method;
                  break;
               }
            }
         }

         resultMethod = retrievedMethod;
      } catch (Exception exception) {
         ErrorLogger.logError(initFailedMessage(initFailedKey, initFailedSeed ^ initFailedMix) + Bukkit.getServer().getVersion(), exception, new Object[0]);
      }

   }

   // Per-site cache of linked call sites and their linkage errors.
   private static final class Linkage {
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(19);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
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
            }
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
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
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
