package com.prisarel.chat;

import com.prisarel.chat.loader.platform.VelocityLoader;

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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TaskScheduler2 implements TaskScheduler {

   private static long seedA;
   
   private static long seedB;
   
   private static int loopLimit;
   
   private static int flagsA;
   
   private static int flagsB;
   
   private static int flagsC;

   private static int cacheSize;
   
   private static long delayMillis;
   
   private static long keySeed;
   
   private static String[] decryptedStrings;
   
   private static int startIndex;
   
   private static int encodedCount;
   
   private static String[] encodedStrings;
   
   private static long pollMillis;

    private final VelocityLoader loader;

    public TaskScheduler2(VelocityLoader loader) {
        this.loader = loader;
    }

    @Override
    public ScheduledLoaderTask schedule(boolean sync, Runnable runnable) {
        return new ScheduledLoaderTask(runnable).schedule3(this.loader);
    }

    @Override
    public ScheduledLoaderTask schedule(boolean sync, Runnable runnable, long l, TimeUnit timeUnit) {
        return new ScheduledLoaderTask(runnable).scheduleDelayed(this.loader, l, timeUnit);
    }

    @Override
    public ScheduledLoaderTask schedule(boolean sync, Runnable runnable, long l, long l1, TimeUnit timeUnit) {
        return new ScheduledLoaderTask(runnable).scheduleRepeating(this.loader, l, l1, timeUnit);
    }

    @Override
    public ScheduledLoaderTask schedule(boolean sync, Consumer<ConnectionHandle> consumer) {
        return new ScheduledLoaderTask(consumer).schedule3(loader);
    }

    @Override
    public ScheduledLoaderTask schedule(boolean sync, Consumer<ConnectionHandle> consumer, long delaySeconds, TimeUnit unit) {
        return new ScheduledLoaderTask(consumer).scheduleDelayed(loader, delaySeconds, unit);
    }

    @Override
    public ScheduledLoaderTask schedule(boolean sync, Consumer<ConnectionHandle> consumer, long delay, long period, TimeUnit unit) {
        return new ScheduledLoaderTask(consumer).scheduleRepeating(loader, delay, period, unit);
    }

    static {
      startIndex = Integer.reverse(0);
      loopLimit = Integer.reverse(671088640);
      pollMillis = Long.reverse(2738188573441261568L);
      flagsC = Integer.reverse(0);
      flagsB = Integer.reverse(-1);
      delayMillis = Long.reverse(1980966941600818325L);
      flagsA = (536870912 >>> 29 | 536870912 << -29) & ~0;
      seedA = Long.reverse(7457344088483341461L);
      seedB = Long.reverse(8935141660703064064L);
      cacheSize = Integer.reverse(1073741824);
      encodedCount = Integer.reverse(1073741824);
      decryptedStrings = new String[cacheSize];
      encodedStrings = new String[encodedCount];
      initStrings();
   }

   // Looked up by its name "a" in createCallSite
   private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      long key = 62L ^ seed ^ 0x64f1ba0bd8113ba9L;
      if (decryptedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(ErrorMessages.decodeMessage("", (byte)33, 70));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         int i = 1;
         while (i < 8) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
            i++;
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
      }

      return decryptedStrings[index];
   }

   private static Object createCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
         try {
            return new MutableCallSite(
               lookup.findStatic(
                  TaskScheduler2.class,
                  new String(new byte[]{97}, StandardCharsets.UTF_8),
                  MethodType.fromMethodDescriptorString(StringTableJ.decode("", (byte)26, 68), TaskScheduler2.class.getClassLoader())
               ).asType(type)
            );
         } catch (Exception e) {
            throw new RuntimeException(StringDecoderC.decode("", (byte)26, 68) + name + MaskStringDecoder.decode("", (byte)26, 66) + type.toString(), e);
         }
   }

   private static void initStrings() {
      try {
         keySeed = -6258570234019201306L;
         long key = keySeed ^ 0x64f1ba0bd8113ba9L;
         Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         byte[] k = new byte[8];
         k[0] = (byte)((int)(key >>> 56));

         int i = 1;
         while (i < 8) {
            k[i] = (byte)((int)(key << i * 8 >>> 56));
            i++;
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(k)), new IvParameterSpec(new byte[8]));
         int count = 1;
         int step = 0;

         while (step < count) {
            switch (step) {
                case 0 -> {
                    encodedStrings[0] = ChatStringDecoderH.decode("", (byte)101, 68);
                    encodedStrings[1] = ByteStringDecoderF.decode("", (byte)101, 68);
                }
                case 1 -> {
                    encodedStrings[0] = ErrorMessages.decode("", (byte)101, 68);
                    encodedStrings[1] = StringDecoderThirteen.decode("", (byte)101, 65);
                }
                case 2 -> encodedStrings[0] = StringDecoderE2.decode("", (byte)101, 67);
                case 4 -> encodedStrings[0] = ByteStringDecoderF.decodeAlternate("", (byte)101, 67);
                default -> {
                }
            }

            step++;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public void cancelAll() {
         int i = startIndex;
         while (i < loopLimit) {
            if (!ScheduledLoaderTask.threads.isEmpty()) {
               try {
                  Thread.sleep(pollMillis);
               } catch (InterruptedException e) {
                  throw new RuntimeException(e);
               }
            }

            i++;
         }

         int size = ScheduledLoaderTask.threads.size();
         if (size > 0) {
            DebugLog.log(siteFirst(flagsC & flagsB, delayMillis) + TextFormatter.format2(size) + siteSecond(flagsA, seedA ^ seedB));
            ScheduledLoaderTask.threads.forEach(Thread::interrupt);
         }
   }

   // Throws any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static String siteFirst(int a, long b) {
      CallSiteCache cached = CallSiteCache.cells.get(0);
      if (cached == null) {
         try {
            cached = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cached = CallSiteCache.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)cached.get()).getTarget().invokeExact(a, b);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      CallSiteCache cached = CallSiteCache.cells.get(1);
      if (cached == null) {
         try {
            cached = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(TaskScheduler2.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            cached = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
         } catch (LinkageError error) {
            cached = CallSiteCache.keep(1, null, error);
         }
      }

      return (MethodHandle)cached.get();
   }

   private static MethodType bootstrapType() {
      return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
   }

   private static MethodType stringSiteType() {
      return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
   }

   private static String siteSecond(int a, long b) {
      CallSiteCache cached = CallSiteCache.cells.get(2);
      if (cached == null) {
         try {
            cached = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            cached = CallSiteCache.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)cached.get()).getTarget().invokeExact(a, b);
      } catch (Throwable thrown) {
         throw CallSiteCache.pass(thrown);
      }
   }

   private static final class CallSiteCache {
      static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(3);
      final Object value;
      final LinkageError error;

      CallSiteCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteCache keep(int index, Object value, LinkageError error) {
         cells.compareAndSet(index, null, new CallSiteCache(value, error));
         return (CallSiteCache)cells.get(index);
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
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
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
            LinkageError replacement = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               replacement = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               replacement = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               replacement = new NoSuchFieldError(thrown.getMessage());
            }

            replacement.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return replacement;
         }
      }

      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
