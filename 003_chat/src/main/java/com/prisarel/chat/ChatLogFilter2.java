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
import java.security.Key;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.filter.AbstractFilter;
import org.apache.logging.log4j.message.Message;

public final class ChatLogFilter2 extends AbstractFilter {
   private static long decryptKey;
   private static int encryptedCount;
   private static String[] encryptedStrings;
   private static String[] decryptedStrings;
   private static int stringIndex = (0 >>> 84 | 0 << -84) & ~0;
   private static long keySeed;
   private boolean failed;
   private static final Object[] EMPTY_ARGS = new Object[0];
   private static int errorFlag;
   private static int decryptedCount;
   private static int errorResult;

   static {
      decryptKey = Long.reverse(6965318271099632085L);
      errorFlag = (2048 >>> 235 | 2048 << ~235 + 1) & ~0;
      errorResult = (0 >>> 162 | 0 << ~162 + 1) & ~0;
      decryptedCount = (4194304 >>> 118 | 4194304 << -118) & ~0;
      encryptedCount = Integer.reverse(Integer.MIN_VALUE);
      decryptedStrings = new String[decryptedCount];
      encryptedStrings = new String[encryptedCount];
      initEncryptedStrings();
   }

   private Filter.Result filterText(String loggerName, String text, Object[] args) {
      if (text != null && !this.failed) {
         boolean matched = Logger2.encodedTable().stream()
               .anyMatch(chatFilter -> {
                  try {
                     return chatFilter.filter(loggerName, text, args == null ? EMPTY_ARGS : args);
                  } catch (Throwable error) {
                     DebugLog.log(callSite(stringIndex, decryptKey), error);
                     this.failed = errorFlag != 0;
                     return errorResult != 0;
                  }
               });
         return matched ? Filter.Result.DENY : Filter.Result.NEUTRAL;
      } else {
         return Filter.Result.NEUTRAL;
      }
   }

   public Filter.Result filter(Logger logger, Level level, Marker marker, String message, Object... params) {
      return this.filterText(logger.getName(), message, params);
   }

   public Filter.Result filter(LogEvent event) {
      if (event == null) {
         return Filter.Result.NEUTRAL;
      } else {
         Message message = event.getMessage();
         return message == null ? Filter.Result.NEUTRAL : this.filterMessage(event.getLoggerName(), message, message.getParameters());
      }
   }

   public Filter.Result filter(Logger logger, Level level, Marker marker, Object message, Throwable thrown) {
      return message == null ? Filter.Result.NEUTRAL : this.filterText(logger.getName(), message.toString(), EMPTY_ARGS);
   }

   public Filter.Result filter(Logger logger, Level level, Marker marker, Message message, Throwable thrown) {
      return this.filterMessage(logger.getName(), message, EMPTY_ARGS);
   }

   private Filter.Result filterMessage(String loggerName, Message message, Object[] args) {
      return message != null ? this.filterText(loggerName, message.getFormattedMessage(), args) : Filter.Result.NEUTRAL;
   }

   public static void install() {
      Logger rootLogger = (Logger)LogManager.getRootLogger();
      ChatLogFilter2 filter = new ChatLogFilter2();
      rootLogger.addFilter(filter);
   }

   // Reached only through the bootstrap method, which looks it up by the name "a"
   @SuppressWarnings("unused")
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      key = key ^ 14L ^ 0x2f8fdba7f60c4409L;
      if (decryptedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(StringDecoderH.decode("", (byte)'G', 68));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         Key secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
         IvParameterSpec iv = new IvParameterSpec(new byte[8]);
         cipher.init(2, secretKey, iv);
         decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
      }

