package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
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
   private final String name;
   private final String version;
   private final List<String> aliases;
   @Nullable
   private final Path path;
   private static long maskB = Long.reverse(-4637860844772115228L);
   private static long maskD = Long.reverse(-2738188573441261568L);
   private static int maskE = (32 >>> 5 | 32 << ~5 + 1) & ~0;
   private static long maskF = Long.reverse(-4637860844772115228L);
   private static long maskG = Long.reverse(-2738188573441261568L);
   private static int maskH = (268435456 >>> 91 | 268435456 << -91) & ~0;
   private static long maskI = Long.reverse(-4637860844772115228L);
   private static long maskJ = Long.reverse(-2738188573441261568L);
   private static int maskK = Integer.reverse(-1073741824);
   private static int maskL = -1 >>> 121 | -1 << ~121 + 1;
   private static long maskM = Long.reverse(7323699765523922148L);
   private static int maskN = (8192 >>> 203 | 8192 << -203) & ~0;
   private static long maskO = Long.reverse(7323699765523922148L);
   private static int emptyArgMask = Integer.reverse(0);
   private static int stringCount = (1342177280 >>> 188 | 1342177280 << -188) & ~0;
   private static int encryptedCount = Integer.reverse(-1610612736);
   private static String[] decryptedStrings = new String[stringCount];
   private static String[] encryptedStrings = new String[encryptedCount];
   private static long keySeed;

   static {
      initTables();
   }

   // Looked up by name from the bootstrap method "c"; decrypts and caches one string table entry.
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      long keyMixed = key ^ 0x5bL ^ 0xf73bd5bde34fc943L;
      if (decryptedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(
               new byte[]{
                  (byte)(37 + '\u001f'),
                  (byte)(14 + '7'),
                  (byte)(69 + '\u000e'),
                  (byte)(10 + '%'),
                  (byte)(56 + '\u000b'),
                  (byte)(49 + '\u0011'),
                  (byte)(9 + ':'),
                  (byte)(15 + ' '),
                  (byte)(49 + '\u001f'),
                  (byte)(5 + 'F'),
                  (byte)(31 + '$'),
                  (byte)(77 + '\u0006'),
                  (byte)(47 + '\u0006'),
                  (byte)(49 + '\u001f'),
                  (byte)(65 + ' '),
                  (byte)(71 + '\u001d'),
                  (byte)(66 + '\"'),
                  (byte)(29 + 'L'),
                  (byte)(85 + '\u0019'),
                  103
               },
               StandardCharsets.UTF_8
            ));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte)(59 + '\n'), (byte)(79 + '\u0004')}, StandardCharsets.UTF_8));
         } catch (Exception exception) {
            throw new RuntimeException(BackupLabelStrings.unmask(
               "\u013c\u0149\u0148\u010b\u014b\u0147\u0142\u014b\u0156\u0145\u0112\u0147\u014d\u0147\u015b\u0117\u0489\u04a1\u04ae\u04a8\u04b4\u0489\u04ae\u0490\u04a2\u0485",
               (byte)45,
               66
            ));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(keyMixed >>> '8'));

         for (int j = 1; j < 8; j++) {
            keyBytes[j] = (byte)((int)(keyMixed << j * 8 >>> '8'));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
      }

      return decryptedStrings[index];
   }

   private static void initTables() {
      try {
         keySeed = 2827228855859725821L;
         long key = keySeed ^ 0xf73bd5bde34fc943L;
         Cipher cipher = Cipher.getInstance(new String(
            new byte[]{
               (byte)(25 + '+'),
               (byte)(37 + ' '),
               (byte)(58 + '\u0019'),
               (byte)(5 + '*'),
               67,
               (byte)(5 + '='),
               (byte)(3 + '@'),
               (byte)(41 + '\u0006'),
               (byte)(16 + '@'),
               (byte)(11 + '@'),
               (byte)(13 + '6'),
               (byte)(16 + 'C'),
               (byte)(36 + '\u0011'),
               (byte)(54 + '\u001a'),
               (byte)(21 + 'L'),
               (byte)(25 + 'K'),
               (byte)(62 + '&'),
               105,
               (byte)(48 + '>'),
               (byte)(67 + '$')
            },
            StandardCharsets.UTF_8
         ));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte)(21 + '>')}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> '8'));

         for (int j = 1; j < 8; j++) {
            keyBytes[j] = (byte)((int)(key << j * 8 >>> '8'));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int count = 1;

         for (int i = 0; i < count; i++) {
            switch (i) {
               case 0:
                  encryptedStrings[0] = BackupLabelStrings.unmask(
                     "\u0145\u0144\u012b\u015b\u0166\u0169\u0144\u015d\u016d\u0167\u0162\u0138\u0169\u0173\u0151\u0171\u0134\u0150\u017d\u015d\u0153\u0182\u0150\u0166\u0161\u017e\u017f\u015b\u0189\u0179\u0174\u015f\u0144\u018f\u0168\u017f\u016b\u0191\u0167\u0174\u0166\u0197\u016c\u015d",
                     (byte)59,
                     66
                  );
                  encryptedStrings[1] = LiteralDecoder.reveal(
                     "\u053a\u055a\u0551\u053c\u054f\u0527\u0547\u0570\u056c\u0567\u0564\u055b\u0556\u0557\u0549\u0567\u057f\u056d\u055b\u0573\u0558\u0573\u054a\u054b",
                     (byte)59,
                     69
                  );
                  encryptedStrings[2] = AltEncodedFirstEntry.decode(
                     "\u012c\u012d\u0128\u014a\u013c\u0152\u0173\u014e\u0142\u0146\u0154\u0154\u016f\u0153\u0150\u015d\u0136\u0157\u0179\u0178\u0158\u015b\u0148\u0149",
                     (byte)59,
                     65
                  );
                  encryptedStrings[3] = ConstantDecoder.decode(
                     "\u015b\u0158\u014f\u0163\u0131\u016d\u0150\u0165\u016a\u0155\u0154\u013d",
                     (byte)59,
                     65
                  );
                  encryptedStrings[4] = ConstantDecoder.decode(
                     "\u0169\u015a\u0122\u014c\u015a\u013e\u0148\u0132\u0152\u0157\u0148\u013d",
                     (byte)59,
                     65
                  );
                  break;
               case 1:
                  encryptedStrings[0] = BlockSource.unscramble(
                     "\u04b6\u04b5\u049c\u04cc\u04d7\u04da\u04b5\u04ce\u04de\u04d8\u04d3\u04a9\u04da\u04e4\u04c2\u04e2\u04a5\u04c1\u04ee\u04ce\u04c4\u04f3\u04c1\u04d7\u04d2\u04ef\u04f0\u04cc\u04fa\u04ea\u04e5\u04d0\u04d9\u04df\u04be\u04d7\u04db\u04cf\u04e6\u04ef\u04cf\u04c2\u04d9\u04eb\u04e2\u04fd\u04e5\u04ec\u04ff\u04ed\u0505\u04d1\u04ce\u0502\u04d9\u04da",
                     (byte)59,
                     67
                  );
                  encryptedStrings[1] = LabelDecoder.unwrap(
                     "\u053a\u055a\u0551\u053c\u054f\u0527\u0547\u0570\u056c\u0567\u0564\u0567\u0575\u0557\u054c\u056d\u0538\u055b\u055b\u0554\u0541\u0573\u054a\u054b",
                     (byte)59,
                     70
                  );
                  encryptedStrings[2] = BetaFragments.unwrap(
                     "\u052e\u052f\u052a\u054c\u053e\u0554\u0575\u0550\u0544\u0548\u0556\u0559\u054b\u054a\u054d\u057e\u056f\u0573\u053e\u055e\u055f\u054d\u054a\u054b",
                     (byte)59,
                     70
                  );
                  encryptedStrings[3] = TokenDecoder.unwrap(
                     "\u0550\u053a\u052d\u0569\u0541\u052f\u054d\u0551\u052a\u0576\u0537\u0537\u0538\u054e\u0547\u0573\u0571\u057f\u0534\u054b\u0572\u0573\u054a\u054b",
                     (byte)59,
                     70
                  );
                  encryptedStrings[4] = SymbolDecoder.restore(
                     "\u04df\u04b5\u04b2\u04ce\u04e0\u04bb\u049b\u04e6\u04ba\u04b5\u04c1\u04ae",
                     (byte)59,
                     68
                  );
                  break;
               case 2:
                  encryptedStrings[0] = PhraseDecoder.unscramble(
                     "\u04ac\u04a0\u04c0\u04cd\u049d\u04ae\u04b9\u049d\u04bb\u04b1\u04e0\u04e1\u04c9\u04cc\u04e1\u04ea\u04bc\u04e3\u04dc\u04e6\u04e5\u04bc\u04b9\u04ba",
                     (byte)59,
                     67
                  );
                  break;
               case 4:
                  encryptedStrings[0] = WordDecoder.restore(
                     "\u04bf\u04b5\u0499\u04cc\u04d2\u04e2\u04db\u04a5\u04bc\u04b5\u04b6\u04be\u04eb\u04a9\u04b7\u04ca\u04c3\u04b0\u04c5\u04cf\u04e1\u04cc\u04b9\u04ba",
                     (byte)59,
                     68
                  );
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   private static String label0(int index, long key) {
      CallSiteCells label0Linked = PluginInfo.CallSiteCells.cells.get(0);
      if (label0Linked == null) {
         try {
            label0Linked = PluginInfo.CallSiteCells.keep(
               0, PluginInfo.CallSiteCells.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null
            );
         } catch (LinkageError error) {
            label0Linked = PluginInfo.CallSiteCells.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)label0Linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw PluginInfo.CallSiteCells.pass(thrown);
      }
   }

   private static String label1(int index, long key) {
      CallSiteCells label1Linked = PluginInfo.CallSiteCells.cells.get(2);
      if (label1Linked == null) {
         try {
            label1Linked = PluginInfo.CallSiteCells.keep(
               2, PluginInfo.CallSiteCells.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeType()), null
            );
         } catch (LinkageError error) {
            label1Linked = PluginInfo.CallSiteCells.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)label1Linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw PluginInfo.CallSiteCells.pass(thrown);
      }
   }

   private static String label2(int index, long key) {
      CallSiteCells label2Linked = PluginInfo.CallSiteCells.cells.get(3);
      if (label2Linked == null) {
         try {
            label2Linked = PluginInfo.CallSiteCells.keep(
               3, PluginInfo.CallSiteCells.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decodeType()), null
            );
         } catch (LinkageError error) {
            label2Linked = PluginInfo.CallSiteCells.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)label2Linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw PluginInfo.CallSiteCells.pass(thrown);
      }
   }

   private static String label3(int index, long key) {
      CallSiteCells label3Linked = PluginInfo.CallSiteCells.cells.get(4);
      if (label3Linked == null) {
         try {
            label3Linked = PluginInfo.CallSiteCells.keep(
               4, PluginInfo.CallSiteCells.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decodeType()), null
            );
         } catch (LinkageError error) {
            label3Linked = PluginInfo.CallSiteCells.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)label3Linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw PluginInfo.CallSiteCells.pass(thrown);
      }
   }

   private static String label4(int index, long key) {
      CallSiteCells label4Linked = PluginInfo.CallSiteCells.cells.get(5);
      if (label4Linked == null) {
         try {
            label4Linked = PluginInfo.CallSiteCells.keep(
               5, PluginInfo.CallSiteCells.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decodeType()), null
            );
         } catch (LinkageError error) {
            label4Linked = PluginInfo.CallSiteCells.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)label4Linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw PluginInfo.CallSiteCells.pass(thrown);
      }
   }

   @Generated
   public List<String> getAliases() {
      return this.aliases;
   }

   @Generated
   public PluginInfo(String name, String version, List<String> aliases, @Nullable Path path) {
      this.name = name;
      this.version = version;
      this.aliases = aliases;
      this.path = path;
   }

   @Nullable
   @Generated
   public Path getPath() {
      return this.path;
   }

   @Generated
   public String getName() {
      return this.name;
   }

   @Override
   @Generated
   public String toString() {
      return label0(emptyArgMask, maskB ^ maskD)
         + this.getName()
         + label1(maskE, maskF ^ maskG)
         + this.getVersion()
         + label2(maskH, maskI ^ maskJ)
         + this.getAliases()
         + label3(maskK & maskL, maskM)
         + this.getPath()
         + label4(maskN, maskO);
   }

   @Generated
   public String getVersion() {
      return this.version;
   }

   private static MethodHandle bootstrapHandle() {
      CallSiteCells bootstrapCell = PluginInfo.CallSiteCells.cells.get(1);
      if (bootstrapCell == null) {
         try {
            bootstrapCell = PluginInfo.CallSiteCells.keep(
               1, MethodHandles.lookup().findStatic(PluginInfo.class, "c", bootstrapType()), null
            );
         } catch (ReflectiveOperationException exception) {
            bootstrapCell = PluginInfo.CallSiteCells.keep(1, null, PluginInfo.CallSiteCells.failure(exception));
         } catch (LinkageError error) {
            bootstrapCell = PluginInfo.CallSiteCells.keep(1, null, error);
         }
      }

      return (MethodHandle)bootstrapCell.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] args = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, args);
   }

   private static MethodType decodeType() {
      Class<?>[] args = new Class<?>[]{int.class, long.class};
      return MethodType.methodType(String.class, args);
   }

   // Bootstrap method, looked up by name; binds call sites to the string decryptor "a".
   private static Object c(MethodHandles.Lookup caller, String name, MethodType type) {
      try {
         return new MutableCallSite(
            caller.findStatic(
               PluginInfo.class,
               new String(new byte[]{97}, StandardCharsets.UTF_8),
               MethodType.fromMethodDescriptorString(
                  SymbolDecoder.restore(
                     "\u04bb\u04dd\u04df\u04bf\u04e3\u0502\u04fa\u0510\u04fc\u04cb\u0509\u04ff\u050d\u0507\u04d0\u04f5\u0517\u0516\u050e\u0514\u050e\u04e3",
                     (byte)74,
                     68
                  ),
                  PluginInfo.class.getClassLoader()
               )
            )
            .asType(type)
         );
      } catch (Exception exception) {
         throw new RuntimeException(
            BetaFragments.unwrap(
                  "\u0569\u0576\u0575\u0538\u0578\u0574\u056f\u0578\u0583\u0572\u053f\u0574\u057a\u0574\u0588\u0544\u08b6\u08ce\u08db\u08d5\u08e1\u08b6\u08db\u08bd\u08cf\u08b2\u055a",
                  (byte)74,
                  70
               )
               + name
               + LabelDecoder.unscramble("\u04cd", (byte)74, 67)
               + type.toString(),
            exception
         );
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T) t;
   }

   private static final class CallSiteCells {
      static final AtomicReferenceArray<PluginInfo.CallSiteCells> cells = new AtomicReferenceArray<>(6);
      final Object value;
      final LinkageError error;

      CallSiteCells(Object valueX, LinkageError errorX) {
         this.value = valueX;
         this.error = errorX;
      }

      static PluginInfo.CallSiteCells keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new PluginInfo.CallSiteCells(value, error));
         return cells.get(cell);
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
            Object callSite = bootstrap.invokeWithArguments(args);
            if (!(callSite instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)callSite).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return callSite;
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
               Class<?> type = (Class<?>)args[2];
               return MethodHandles.identity(type).invoke(bootstrap.invokeWithArguments(args));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException exception) {
         if (exception.getCause() instanceof LinkageError) {
            return (LinkageError)exception.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
               error = new IllegalAccessError(exception.getMessage());
            }

            if (exception instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(exception.getMessage());
            }

            if (exception instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(exception.getMessage());
            }

            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
         throw (T) error;
      }
   }
}
