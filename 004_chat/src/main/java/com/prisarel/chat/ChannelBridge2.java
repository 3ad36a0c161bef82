/*
 * Registers and unregisters proxy plugin-message channels for a chat plugin on Velocity. bind and
 * submit turn a channel id into a ChannelIdentifier and register it with the server's
 * ChannelRegistrar, and bind can also install a listener; receive unregisters the same way. Error
 * texts and the split separator come from encrypted strings that a(int, long) decrypts lazily and
 * caches, reached through call sites linked once and held in CallSiteLink.cells. The static
 * initializer must finish first: it sets the index fields, allocates both seven-slot string arrays
 * and fills encodedStrings.
 */
package com.prisarel.chat;

import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.ChannelRegistrar;
import com.velocitypowered.api.proxy.messages.LegacyChannelIdentifier;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;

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

public class ChannelBridge2 extends AbstractChatHandler<AbstractChatPlugin> {
   private static long maskZ;
   private static long maskAf;
   private static int registerIndex;
   private static int handlerIndex;
   private static int offsetB;
   private static long maskH;
   private static int firstPartIndex;
   private static long maskW;
   private static int unregisterArrayLength;
   /**
    * One slot per encoded string index, filled by a(int, long) on first use so each string is
    * decrypted at most once per cached write.
    */
   private static String[] decodedCache;
   private static int partCountExpected;
   private static long maskAe;
   private static int offsetAj;
   private static long maskR;
   private static int registerArrayLength;
   private static int secondPartIndex;
   private static long maskAl;
   private static int firstPartIndexAlt;
   private static long cipherSeed;
   private static long maskQ;
   private static int offsetP;
   private static int offsetAm;
   private static int offsetY;
   private static int encodedSize;
   private static long maskAn;
   private static long maskAo;
   private static long maskAk;
   private static int partCountExpected2;
   private static int offsetAd;
   private static int offsetV;
   /**
    * Base64 ciphertexts, filled once by initStrings during class initialization; a(int, long)
    * reads them by the same index it uses for decodedCache.
    */
   private static String[] encodedStrings;
   private static int unregisterIndex;
   private static long maskX;
   private static long maskK;
   private static int secondPartIndexAlt;
   private static int cacheSize;

   // Bootstrap for the string call sites; links them to a(int, long).
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         // The located static method is adapted with asType to the exact type the call site asks
         // for, so invokeExact in the decodeText methods matches it.
         return new MutableCallSite(lookup.findStatic(ChannelBridge2.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder17.decode("", (byte)20, 65), ChannelBridge2.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         // Any lookup or type failure is wrapped with the requested name and type in the message,
         // so a linkage problem shows which site failed.
         throw new RuntimeException(StringDecoder2.restore("", (byte)20, 69) + name + SiteTextCodec.reveal("", (byte)20, 67) + type.toString(), e);
      }
   }

   @Override
   public void bind(Object channelId, Object listener) {
      // A null listener is allowed and means register only, which is how submit calls this; any
      // other non-VelocityListener is rejected before anything is registered.
      if (listener != null && !(listener instanceof VelocityListener)) {
         throw new IllegalArgumentException(decodeText0(offsetB, maskH ^ maskK) + listener.getClass().getCanonicalName());
      } else {
         Object identifier;
         if (channelId instanceof String) {
            String legacy = (String)channelId;
            // The decoded separator is read from string index 1 (offsetP); the split result
            // decides which identifier type is built.
            String[] parts = legacy.split(decodeText1(offsetP, maskQ ^ maskR));
            // With partCountExpected = 2, firstPartIndex = 0 and secondPartIndex = 1, a string
            // that splits into exactly two pieces becomes a namespaced identifier from parts[0]
            // and parts[1]; one piece or three pieces fall back to a LegacyChannelIdentifier of
            // the whole string.
            identifier = parts.length == partCountExpected ? MinecraftChannelIdentifier.create(parts[firstPartIndex], parts[secondPartIndex]) : new LegacyChannelIdentifier(legacy);
         } else {
            if (!(channelId instanceof ChannelIdentifier)) {
               // A null channelId also lands here, but building the message calls
               // channelId.getClass(), which throws NullPointerException before the
               // IllegalArgumentException is made.
               throw new IllegalArgumentException(decodeText2(offsetV, maskW ^ maskX) + channelId + decodeText3(offsetY, maskZ) + channelId.getClass().getCanonicalName());
            }

            identifier = (ChannelIdentifier)channelId;
         }

         ChannelRegistrar registrar = PluginHolder.server().getChannelRegistrar();
         // registerArrayLength is 1 and registerIndex is 0, so the registrar receives a
         // one-element array holding just this identifier.
         ChannelIdentifier[] identifiers = new ChannelIdentifier[registerArrayLength];
         identifiers[registerIndex] = (ChannelIdentifier)identifier;
         registrar.register(identifiers);
         if (listener != null) {
            // handlerIndex is 0, so the extra Installable array passed with the listener is empty.
            PluginHolder.install((Installable)listener, new Installable[handlerIndex]);
         }
      }
   }

