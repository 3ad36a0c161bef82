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

public abstract class AbstractPacketHandler<V extends ChatContext<?>> implements MessageCodec {
   private static long textSeedA = Long.reverse(-721925076589589184L);
   private static long textSeedB = Long.reverse(3026418949592973312L);
   private static int indexOffset = Integer.reverse(-2147483648);
   private static int mask = (-1 >>> 101) | (-1 << -101);
   private static long textSeedC = Long.reverse(-2307192145424003776L);
   private static int sizeHint = Integer.reverse(1073741824);
   private static long textSeedD = Long.reverse(-721925076589589184L);
   private static long textSeedE = Long.reverse(3026418949592973312L);
   private static int handledFlag = Integer.reverse(-2147483648);
   private static int filteredFlag = Integer.reverse(-2147483648);
   private static int unhandledFlag = (0 >>> 35 | 0 << ~35 + 1) & ~0;
   private static int zeroOffset = (0 >>> 127) | (0 << -127);
   private static int decodedCount = Integer.reverse(-1073741824);
   private static String[] decodedStrings;
   private static int encodedCount = (805306368 >>> 188 | 805306368 << -188) & ~0;
   private static String[] encodedStrings;
   private static long tableKey;
   private static final int BOOTSTRAP_COUNT = 4;

   protected final V holder;

   static {
      decodedStrings = new String[decodedCount];
      encodedStrings = new String[encodedCount];
      initTables();
   }

   @Override
   public boolean sendPacket(RemoteConnection sendChatEventChannel, PluginMessageChannel channel, Object plainPacket, byte[] packetData) {
      if (plainPacket == null) {
         throw new IllegalArgumentException(nullObjectMessage(zeroOffset, textSeedA ^ textSeedB));
      } else if (plainPacket instanceof String && ((String)plainPacket).isEmpty()) {
         throw new IllegalArgumentException(emptyStringMessage(indexOffset & mask, textSeedC));
      } else if (packetData == null) {
         throw new IllegalArgumentException(nullDataMessage(sizeHint, textSeedD ^ textSeedE));
      } else if (sendChatEventChannel != null) {
         sendChatEventChannel.send(this.holder, channel, plainPacket, packetData);
         return handledFlag != 0;
      } else {
         // no explicit target: hand the message to the first active connection
         for (RemoteConnection connection : this.holder.getEventBus().getConnections()) {
            if (connection.isActive()) {
               connection.send(this.holder, channel, plainPacket, packetData);
               return filteredFlag != 0;
            }
         }

         return unhandledFlag != 0;
      }
   }

   @Generated
   public AbstractPacketHandler(V holder) {
      this.holder = holder;
   }

   // bootstrap method, looked up by name, that links the decoding call sites to a(int, long)
   private static Object c(MethodHandles.Lookup caller, String invokedName, MethodType invokedType) {
      try {
         return new MutableCallSite(caller.findStatic(AbstractPacketHandler.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(TextShifter.decode("\u054a\u056c\u056e\u054e\u0572\u0591\u0589\u059f\u058b\u055a\u0598\u058e\u059c\u0596\u055f\u0584\u05a6\u05a5\u059d\u05a3\u059d\u0572", (byte)102, 70), AbstractPacketHandler.class.getClassLoader())).asType(invokedType));
      } catch (Exception e) {
         throw new RuntimeException(CharCipher.decode("\u01ae\u01bb\u01ba\u017d\u01bd\u01b9\u01b4\u01bd\u01c8\u01b7\u0184\u01b9\u01bf\u01b9\u01cd\u0189\u0510\u050f\u0525\u04f1\u04f2\u0512\u04f5\u0523\u0522\u019e", (byte)102, 66) + invokedName + GlyphCodec.unmask("\u0521", (byte)102, 67) + invokedType.toString(), e);
      }
   }