      return decryptedStrings[index];
   }

   private static void initEncryptedStrings() {
      try {
         keySeed = -6080292661446339320L;
         long seed = keySeed ^ 0x2f8fdba7f60c4409L;
         Cipher cipher;
         SecretKeyFactory keyFactory;

         cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(seed >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(seed << i * 8 >>> 56));
         }

         Key secretKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
         IvParameterSpec iv = new IvParameterSpec(new byte[8]);
         cipher.init(2, secretKey, iv);
         int count = 1;

         for(int index = 0; index < count; ++index) {
            switch (index) {
               case 0:
                  encryptedStrings[0] = StringDecoderEHelper.decode("", (byte)'=', 70);
                  break;
               case 1:
                  encryptedStrings[0] = MaskStringDecoder.decode("", (byte)'=', 67);
                  break;
               case 2:
                  encryptedStrings[0] = StringDecoderE3.decode("", (byte)'=', 66);
                  break;
               case 3:
               default:
                  break;
               case 4:
                  encryptedStrings[0] = StringDecoderG.decode("", (byte)'=', 66);
            }
         }

      } catch (Throwable undeclared) {
         throw rethrow(undeclared);
      }
   }

   // Bootstrap for the string call site; links to the static method named "a"
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         return new MutableCallSite(lookup.findStatic(ChatLogFilter2.class,
               new String(new byte[]{97}, StandardCharsets.UTF_8),
               MethodType.fromMethodDescriptorString(ByteStringDecoderF.decode("", (byte)10, 65),
                     ChatLogFilter2.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         throw new RuntimeException(ChatStringsC.decodeText("", (byte)10, 70) + name
               + LinkErrorStrings.decode("", (byte)10, 68) + type.toString(), e);
      }
   }

   private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
      throw (T) throwable;
   }

   private static String callSite(int index, long key) {
      CallSiteCache linked = CallSiteCache.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(0, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      CallSiteCache linked = CallSiteCache.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteCache.keep(1,
                  MethodHandles.lookup().findStatic(ChatLogFilter2.class, "", bootstrapType()),
                  null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCache.keep(1, null, error);
         }
      }

      return (MethodHandle) linked.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] ptypes = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, ptypes);
   }

   private static MethodType callSiteType() {
      Class<?>[] ptypes = new Class<?>[]{int.class, long.class};
      return MethodType.methodType(String.class, ptypes);
   }

   public ChatLogFilter2() {
   }

   private static final class CallSiteCache {
      static final AtomicReferenceArray<ChatLogFilter2.CallSiteCache> cells = new AtomicReferenceArray<>(2);
      final Object value;
      final LinkageError error;

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static ChatLogFilter2.CallSiteCache keep(int cell, Object value, LinkageError error) {
         ChatLogFilter2.CallSiteCache entry = new ChatLogFilter2.CallSiteCache(value, error);
         cells.compareAndSet(cell, null, entry);
         entry = cells.get(cell);
         return entry;
      }

      Object get() {
         if (this.error == null) {
            return this.value;
         } else {
            throw this.error;
         }
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         Object actual;
         try {
            actual = bootstrap.invokeWithArguments(arguments);
            if (!(actual instanceof CallSite)) {
               throw new ClassCastException();
            }

            if (!((CallSite)actual).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }

         return actual;
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         Object actual;
         Object converted;
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               actual = bootstrap.invokeWithArguments(arguments);
               converted = MethodHandles.identity((Class<?>)arguments[2]).invoke(actual);
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }

         return converted;
      }

      static LinkageError failure(ReflectiveOperationException problem) {
         LinkageError ble;
         if (problem.getCause() instanceof LinkageError) {
            ble = (LinkageError)problem.getCause();
         } else {
            ble = new IncompatibleClassChangeError(problem.getMessage());
            if (problem instanceof IllegalAccessException) {
               ble = new IllegalAccessError(problem.getMessage());
            }

            if (problem instanceof NoSuchMethodException) {
               ble = new NoSuchMethodError(problem.getMessage());
            }

            if (problem instanceof NoSuchFieldException) {
               ble = new NoSuchFieldError(problem.getMessage());
            }

            ble.initCause(problem.getCause() == null ? problem : problem.getCause());
         }

         return ble;
      }

      static <T extends Throwable> RuntimeException pass(Throwable fault) throws T {
         throw (T) fault;
      }
   }
}