   private static void initStrings() {
      try {
		  cipherSeed = 2558819178762777752L;
		  // The stored seed is combined with the same constant that a(int, long) applies to its
		  // key.
		  long seed = cipherSeed ^ 0x7e8bd1fb362d5b56L;
		  Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
		  SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
		  // The 8 DES key bytes are the long's bytes from most to least significant; for a seed of
		  // 0x0102030405060708 the loop yields 01, 02, through 08.
		  byte[] rawKey = new byte[8];
		  rawKey[0] = (byte)((int)(seed >>> 56));

		  for(int b = 1; b < 8; ++b) {
			  rawKey[b] = (byte)((int)(seed << b * 8 >>> 56));
		  }

		  // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, matching a(int, long).
		  cipher.init(2, keyFactory.generateSecret(new DESKeySpec(rawKey)), new IvParameterSpec(new byte[8]));

		  // The loop runs once with step 0, so its branch fills encodedStrings slots 0 through 6,
		  // all seven slots allocated in the static initializer.
		  for(int step = 0; step < 1; ++step) {
			  switch(step) {
				  case 0:
					  encodedStrings[0] = StringDecoder9.unpack("", (byte)20, 66);
					  encodedStrings[1] = PhraseCodec.expand("", (byte)20, 70);
					  encodedStrings[2] = StringDecoderB.restore("", (byte)20, 69);
					  encodedStrings[3] = StringDecoderD.decode("", (byte)20, 65);
					  encodedStrings[4] = StringDecoderM.decode("", (byte)20, 65);
					  encodedStrings[5] = StringDecoder18.unmask("", (byte)20, 68);
					  encodedStrings[6] = StringDecoder5.restore("", (byte)20, 69);
					  break;
				  case 1:
					  encodedStrings[0] = StringDecoderE.reveal("", (byte)20, 67);
					  encodedStrings[1] = StringDecoder18.decode("", (byte)20, 65);
					  encodedStrings[2] = StringDecoder9.decode("", (byte)20, 65);
					  encodedStrings[3] = ErrorCodec.unpack("", (byte)20, 66);
					  encodedStrings[4] = StringDecoder13.decode("", (byte)20, 65);
					  encodedStrings[5] = StringDecoder16.decode("", (byte)20, 65);
					  encodedStrings[6] = StringDecoder16.unmask("", (byte)20, 68);
					  break;
				  case 2:
					  encodedStrings[0] = ErrorCodec.reveal("", (byte)20, 67);
					  break;
				  case 4:
					  encodedStrings[0] = StringDecoder16.restore("", (byte)20, 69);
					  break;
				  default:
					  break;
			  }
		  }

	  } catch (Throwable thrown) {
		  // rethrow passes the original Throwable up unchanged, so a failure here surfaces from
		  // class initialization as itself rather than wrapped.
		  throw rethrow(thrown);
	  }
   }

   public ChannelBridge2(AbstractChatPlugin pl) {
      super(pl);
   }

   @Override
   public void receive(Object channelId) {
      Object identifier;
      if (channelId instanceof String) {
         String legacy = (String)channelId;
         // Same parsing rule as bind but through its own constants: separator at string index 4,
         // two expected parts taken from indices 0 and 1.
         String[] parts = legacy.split(decodeText4(offsetAd, maskAe ^ maskAf));
         identifier = parts.length == partCountExpected2 ? MinecraftChannelIdentifier.create(parts[firstPartIndexAlt], parts[secondPartIndexAlt]) : new LegacyChannelIdentifier(legacy);
      } else {
         if (!(channelId instanceof ChannelIdentifier)) {
            // Message pieces come from string indices 5 and 6; as in bind, a null channelId fails
            // with NullPointerException from getClass().
            throw new IllegalArgumentException(decodeText5(offsetAj, maskAk ^ maskAl) + channelId + decodeText6(offsetAm, maskAn ^ maskAo) + channelId.getClass().getCanonicalName());
         }

         identifier = (ChannelIdentifier)channelId;
      }

      ChannelRegistrar registrar = PluginHolder.server().getChannelRegistrar();
      // unregisterArrayLength is 1 and unregisterIndex is 0, so exactly one identifier is
      // unregistered.
      ChannelIdentifier[] identifiers = new ChannelIdentifier[unregisterArrayLength];
      identifiers[unregisterIndex] = (ChannelIdentifier)identifier;
      registrar.unregister(identifiers);
   }

