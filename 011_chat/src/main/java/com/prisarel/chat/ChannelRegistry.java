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

public class ChannelRegistry extends EncryptedStringHandler<PluginHost> {
   private static int unregisterErrorIndex;
   private static int channelErrorIndex;
   private static long listenerErrorKey;
   private static int decryptedCount;
   private static int listenerErrorIndex = (0 >>> 121 | 0 << ~121 + 1) & ~0;
   private static long listenerErrorMask;
   private static int emptyTargetCount;
   private static String[] decrypted;
   private static String[] encrypted;
   private static long seed;
   private static long unregisterErrorKey;
   private static long channelErrorMask;
   private static long channelErrorKey;
   private static long unregisterErrorMask;
   private static int encryptedCount;

   static {
      listenerErrorKey = Long.reverse(4225545397510170427L);
      listenerErrorMask = Long.reverse(3458764513820540928L);
      channelErrorIndex = Integer.reverse(Integer.MIN_VALUE);
      channelErrorKey = Long.reverse(4225545397510170427L);
      channelErrorMask = Long.reverse(3458764513820540928L);
      emptyTargetCount = (0 >>> 75 | 0 << -75) & ~0;
      unregisterErrorIndex = Integer.reverse(1073741824);
      unregisterErrorKey = Long.reverse(4225545397510170427L);
      unregisterErrorMask = Long.reverse(3458764513820540928L);
      decryptedCount = 25165824 >>> 87 | 25165824 << ~87 + 1;
      encryptedCount = Integer.reverse(-1073741824);
      decrypted = new String[decryptedCount];
      encrypted = new String[encryptedCount];
      loadEncryptedStrings();
   }

   // Decrypts the string at the given index once and caches the result; looked up by name through the call sites.
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      long mixedKey = key ^ 0xcL ^ 0x3a1fcfcfd68af20cL;
      if (decrypted[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(MessageStrings.decode("", (byte) 10, 65));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (mixedKey >>> 56);

         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (int) (mixedKey << i * 8 >>> 56);
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         decrypted[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[index])), StandardCharsets.UTF_8);
      }

      return decrypted[index];
   }

   // Bootstrap for the message call sites, binding them to the string decryption method.
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         return new MutableCallSite(
            lookup.findStatic(
                  ChannelRegistry.class,
                  new String(new byte[]{97}, StandardCharsets.UTF_8),
                  MethodType.fromMethodDescriptorString(StringDecoder16Helper.decrypt("", (byte) 28, 70), ChannelRegistry.class.getClassLoader())
               )
               .asType(type)
         );
      } catch (Exception e) {
         throw new RuntimeException(MessageStrings.decode("", (byte) 28, 65) + name + Base64Util.unmask("", (byte) 28, 66) + type.toString(), e);
      }
   }

   @Override
   public void register(Object channel, Object listener) {
      if (listener != null && !(listener instanceof BungeeListener)) {
         throw new IllegalArgumentException(invalidListenerMessage(listenerErrorIndex, listenerErrorKey ^ listenerErrorMask) + listener.getClass().getCanonicalName());
      } else if (!(channel instanceof String)) {
         throw new IllegalArgumentException(invalidChannelMessage(channelErrorIndex, channelErrorKey ^ channelErrorMask));
      } else {
         this.owner.getBungeeLoader().getProxy().registerChannel((String) channel);
         if (listener != null) {
            this.owner.sendMessage((ChannelTargetArray) listener, new ChannelTargetArray[emptyTargetCount]);
         }
      }
   }

   @Override
   public void unregister(Object channel) {
      if (!(channel instanceof String)) {
         throw new IllegalArgumentException(invalidUnregisterChannelMessage(unregisterErrorIndex, unregisterErrorKey ^ unregisterErrorMask));
      } else {
         this.owner.getBungeeLoader().getProxy().unregisterChannel((String) channel);
      }
   }

   @Override
   public void register(Object channel) {
      this.register(channel, null);
   }

   private static void loadEncryptedStrings() {
      try {
         seed = -2529185649124956836L;
         long key = seed ^ 0x3a1fcfcfd68af20cL;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (key >>> 56);

         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int rounds = 1;

         for (int round = 0; round < rounds; round++) {
            switch (round) {
               case 0:
                  encrypted[0] = Base64Util.decode("", (byte) 60, 65);
                  encrypted[1] = StringDecoder20.decrypt("", (byte) 60, 70);
                  encrypted[2] = ChatChannelStrings.decipher("", (byte) 60, 69);
                  break;
               case 1:
                  encrypted[0] = StringDecoder20.decipher("", (byte) 60, 69);
                  encrypted[1] = ServerStrings.unscramble("", (byte) 60, 67);
                  encrypted[2] = Base64Util.decode("", (byte) 60, 65);
                  break;
               case 2:
                  encrypted[0] = StringCipherHelper.unmask("", (byte) 60, 66);
                  break;
               case 4:
                  encrypted[0] = StringDecoder3Helper.decrypt("", (byte) 60, 70);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public ChannelRegistry(PluginHost host) {
      super(host);
   }

   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static String invalidListenerMessage(int index, long key) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null);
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
            linked = Linkage.keep(1,
               MethodHandles.lookup().findStatic(ChannelRegistry.class, "", bootstrapType()), null);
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

   private static MethodType messageType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String invalidChannelMessage(int index, long key) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null);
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

   private static String invalidUnregisterChannelMessage(int index, long key) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null);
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

   // Caches each linked call site or handle, or the error from linking it.
   private static final class Linkage {
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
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
         if (error != null) {
            throw error;
         }
         return value;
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
