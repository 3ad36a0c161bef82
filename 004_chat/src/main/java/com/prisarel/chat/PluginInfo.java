package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

public class PluginInfo {
   private static long keyA;
   private static long keyE;
   private static long keyC;
   private static int cacheSize;
   private static long keyF;
   private static long cipherKey;
   private static int tableSize;
   private static String[] decodedCache;
   private static int siteSeedD;
   private static int siteMaskA;
   private static int siteSeedB;
   private static long keyG;
   private static String[] encodedTable;
   private static int siteMaskB;
   private static long keyH;
   private static int siteSeedC;
   private static int siteSeedA;
   private static long keyD;
   private static long keyB;
   @Nullable
   private final Path dataPath;
   private final String name;
   private final String version;
   private final List<String> entries;

   // Decrypts and caches an entry of the encoded table; looked up by its name "a" from c(...)
   private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      long keyBits = seed ^ 85L ^ 0x7b95aec9b8d2d585L;
      if (decodedCache[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{(byte)(49 + 19), 69, (byte)(17 + 66), (byte)(3 + 44), (byte)(57 + 10), (byte)(2 + 64), (byte)(38 + 29), (byte)(16 + 31), 80, (byte)(60 + 15), (byte)(64 + 3), (byte)(42 + 41), (byte)(37 + 16), (byte)(36 + 44), (byte)(80 + 17), (byte)(47 + 53), (byte)(89 + 11), (byte)(96 + 9), (byte)(58 + 52), (byte)(44 + 59)}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte)(47 + 21), 69, 83}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(TextDecoder.decode("\u0110\u011d\u011c\u00df\u011f\u011b\u0116\u011f\u012a\u0119\u00e6\u011b\u0121\u011b\u012f\u00eb\u0480\u0487\u047a\u0476\u0484\u0462\u0478\u0458\u0481", (byte)23, 65));
         }

         byte[] keyBytes;
         byte keyLength = (byte)(keyBytes = new byte[8]).length;
         keyBytes[0] = (byte)((int)(keyBits >>> 56));

         for(int i = 1; i < keyLength; ++i) {
            keyBytes[i] = (byte)((int)(keyBits << i * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedTable[index])), StandardCharsets.UTF_8);
      }

      String result = decodedCache[index];
      return result;
   }

   @Generated
   public String getVersion() {
      return this.version;
   }

   @Generated
   public List<String> getEntries() {
      return this.entries;
   }

   static {
      keyA = Long.reverse(-9035930849932073157L);
      keyB = Long.reverse(-6196953087261802496L);
      siteSeedA = 67108864 >>> 122 | 67108864 << -122;
      keyC = Long.reverse(-9035930849932073157L);
      keyD = Long.reverse(-6196953087261802496L);
      siteSeedB = '@' >>> 229 | '@' << ~229 + 1;
      keyE = Long.reverse(-9035930849932073157L);
      keyF = Long.reverse(-6196953087261802496L);
      siteSeedC = Integer.reverse(-1073741824);
      siteSeedD = (0 >>> 114 | 0 << ~114 + 1) & ~0;
      keyG = Long.reverse(2925629760363964219L);
      siteMaskA = (8388608 >>> 21 | 8388608 << ~21 + 1) & ~0;
      siteMaskB = -1 >>> 26 | -1 << ~26 + 1;
      keyH = Long.reverse(2925629760363964219L);
      cacheSize = Integer.reverse(-1610612736);
      tableSize = (327680 >>> 112 | 327680 << ~112 + 1) & ~0;
      decodedCache = new String[cacheSize];
      encodedTable = new String[tableSize];
      initTables();
   }

   private static void initTables() {
      try {
         cipherKey = -2529770319829821119L;
         long keyBits = cipherKey ^ 0x7b95aec9b8d2d585L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte)(16 + 52), 69, (byte)(35 + 48), (byte)(39 + 8), (byte)(38 + 29), (byte)(13 + 53), (byte)(42 + 25), (byte)(39 + 8), (byte)(28 + 52), (byte)(55 + 20), (byte)(13 + 54), 83, (byte)(25 + 28), (byte)(75 + 5), (byte)(67 + 30), (byte)(23 + 77), (byte)(72 + 28), (byte)(62 + 43), (byte)(92 + 18), (byte)(6 + 97)}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte)(25 + 44), 83}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         byte keyLength = (byte)keyBytes.length;
         keyBytes[0] = (byte)((int)(keyBits >>> 56));
         int count = 1;

         while(true) {
            if (count < keyLength) {
               keyBytes[count] = (byte)((int)(keyBits << count * 8 >>> 56));
               ++count;
               continue;
            }

            count = keyBytes.length;
            break;
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[count]));
         count = 1;
         int step = 0;

         while(true) {
            if (step >= count) {
               return;
            }

            switch(step) {
            case 0:
               encodedTable[0] = StringDecoder12.decrypt("\u01b2\u01a7\u01be\u01b5\u01b6\u0184\u01a2\u01af\u01cd\u01cc\u0190\u01ac\u01d3\u01a5\u01d6\u01ad\u018f\u01ce\u0195\u01b3\u01a5\u0194\u01a8\u01d8\u019d\u01d2\u01bc\u01ab\u01af\u01dd\u01b9\u01c4\u01d2\u01b2\u01d3\u01d4\u01db\u01bb\u01a5\u01bf\u01ed\u01eb\u01c6\u01b7", (byte)104, 66);
               encodedTable[1] = ErrorCodec.decrypt("\u01b6\u01be\u01b7\u01ac\u01cc\u01bc\u01c3\u0199\u018e\u019c\u01bc\u018f\u01aa\u01b4\u01cd\u01cd\u01cf\u01a6\u01cc\u01b1\u01a5\u01db\u01a2\u01a3", (byte)104, 66);
               encodedTable[2] = LabelCodec.restore("\u057e\u0558\u0599\u0588\u055a\u059a\u0580\u05a2\u055e\u057e\u057e\u05a5\u05a4\u0589\u057b\u057c\u05a1\u0577\u056e\u05ab\u056f\u058a\u0577\u0578", (byte)104, 69);
               encodedTable[3] = StringDecoderD.decode("\u0198\u01a6\u01b9\u0184\u01ca\u01ca\u0180\u01a5\u0190\u01bf\u01aa\u0197", (byte)104, 65);
               encodedTable[4] = DescriptorCodec.reveal("\u0578\u0590\u0568\u056f\u0580\u059e\u0575\u059e\u0599\u0584\u0587\u056c", (byte)104, 70);
               break;
            case 1:
               encodedTable[0] = StringDecoder2.decrypt("\u01b2\u01a7\u01be\u01b5\u01b6\u0184\u01a2\u01af\u01cd\u01cc\u0190\u01ac\u01d3\u01a5\u01d6\u01ad\u018f\u01ce\u0195\u01b3\u01a5\u0194\u01a8\u01d8\u019d\u01d2\u01bc\u01ab\u01af\u01dd\u01b9\u01c4\u01db\u01bd\u01da\u01e7\u01bc\u01cc\u01db\u01da\u01dc\u01f0\u01a4\u01f1\u01cf\u01e5\u01e2\u01c2\u01f2\u01d7\u01d1\u01f4\u01d7\u01fb\u01c2\u01c3", (byte)104, 66);
               encodedTable[1] = StringDecoderM.reveal("\u058b\u0593\u058c\u0581\u05a1\u0591\u0598\u056e\u0563\u0571\u0593\u0587\u059f\u059a\u0581\u057e\u0597\u0585\u05ad\u0578\u05aa\u05b0\u0577\u0578", (byte)104, 70);
               encodedTable[2] = StringDecoder1.decrypt("\u01a9\u0183\u01c4\u01b3\u0185\u01c5\u01ab\u01cd\u0189\u01a9\u01a7\u01c3\u01a9\u01cc\u0191\u01d7\u01a6\u01ce\u0194\u01ca\u01a7\u01a5\u01a2\u01a3", (byte)104, 66);
               encodedTable[3] = StringDecoder4.unscramble("\u0541\u053b\u0537\u0542\u0548\u0562\u0559\u053b\u053e\u052a\u0571\u055d\u0564\u0569\u0547\u0573\u0535\u0561\u0541\u0568\u053a\u0579\u0540\u0541", (byte)104, 68);
               encodedTable[4] = StringDecoder13.unmask("\u0551\u0536\u055f\u053a\u0562\u0545\u0563\u053c\u0548\u054d\u054c\u0535", (byte)104, 67);
               break;
            case 2:
               encodedTable[0] = ByteStringDecoder.decode("\u01b1\u0181\u0185\u01be\u01c2\u0199\u01cb\u01cd\u01ae\u018c\u01a5\u01c5\u01c9\u0194\u01a7\u0195\u01a7\u01ac\u01a4\u0192\u01ae\u01db\u01a2\u01a3", (byte)104, 65);
            case 3:
            default:
               break;
            case 4:
               encodedTable[0] = StringDecoder4.decrypt("\u01a5\u01be\u01c5\u018b\u01c8\u01a5\u018d\u0188\u0187\u01c8\u019a\u01c1\u01d0\u01a9\u01a3\u01c4\u0194\u01cd\u01b1\u01ac\u01bc\u01a5\u01a2\u01a3", (byte)104, 66);
            }

            ++step;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Lazily links and caches the call sites and handles used by this class
   private static final class CallSiteCache {
      static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray(6);
      final Object value;
      final LinkageError error;

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteCache keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteCache(value, error));
         return (CallSiteCache)cells.get(cell);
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
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == Lookup.class) {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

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

   @Generated
   public PluginInfo(String name, String version, List<String> entries, @Nullable Path dataPath) {
      this.name = name;
      this.version = version;
      this.entries = entries;
      this.dataPath = dataPath;
   }

   // Bootstrap for the string call sites; looked up by its name "c"
   private static Object c(Lookup lookup, String siteName, MethodType type) {
      try {
         return new MutableCallSite(lookup.findStatic(PluginInfo.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder.reveal("\u0519\u053b\u053d\u051d\u0541\u0560\u0558\u056e\u055a\u0529\u0567\u055d\u056b\u0565\u052e\u0553\u0575\u0574\u056c\u0572\u056c\u0541", (byte)53, 70), PluginInfo.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         throw new RuntimeException(StringDecoder12.unmask("\u04b7\u04c4\u04c3\u0486\u04c6\u04c2\u04bd\u04c6\u04d1\u04c0\u048d\u04c2\u04c8\u04c2\u04d6\u0492\u0827\u082e\u0821\u081d\u082b\u0809\u081f\u07ff\u0828\u04a7", (byte)53, 67) + siteName + StringDecoder1.decode("\u0123", (byte)53, 65) + type.toString(), e);
      }
   }

   @Nullable
   @Generated
   public Path getDataPath() {
      return this.dataPath;
   }

   @Generated
   public String getName() {
      return this.name;
   }

   @Override
   @Generated
   public String toString() {
      return decryptSite0(siteSeedD, keyA ^ keyB) + this.getName() + decryptSite1(siteSeedA, keyC ^ keyD) + this.getVersion() + decryptSite2(siteSeedB, keyE ^ keyF) + this.getEntries() + decryptSite3(siteSeedC, keyG) + this.getDataPath() + decryptSite4(siteMaskA & siteMaskB, keyH);
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static String decryptSite0(int index, long seed) {
      CallSiteCache linked;
      if ((linked = (CallSiteCache)CallSiteCache.cells.get(0)) == null) {
         try {
            linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(0, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      CallSiteCache linked;
      if ((linked = (CallSiteCache)CallSiteCache.cells.get(1)) == null) {
         try {
            linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(PluginInfo.class, "c", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCache.keep(1, (Object)null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      Class[] parameters;
      return MethodType.methodType(Object.class, parameters = new Class[]{Lookup.class, String.class, MethodType.class});
   }

   private static MethodType decryptType() {
      Class[] parameters;
      return MethodType.methodType(String.class, parameters = new Class[]{Integer.TYPE, Long.TYPE});
   }

   private static String decryptSite1(int index, long seed) {
      CallSiteCache linked;
      if ((linked = (CallSiteCache)CallSiteCache.cells.get(2)) == null) {
         try {
            linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(2, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String decryptSite2(int index, long seed) {
      CallSiteCache linked;
      if ((linked = (CallSiteCache)CallSiteCache.cells.get(3)) == null) {
         try {
            linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String decryptSite3(int index, long seed) {
      CallSiteCache linked;
      if ((linked = (CallSiteCache)CallSiteCache.cells.get(4)) == null) {
         try {
            linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static String decryptSite4(int index, long seed) {
      CallSiteCache linked;
      if ((linked = (CallSiteCache)CallSiteCache.cells.get(5)) == null) {
         try {
            linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(5, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }
}