   @Override
   public void submit(Object channelId) {
      // Passing a null listener makes bind register the channel without installing any handler.
      this.bind(channelId, null);
   }

   // Decrypts and caches the encoded string at the given index; looked up by name from the bootstrap.
   private static String a(int stringIndex, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The caller's key goes through two XORs before it becomes DES key material; the per-site
      // values are the maskX ^ maskY pairs from the static initializer.
      key ^= 50L;
      key ^= 0x7e8bd1fb362d5b56L;
      Cipher cipher;
      SecretKeyFactory keyFactory;
      // Decryption only happens on a cache miss; later calls with the same index return the stored
      // text and ignore the key.
      if (decodedCache[stringIndex] == null) {
         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(ErrorCodec.restore("", (byte)68, 69));
         }

         byte[] rawKey = new byte[8];
         // Key bytes are taken high byte first, the same layout as in initStrings.
         rawKey[0] = (byte)((int)(key >>> 56));

         for(int b = 1; b < 8; ++b) {
            rawKey[b] = (byte)((int)(key << b * 8 >>> 56));
         }

         // Mode 2 decrypts with a zero IV; a wrong key or damaged ciphertext surfaces as one of
         // the declared checked exceptions.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(rawKey)), new IvParameterSpec(new byte[8]));
         // The ciphertext is Base64-decoded, decrypted, and read as UTF-8 before being cached.
         decodedCache[stringIndex] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[stringIndex])), StandardCharsets.UTF_8);
      }

      return decodedCache[stringIndex];
   }

   /**
    * Generic cast erasure lets a checked Throwable escape without being declared; the
    * RuntimeException return type only lets callers write throw rethrow(...).
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
      throw (T) t;
   }

   private static String decodeText0(int index, long key) {
      // Slot 0 belongs to this site; slots 2 through 7 serve decodeText1 to decodeText6 and slot 1
      // holds the shared bootstrap handle.
      CallSiteLink link = CallSiteLink.cells.get(0);
      if (link == null) {
         try {
            // The first call links the site by invoking the bootstrap with this class's lookup and
            // the (int, long) to String type; later calls reuse the stored CallSite.
            link = CallSiteLink.keep(0, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            // A linkage failure is stored as well, so every later call rethrows the same error
            // instead of trying to link again.
            link = CallSiteLink.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long)String shape, which bootstrap guaranteed through
         // asType.
         return (String)((CallSite)link.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   private static MethodHandle bootstrapHandle() {
      // The bootstrap handle is looked up once and shared by all seven string sites.
      CallSiteLink link = CallSiteLink.cells.get(1);
      if (link == null) {
         try {
            // The lookup uses bootstrapType, the (Lookup, String, MethodType) to Object signature
            // of bootstrap.
            link = CallSiteLink.keep(1, MethodHandles.lookup().findStatic(ChannelBridge2.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective exceptions are turned into the matching LinkageError so they can be
            // cached and rethrown like JVM linkage errors.
            link = CallSiteLink.keep(1, null, CallSiteLink.failure(error));
         } catch (LinkageError error) {
            link = CallSiteLink.keep(1, null, error);
         }
      }

      return (MethodHandle)link.get();
   }

   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType stringSiteType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   private static String decodeText1(int index, long key) {
      CallSiteLink link = CallSiteLink.cells.get(2);
      if (link == null) {
         try {
            link = CallSiteLink.keep(2, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            link = CallSiteLink.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)link.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   private static String decodeText2(int index, long key) {
      CallSiteLink link = CallSiteLink.cells.get(3);
      if (link == null) {
         try {
            link = CallSiteLink.keep(3, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            link = CallSiteLink.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)link.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   private static String decodeText3(int index, long key) {
      CallSiteLink link = CallSiteLink.cells.get(4);
      if (link == null) {
         try {
            link = CallSiteLink.keep(4, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            link = CallSiteLink.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)link.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   private static String decodeText4(int index, long key) {
      CallSiteLink link = CallSiteLink.cells.get(5);
      if (link == null) {
         try {
            link = CallSiteLink.keep(5, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            link = CallSiteLink.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)link.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   private static String decodeText5(int index, long key) {
      CallSiteLink link = CallSiteLink.cells.get(6);
      if (link == null) {
         try {
            link = CallSiteLink.keep(6, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            link = CallSiteLink.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)link.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   private static String decodeText6(int index, long key) {
      CallSiteLink link = CallSiteLink.cells.get(7);
      if (link == null) {
         try {
            link = CallSiteLink.keep(7, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            link = CallSiteLink.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)link.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLink.pass(thrown);
      }
   }

   private static final class CallSiteLink {
      /**
       * Eight slots: seven string call sites plus the bootstrap handle, each written at most once.
       */
      static final AtomicReferenceArray<CallSiteLink> cells = new AtomicReferenceArray<>(8);
      final Object value;
      final LinkageError error;

      CallSiteLink(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLink keep(int index, Object value, LinkageError error) {
         // compareAndSet keeps whichever result is stored first when threads race; the loser gets
         // the winner's value from the following get.
         cells.compareAndSet(index, null, new CallSiteLink(value, error));
         return cells.get(index);
      }

      Object get() {
         // A cached error is thrown on every access, so a slot never retries after failing.
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            // arguments are lookup, name and type in that order; index 2 is the MethodType checked
            // below.
            Object result = bootstrap.invokeWithArguments(arguments);
            if (!(result instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)result).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return result;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            // Errors pass through unchanged; any other Throwable is wrapped in
            // BootstrapMethodError, as the JVM does for a failing bootstrap.
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               // The bootstrap result is passed through an identity handle of the requested class,
               // which converts it to that type or fails.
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

      static LinkageError failure(ReflectiveOperationException exception) {
         // A LinkageError cause is returned as is; otherwise the exception type picks the error
         // subclass, with IncompatibleClassChangeError as the default.
         if (exception.getCause() instanceof LinkageError) {
            return (LinkageError)exception.getCause();
         } else {
            Object error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
               error = new IllegalAccessError(exception.getMessage());
            }

            if (exception instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(exception.getMessage());
            }

            if (exception instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(exception.getMessage());
            }

            ((LinkageError)error).initCause(exception.getCause() == null ? exception : exception.getCause());
            // The cause chain keeps the underlying cause when there is one, else the reflective
            // exception itself.
            return (LinkageError)error;
         }
      }

      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
         // Same unchecked rethrow as the outer class, used so cached errors and invocation
         // failures propagate unchanged.
         throw (T) throwable;
      }
   }


   static {
      // Each int field is a rotation or bit reversal of a constant; for example Integer.reverse of
      // the sign bit gives 1, and 2048 rotated right by 203 (203 mod 32 = 11) gives 1.
      offsetP = Integer.reverse(-2147483648);
      maskQ = Long.reverse(1814169198751072708L);
      maskR = Long.reverse(5476377146882523136L);
      // Reversing 1073741824 (bit 30) gives 2, so bind expects two split parts.
      partCountExpected = Integer.reverse(1073741824);
      firstPartIndex = Integer.reverse(0);
      secondPartIndex = (2048 >>> 203 | 2048 << -203) & -1;
      offsetV = (4194304 >>> 245 | 4194304 << -245) & -1;
      maskW = Long.reverse(1814169198751072708L);
      maskX = Long.reverse(5476377146882523136L);
      offsetY = Integer.reverse(-1073741824);
      maskZ = Long.reverse(6137624841026748868L);
      // Integer.reverse of the sign bit gives 1, the size of the registration array.
      registerArrayLength = Integer.reverse(-2147483648);
      registerIndex = 0 >>> 74 | 0 << -74;
      handlerIndex = Integer.reverse(0);
      offsetB = Integer.reverse(0);
      maskH = Long.reverse(1814169198751072708L);
      maskK = Long.reverse(5476377146882523136L);
      offsetAd = 536870912 >>> 187 | 536870912 << -187;
      maskAe = Long.reverse(1814169198751072708L);
      maskAf = Long.reverse(5476377146882523136L);
      partCountExpected2 = 1073741824 >>> 61 | 1073741824 << -61;
      firstPartIndexAlt = 0 >>> 114 | 0 << -114;
      secondPartIndexAlt = Integer.reverse(-2147483648);
      offsetAj = 20971520 >>> 22 | 20971520 << -22;
      maskAk = Long.reverse(1814169198751072708L);
      maskAl = Long.reverse(5476377146882523136L);
      offsetAm = Integer.reverse(1610612736);
      maskAn = Long.reverse(1814169198751072708L);
      maskAo = Long.reverse(5476377146882523136L);
      unregisterArrayLength = 16384 >>> 78 | 16384 << -78;
      unregisterIndex = Integer.reverse(0);
      // Reversing bits 29 to 31 gives 7; encodedSize below rotates bits 18 to 20 right by 18, also
      // 7, so both arrays cover string indices 0 to 6.
      cacheSize = Integer.reverse(-536870912);
      encodedSize = 1835008 >>> 50 | 1835008 << -50;
      decodedCache = new String[cacheSize];
      encodedStrings = new String[encodedSize];
      // Must run after both arrays are allocated, since initStrings writes into encodedStrings.
      initStrings();
   }
}