   // decrypts and caches the string at the given index; looked up by name from c(...)
   private static String a(int textIndex, long boot) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      long key = boot ^ 0x54L ^ 0x3520b0e872816053L;
      if (decodedStrings[textIndex] == null) {
         Cipher dc;
         SecretKeyFactory df;
         try {
            dc = Cipher.getInstance(new String(new byte[]{68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8));
            df = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(ByteMask.decode("\u0140\u014d\u014c\u010f\u014f\u014b\u0146\u014f\u015a\u0149\u0116\u014b\u0151\u014b\u015f\u011b\u04a2\u04a1\u04b7\u0483\u0484\u04a4\u0487\u04b5\u04b4", (byte)47, 65));
         }

         byte[] k = new byte[8];
         k[0] = (byte)((int)(key >>> 56));

         for(int i = 1; i < 8; ++i) {
            k[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         DESKeySpec ks = new DESKeySpec(k);
         dc.init(2, df.generateSecret(ks), new IvParameterSpec(new byte[8]));
         decodedStrings[textIndex] = new String(dc.doFinal(Base64.getDecoder().decode(encodedStrings[textIndex])), StandardCharsets.UTF_8);
      }

      return decodedStrings[textIndex];
   }

   private static void initTables() {
      try {
         tableKey = 194348566941851567L;
         long d = tableKey ^ 0x3520b0e872816053L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8));
         SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(d >>> 56));

         for(int index = 1; index < 8; ++index) {
            keyBytes[index] = (byte)((int)(d << index * 8 >>> 56));
         }

         DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
         cipher.init(2, factory.generateSecret(desKeySpec), new IvParameterSpec(new byte[8]));
         int count = 1;
         int index = 0;

         while(index < count) {
            switch(index) {
            case 0:
               encodedStrings[0] = SymbolTable.decode("\u0598\u0557\u0599\u058a\u0574\u0564\u059c\u0563\u0576\u0587\u0573\u057f\u059c\u056b\u0599\u057f\u0583\u058f\u057e\u05b0\u058a\u058e\u059e\u05b3\u05b3\u0580\u05b6\u0599\u05b7\u05b4\u0579\u05a8", (byte)123, 68);
               encodedStrings[1] = CharRotator.decode("\u01e7\u01a6\u01e8\u01d9\u01c3\u01b3\u01eb\u01b2\u01c5\u01d6\u01c2\u01ce\u01eb\u01ba\u01e8\u01ce\u01d2\u01de\u01cd\u01ff\u01d9\u01ee\u01cc\u01c2\u01e3\u01ef\u01f5\u0205\u01f2\u01c3\u020c\u01d8\u01c6\u01fd\u0200\u01d9\u01e3\u01f1\u0212\u01f3\u0203\u01ce\u01e4\u01dd", (byte)123, 65);
               encodedStrings[2] = TextMask.decode("\u01d8\u01e4\u01de\u01e7\u01c5\u01d1\u01cd\u01eb\u01df\u01c3\u01c8\u01ee\u01db\u01ad\u01d4\u01ef\u01bb\u01f4\u01bb\u0202\u01ef\u01d6\u01f7\u01d5\u01c0\u01e5\u01d5\u01c0\u01c2\u01fe\u01e9\u01dc\u01e9\u01fb\u0206\u01fb\u01ea\u01e5\u01ea\u01e8\u01cf\u01e2\u01d7\u01dd", (byte)123, 65);
               break;
            case 1:
               encodedStrings[0] = OffsetDecoder.decode("\u01e7\u01a6\u01e8\u01d9\u01c3\u01b3\u01eb\u01b2\u01c5\u01d6\u01c2\u01ce\u01eb\u01ba\u01e8\u01ce\u01d2\u01de\u01cd\u01ff\u01d9\u01ee\u01e2\u01dc\u01be\u01cf\u01bf\u01fd\u0201\u01ca\u01e5\u01fe\u0203\u01ff\u01ca\u0207\u01c9\u01ca\u01d2\u020a\u0208\u0217\u01f8\u01dd", (byte)123, 66);
               encodedStrings[1] = ShiftDecoder.decode("\u01e7\u01a6\u01e8\u01d9\u01c3\u01b3\u01eb\u01b2\u01c5\u01d6\u01c2\u01ce\u01eb\u01ba\u01e8\u01ce\u01d2\u01de\u01cd\u01ff\u01d9\u01ee\u01cc\u01c2\u01e3\u01ef\u01f5\u0205\u01f2\u01c3\u020c\u01d8\u01e4\u01ef\u0209\u0201\u0201\u01e0\u020d\u0204\u0209\u01e8\u020a\u01dd", (byte)123, 66);
               encodedStrings[2] = KeyedDecoder.decode("\u059a\u05a6\u05a0\u05a9\u0587\u0593\u058f\u05ad\u05a1\u0585\u058a\u05b0\u059d\u056f\u0596\u05b1\u057d\u05b6\u057d\u05c4\u05b1\u0598\u05b9\u0597\u0582\u05a7\u0597\u0582\u0584\u05c0\u05ab\u059e\u05c7\u05bd\u05a7\u05a2\u05a3\u05a0\u05c9\u05ce\u058e\u05d5\u05ba\u059f", (byte)123, 70);
               break;
            case 2:
               encodedStrings[0] = GlyphCodec.decode("\u01da\u01c1\u01ac\u01cd\u01aa\u01af\u01e9\u01c2\u01c1\u01d1\u01e3\u01d4\u01d8\u01c9\u01b8\u01e8\u01f9\u01cd\u01d6\u01dc\u01d8\u01d3\u01ec\u01fb\u0201\u01d2\u01f4\u01e4\u01f6\u01f7\u01dd\u020b", (byte)123, 66);
               break;
            case 4:
               encodedStrings[0] = GlyphCodec.decode("\u01d6\u01b9\u01c2\u01d1\u01bd\u01cf\u01d4\u01e8\u01e1\u01f6\u01b4\u01b7\u01d8\u01cb\u01c4\u01dd\u01dd\u01ee\u01d1\u01c9\u01fc\u01cb\u01c8\u01c9", (byte)123, 66);
            }

            ++index;
         }

      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
      throw (T) t;
   }

