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
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

public abstract class AbstractChatHandler<V extends PluginBridge<?>> implements PacketCodec {
   private static long nullBytesSaltA;
   private static int stringIndexA = Integer.reverse(0);
   private static String[] decryptedStrings;
   private static int nullBytesIndex;
   private static long stringSaltA = Long.reverse(-7057412176166422102L);
   private static long stringSaltB;
   private static long cipherKey;
   private static int decryptedCount;
   private static String[] encryptedStrings;
   private static long emptyStringSaltA;
   private static long emptyStringSaltB;
   private static long nullBytesSaltB;
   private static int encryptedCount;
   private static int emptyStringIndex;
   private static int handledResult;
   private static int consumedResult;
   private static int unhandledResult;
   protected final V session;

   @Override
   public boolean handleMessage(ChatPlayer player, MessageSink sink, Object message, byte[] rawMessage) {
      if (message == null) {
         throw new IllegalArgumentException(callSiteDecrypt0(stringIndexA, stringSaltA ^ stringSaltB));
      } else if (message instanceof String && ((String)message).isEmpty()) {
         throw new IllegalArgumentException(callSiteDecrypt1(emptyStringIndex, emptyStringSaltA ^ emptyStringSaltB));
      } else if (rawMessage == null) {
         throw new IllegalArgumentException(callSiteDecrypt2(nullBytesIndex, nullBytesSaltA ^ nullBytesSaltB));
      } else {
         if (player != null) {
            player.deliver(this.session, sink, message, rawMessage);
            return handledResult != 0;
         } else {
            Iterator manager = this.session.getSession().getManager().iterator();

            while(manager.hasNext()) {
               ChatPlayer candidate = (ChatPlayer)manager.next();
               if (candidate.isReady()) {
                  candidate.deliver(this.session, sink, message, rawMessage);
                  return consumedResult != 0;
               }
            }

            return unhandledResult != 0;
         }
      }
   }

   private static String a(int stringIndex, long saltXor) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      long key = saltXor ^ 0x12L ^ 0x5e60f60c0672549L;
      if (decryptedStrings[stringIndex] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance((new StringBuilder("")).toString());
            keyFactory = SecretKeyFactory.getInstance((new StringBuilder("")).toString());
         } catch (Exception e) {
            throw new RuntimeException(CipherMessages.resolve("", (byte)112, 67));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         decryptedStrings[stringIndex] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[stringIndex])), StandardCharsets.UTF_8);
      }

      return decryptedStrings[stringIndex];
   }

   private static void initStrings() {
      try {
         cipherKey = 6169553799209873529L;
         long key = cipherKey ^ 0x5e60f60c0672549L;
         Cipher cipher = Cipher.getInstance((new StringBuilder("")).toString());
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance((new StringBuilder("")).toString());

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int stepCount = 1;

         for(int step = 0; step < stepCount; ++step) {
            switch(step) {
            case 0:
               encryptedStrings[0] = StringTable.decode("", (byte)53, 66);
               encryptedStrings[1] = StringVault.unscramble("", (byte)53, 69);
               encryptedStrings[2] = StringDecoder12.reveal("", (byte)53, 70);
               break;
            case 1:
               encryptedStrings[0] = TextStore.unscramble("", (byte)53, 69);
               encryptedStrings[1] = TextArchive.reveal("", (byte)53, 70);
               encryptedStrings[2] = StringResources.unpack("", (byte)53, 65);
               break;
            case 2:
               encryptedStrings[0] = EncodedStrings.resolve("", (byte)53, 67);
               break;
            case 4:
               encryptedStrings[0] = StringResources.reveal("", (byte)53, 70);
               break;
            default:
               break;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Generated
   public AbstractChatHandler(V session) {
      this.session = session;
   }

   // Bootstrap that links each decryption call site to a(int, long).
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         return new MutableCallSite(lookup.findStatic(AbstractChatHandler.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder12.decipher("", (byte)14, 68), MethodHandles.lookup().lookupClass().getClassLoader())).asType(type));
      } catch (Exception e) {
         throw new RuntimeException(StringDecoderD.decode("", (byte)14, 66) + name + StringDecoderG.decipher("", (byte)14, 68) + type.toString(), e);
      }
   }

   // Throws any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static String callSiteDecrypt0(int index, long salt) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(1,
                  MethodHandles.lookup().findStatic(AbstractChatHandler.class, "", bootstrapType()), null);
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

   private static MethodType decryptType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String callSiteDecrypt1(int index, long salt) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   private static String callSiteDecrypt2(int index, long salt) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, salt);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Lazily resolved call sites and handles, each stored once per cell.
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

   static {
      stringSaltB = Long.reverse(5188146770730811392L);
      emptyStringIndex = Integer.reverse(Integer.MIN_VALUE);
      emptyStringSaltA = Long.reverse(-7057412176166422102L);
      emptyStringSaltB = Long.reverse(5188146770730811392L);
      nullBytesIndex = Integer.reverse(1073741824);
      nullBytesSaltA = Long.reverse(-7057412176166422102L);
      nullBytesSaltB = Long.reverse(5188146770730811392L);
      handledResult = (16777216 >>> 248 | 16777216 << ~248 + 1) & ~0;
      consumedResult = Integer.reverse(Integer.MIN_VALUE);
      unhandledResult = 0 >>> 17 | 0 << ~17 + 1;
      decryptedCount = (393216 >>> 241 | 393216 << -241) & ~0;
      encryptedCount = Integer.reverse(-1073741824);
   }

   static {
      decryptedStrings = new String[decryptedCount];
      encryptedStrings = new String[encryptedCount];
      initStrings();
   }
}
