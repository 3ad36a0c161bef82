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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TaskSettings implements Cloneable {
    private static int delayBase;
    private static long saltD;
    private static long seed;
    private static int zeroInt;
    private static int sizeA;
    private static long maskE;
    private static String[] decodedCache;
    private static int stringCount;
    private static int limit;
    private static long key;
    private static String[] encodedStrings;
    String version;
    String name;
    TimeUnit unit;
    int delay;
    static TaskSettings INSTANCE;

    static {
       sizeA = Integer.reverse(1073741824);
       stringCount = 256 >>> 231 | 256 << -231;
       zeroInt = Integer.reverse(0);
       saltD = Long.reverse(1370547039628565557L);
       maskE = Long.reverse(-3314649325744685056L);
       limit = (2 >>> 225 | 2 << -225) & ~0;
       seed = Long.reverse(-4538175671481525195L);
       delayBase = (201326592 >>> 58 | 201326592 << -58) & ~0;
       decodedCache = new String[sizeA];
       encodedStrings = new String[stringCount];
       initStrings();
       INSTANCE = new TaskSettings(decodeLinked0(zeroInt, saltD ^ maskE), decodeLinked1(limit, seed), TimeUnit.MILLISECONDS, delayBase);
    }

    // Bootstrap for the dynamic call sites that resolve to the decoder method "a"
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
           MethodHandle handle = lookup.findStatic(TaskSettings.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder25.decode("", (byte)69, 66), TaskSettings.class.getClassLoader()));
           return new MutableCallSite(handle.asType(type));
        } catch (Exception e) {
           throw new RuntimeException(ErrorMessageDecoder.decode("", (byte)69, 70) + name + StringDecoder11.decode("", (byte)69, 70) + type.toString(), e);
        }
     }

    public TaskSettings withVersion(String version) {
        this.version = version;
        return this;
    }

    // Decrypts and caches the string at the given index
    private static String a(int index, long salt) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        salt = salt ^ 75L ^ 0x920ea6f8e64a7f22L;
        if (decodedCache[index] == null) {
           Cipher cipher;
           SecretKeyFactory keyFactory;
           try {
              cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
              keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
           } catch (Exception e) {
              throw new RuntimeException(StringDecoder26.decode("", (byte)23, 69));
           }

           byte[] keyBytes = new byte[8];
           keyBytes[0] = (byte)((int)(salt >>> 56));

           for(int i = 1; i < 8; ++i) {
              keyBytes[i] = (byte)((int)(salt << i * 8 >>> 56));
           }

           cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
           decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }

        return decodedCache[index];
     }

    public static TaskSettings copy() {
        try {
            return (TaskSettings) INSTANCE.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public TaskSettings withDelay(int delay) {
        this.delay = delay;
        return this;
    }

    public TaskSettings(String name, String version, TimeUnit unit, int delay) {
        this.name = name;
        this.version = version;
        this.unit = unit;
        this.delay = delay;
    }

    public TaskSettings withName(String name) {
        this.name = name;
        return this;
    }

    private static void initStrings() {
        try {
            key = -6036969031681662776L;
            long keyBits = key ^ 0x920ea6f8e64a7f22L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)((int)(keyBits >>> 56));

            for(int i = 1; i < 8; ++i) {
               keyBytes[i] = (byte)((int)(keyBits << i * 8 >>> 56));
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;

            for(int entry = 0; entry < count; ++entry) {
               switch(entry) {
               case 0:
                  encodedStrings[0] = ConfigStringDecoder.decode("", (byte)65, 69);
                  encodedStrings[1] = StringDecoder20.decode("", (byte)65, 68);
                  break;
               case 1:
                  encodedStrings[0] = StringDecoder20.decode("", (byte)65, 68);
                  encodedStrings[1] = StringDecoder16Helper.decode("", (byte)65, 65);
                  break;
               case 2:
                  encodedStrings[0] = StringDecoder14.decode("", (byte)65, 68);
                  break;
               case 4:
                  encodedStrings[0] = StringDecoder22.decode("", (byte)65, 66);
                  break;
               default:
                  break;
               }
            }
         } catch (Throwable error) {
            throw rethrow(error);
         }
      }

    public TaskSettings withUnit(TimeUnit unit) {
        this.unit = unit;
        return this;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
     }

    private static String decodeLinked0(int index, long salt) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(TaskSettings.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decoderType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decodeLinked1(int index, long salt) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, kept per cell along with any linkage failure
    private static final class CallSiteLinkage {
        final Object value;
        final LinkageError error;
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(3);

        CallSiteLinkage(Object value, LinkageError error) {
           this.value = value;
           this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
           cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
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
              if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                 throw new BootstrapMethodError();
              } else {
                 Object made = bootstrap.invokeWithArguments(arguments);
                 return MethodHandles.identity((Class<?>)arguments[2]).invoke(made);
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
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
           throw (T) thrown;
        }
     }

}
