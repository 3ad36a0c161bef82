/*
 * Sends a plugin message to the given user or, when no user is given, through the first connected
 * player on the owner's event bus, after rejecting a null message, an empty string message or a
 * null payload. The texts for those three errors come from a static table. A static initializer
 * fills an array of Base64 text, and each entry is DES-decrypted on first use and cached. Each of
 * the three text getters links a call site once through a shared bootstrap handle, keeps that site
 * or its linkage error in an atomic slot, and then invokes the site's target with an index and a
 * key.
 */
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

public abstract class AbstractMessageDispatcher<V extends PluginFacade<?>> implements PacketCodec {
   protected final V owner;

/**
 * Returns true once the message is handed to one user. With no sender, only the first connected
 * player in the collection's order gets it, not all players. Returns false when there is no sender
 * and no player is connected.
 */
@Override
   public boolean dispatch(ChatUser sender, ChatMode chatMode, Object message, byte[] payload) {
      // The checks run in this order, so a null message is reported before a null payload. The
      // first argument of each text getter is its index into the string table: 0, 1 and 2.
      if (message == null) {
         throw new IllegalArgumentException(nullMessageText(0, stringKey));
      }
      if (message instanceof String && ((String)message).isEmpty()) {
         throw new IllegalArgumentException(emptyMessageText(1, stringKey));
      }
      if (payload == null) {
         throw new IllegalArgumentException(nullPayloadText(2, stringKey));
      }
      if (sender != null) {
         sender.sendPluginMessage(owner, chatMode, message, payload);
         return true;
      }

      for (ChatUser player : owner.getEventBus().getPlayers()) {
         if (player.isConnected()) {
            player.sendPluginMessage(owner, chatMode, message, payload);
            return true;
         }
      }
      return false;
   }

   // Decrypted strings, filled lazily by index.
   private static String[] cache;

   // Base64 encoded, encrypted strings.
   private static String[] encrypted;

   /**
    * Set by loadStrings and XORed with a fixed constant to form the key used there.
    */
   private static long seed;

   /**
    * Passed as the key by every text getter, and a then mixes it further. Changing it changes the
    * DES key for every entry.
    */
   private static long stringKey = Long.reverse(2152685696682787202L);

   /**
    * Throws any Throwable, checked or not, unwrapped, because the cast to the type variable is
    * unchecked. The RuntimeException return type only lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

// Links the string call sites to the decryption method "a".
private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
   try {
      // asType adapts the found handle to the call site's type, so the target's type equals what
      // site checks later. Any lookup failure is wrapped in a RuntimeException that carries the
      // name and type.
      MutableCallSite callSite = new MutableCallSite(lookup.findStatic(AbstractMessageDispatcher.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringCipherM.decode("", (byte)8, 68), AbstractMessageDispatcher.class.getClassLoader())).asType(type));
      return callSite;
   } catch (Exception e) {
      throw new RuntimeException(PackedStringDecoder.decode("", (byte)8, 70) + name + ErrorMessageDecoderTwo.decode("", (byte)8, 70) + type.toString(), e);
   }
}

   public AbstractMessageDispatcher(V owner) {
      this.owner = owner;
   }

// Decrypts the string at the given index and caches it.
private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
        InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The DES key is the caller's key XORed with two fixed constants. It is only used on a cache
      // miss.
      long mixedKey = key ^ 0x24L ^ 0xae07bb9e49c7a369L;
      // A null slot means the entry has not been decrypted yet. Once a call succeeds, later calls
      // with that index return the cached text without touching the cipher.
      if (cache[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(StringDecoderHelper6.decode("", (byte)7, 65));
         }

         // Splits the 64-bit key into 8 bytes, most significant first. Shifting left by 8*i moves
         // byte i to the top, and the unsigned shift by 56 brings it down. For example,
         // 0x0102030405060708 gives bytes 01 02 03 04 05 06 07 08.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (mixedKey >>> 56);
         for (int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte) ((mixedKey << (8 * i)) >>> 56);
         }

         // The IV is eight zero bytes, which matches the 8-byte DES block size.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                 new IvParameterSpec(new byte[8]));
         // The stored entry is Base64-decoded, decrypted and read as UTF-8 before it is cached.
         cache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[index])), StandardCharsets.UTF_8);
      }
      return cache[index];
   }

   static {
      // Both arrays must exist before loadStrings writes into encrypted, and cache starts with
      // every slot null.
      cache = new String[3];
      encrypted = new String[3];
      loadStrings();
   }

/**
 * Runs during class initialization. Any failure is rethrown unchanged through rethrow, which makes
 * initialization of the class fail.
 */
private static void loadStrings() {
   try {
      seed = 4720313275723021212L;
      long key = seed ^ 0xae07bb9e49c7a369L;
      Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      // Builds the key bytes the same way a does, most significant byte first.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (key >>> 56);
      for (int i = 1; i < 8; i++) {
         keyBytes[i] = (byte) ((key << (8 * i)) >>> 56);
      }
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // Only the first step runs.
      int steps = 1;
      // Cases 1 and 2 would overwrite slots already set by case 0, and there is no case 3, so
      // raising steps changes which entries end up stored.
      for (int step = 0; step < steps; step++) {
         switch (step) {
            case 0:
               encrypted[0] = TextDecoderHelper6.decode("", (byte) 49, 66);
               encrypted[1] = PackedStringDecoder.decode("", (byte) 49, 70);
               encrypted[2] = SegmentDecoder.decode("", (byte) 49, 67);
               break;
            case 1:
               encrypted[0] = TextDecoderHelper6.decodeSecondary("", (byte) 49, 70);
               encrypted[1] = ChunkDecoder.decode("", (byte) 49, 66);
               encrypted[2] = FragmentDecoder.decode("", (byte) 49, 65);
               break;
            case 2:
               encrypted[0] = SegmentDecoder.decodeSecondary("", (byte) 49, 69);
               break;
            case 4:
               encrypted[0] = PieceDecoder.decode("", (byte) 49, 65);
               break;
            default:
               break;
         }
      }
   } catch (Throwable thrown) {
      throw rethrow(thrown);
   }
}

/**
 * Links slot 0 on the first call and stores either the call site or the LinkageError. A stored
 * error is rethrown by get on every later call, so a failed link is never retried.
 */
private static String nullMessageText(int index, long key) {
   CallSiteCell linked = CallSiteCell.cells.get(0);
   if (linked == null) {
      try {
         linked = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
         linked = CallSiteCell.keep(0, null, error);
      }
   }
   try {
      // invokeExact needs the exact (int, long)String type. The cast and the int and long
      // arguments supply it, and site has already checked that the target has that type.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
   } catch (Throwable thrown) {
      // pass rethrows whatever the target throws, including a's checked exceptions, without
      // wrapping.
      throw CallSiteCell.pass(thrown);
   }
}

/**
 * Slot 1 caches the handle to the bootstrap method. Reflective lookup failures are turned into a
 * LinkageError by failure and stored, so each later call throws that same error.
 */
private static MethodHandle bootstrapHandle() {
   CallSiteCell linked = CallSiteCell.cells.get(1);
   if (linked == null) {
      try {
         linked = CallSiteCell.keep(1,
                 MethodHandles.lookup().findStatic(AbstractMessageDispatcher.class, "", bootstrapType()),
                 null);
      } catch (ReflectiveOperationException error) {
         linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
      } catch (LinkageError error) {
         linked = CallSiteCell.keep(1, null, error);
      }
   }
   return (MethodHandle) linked.get();
}

/**
 * Matches bootstrap's (Lookup, String, MethodType)Object signature, which findStatic needs to
 * resolve it.
 */
private static MethodType bootstrapType() {
   Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
   return MethodType.methodType(Object.class, parameters);
}

/**
 * The (int, long)String type shared by a and all three text getters.
 */
private static MethodType decryptType() {
   Class<?>[] parameters = {int.class, long.class};
   return MethodType.methodType(String.class, parameters);
}

/**
 * Works like nullMessageText but uses its own slot 2, so each getter links its site independently.
 */
private static String emptyMessageText(int index, long key) {
   CallSiteCell linked = CallSiteCell.cells.get(2);
   if (linked == null) {
      try {
         linked = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
         linked = CallSiteCell.keep(2, null, error);
      }
   }
   try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
   } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
   }
}