   private static String nullObjectMessage(int life, long method) {
      CallSiteLinkage link = CallSiteLinkage.cells.get(0);
      if (link == null) {
         try {
            link = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
         } catch (LinkageError e2) {
            link = CallSiteLinkage.keep(0, null, e2);
         }
      }
      try {
         return (String) ((CallSite) link.get()).getTarget().invokeExact(life, method);
      } catch (Throwable t) {
         throw CallSiteLinkage.pass(t);
      }
   }

   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage link = CallSiteLinkage.cells.get(1);
      if (link == null) {
         try {
            link = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(AbstractPacketHandler.class, "c", bootstrapType()), null);
         } catch (ReflectiveOperationException e) {
            link = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
         } catch (LinkageError e) {
            link = CallSiteLinkage.keep(1, null, e);
         }
      }
      return (MethodHandle) link.get();
   }

   private static MethodType bootstrapType() {
      Class[] pts = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, pts);
   }

   private static MethodType decodeType() {
      Class[] pts = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, pts);
   }

   private static String emptyStringMessage(int life, long method) {
      CallSiteLinkage link = CallSiteLinkage.cells.get(2);
      if (link == null) {
         try {
            link = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeType()), null);
         } catch (LinkageError e2) {
            link = CallSiteLinkage.keep(2, null, e2);
         }
      }
      try {
         return (String) ((CallSite) link.get()).getTarget().invokeExact(life, method);
      } catch (Throwable t) {
         throw CallSiteLinkage.pass(t);
      }
   }

   private static String nullDataMessage(int life, long method) {
      CallSiteLinkage link = CallSiteLinkage.cells.get(3);
      if (link == null) {
         try {
            link = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decodeType()), null);
         } catch (LinkageError e2) {
            link = CallSiteLinkage.keep(3, null, e2);
         }
      }
      try {
         return (String) ((CallSite) link.get()).getTarget().invokeExact(life, method);
      } catch (Throwable t) {
         throw CallSiteLinkage.pass(t);
      }
   }

   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(BOOTSTRAP_COUNT);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int key, Object value, LinkageError error) {
         cells.compareAndSet(key, null, new CallSiteLinkage(value, error));
         return cells.get(key);
      }

      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      static Object site(MethodHandle bootstrap, Object... args) {
         try {
            Object result = bootstrap.invokeWithArguments(args);
            if (!(result instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite) result).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            }
            return result;
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
         } catch (Error e) {
            throw e;
         } catch (Throwable t) {
            throw new BootstrapMethodError(t);
         }
      }

      static LinkageError failure(ReflectiveOperationException e) {
         if (e.getCause() instanceof LinkageError) {
            return (LinkageError) e.getCause();
         }
         LinkageError result = new IncompatibleClassChangeError(e.getMessage());
         if (e instanceof IllegalAccessException) {
            result = new IllegalAccessError(e.getMessage());
         }
         if (e instanceof NoSuchMethodException) {
            result = new NoSuchMethodError(e.getMessage());
         }
         if (e instanceof NoSuchFieldException) {
            result = new NoSuchFieldError(e.getMessage());
         }
         result.initCause(e.getCause() != null ? e.getCause() : e);
         return result;
      }

      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         throw (T) t;
      }
   }
}