/**
 * Works like nullMessageText but uses slot 3.
 */
private static String nullPayloadText(int index, long key) {
   CallSiteCell linked = CallSiteCell.cells.get(3);
   if (linked == null) {
      try {
         linked = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
      } catch (LinkageError error) {
         linked = CallSiteCell.keep(3, null, error);
      }
   }
   try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
   } catch (Throwable thrown) {
      throw CallSiteCell.pass(thrown);
   }
}

/**
 * Holds one link result per slot: either a value or the LinkageError raised while producing it.
 * Slots 0, 2 and 3 hold call sites, and slot 1 holds the bootstrap handle.
 */
private static final class CallSiteCell {
      private static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(4);
      private final Object value;
      private final LinkageError error;

      private CallSiteCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Only the first cell stored in a slot is kept. A thread that loses the race gets the
       * winner's cell back, so every caller sees one result per slot.
       */
      private static CallSiteCell keep(int slot, Object value, LinkageError error) {
         cells.compareAndSet(slot, null, new CallSiteCell(value, error));
         return cells.get(slot);
      }

      private Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes the bootstrap with args and requires a CallSite whose target type equals args[2].
       * Errors pass through unchanged. Any other Throwable, including the checks' own exceptions,
       * becomes a BootstrapMethodError, a LinkageError that the callers store.
       */
      private static Object site(MethodHandle bootstrap, Object... args) {
         try {
            Object result = bootstrap.invokeWithArguments(args);
            if (!(result instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite) result).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return result;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Accepts only a bootstrap with at least two parameters whose first is a Lookup. Its result
       * goes through an identity handle for the class in args[2], which casts it to that class.
       */
      private static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               Object result = MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
               return result;
            } else {
               throw new BootstrapMethodError();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is returned as is. Otherwise IllegalAccessException maps to
       * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
       * NoSuchFieldError, and anything else to IncompatibleClassChangeError, with the original
       * cause attached.
       */
      private static LinkageError failure(ReflectiveOperationException error) {
         if (error.getCause() instanceof LinkageError) {
            return (LinkageError) error.getCause();
         } else {
            LinkageError linkage = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
               linkage = new IllegalAccessError(error.getMessage());
            }

            if (error instanceof NoSuchMethodException) {
               linkage = new NoSuchMethodError(error.getMessage());
            }

            if (error instanceof NoSuchFieldException) {
               linkage = new NoSuchFieldError(error.getMessage());
            }

            linkage.initCause(error.getCause() == null ? error : error.getCause());
            return linkage;
         }
      }

      /**
       * Uses the same unchecked-cast rethrow as rethrow.
       */
      private static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
         throw (T) error;
      }
   }
}
