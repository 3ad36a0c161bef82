/*
 * Bridges this plugin's chat events onto LegendChat's API events, so LegendChat listeners can
 * cancel or rewrite messages. Private and public messages are copied into the matching LegendChat
 * event, fired with callEvt, and the cancelled flag, message and (for public ones) format are
 * copied back. Public messages on a proxy channel also fire a BungeecordChatMessageEvent when
 * proxy support is on and the refresher mode matches. The handler name and a tag-key suffix come
 * from a static string table, reached through lazily linked call sites cached in CallSiteLinkage.
 */
package com.prisarel.chat;

import br.com.valnono.legendchat.api.events.BungeecordChatMessageEvent;
import br.com.valnono.legendchat.api.events.ChatMessageEvent;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.channel.PublicChannel;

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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Holds no instance state; every field and helper below is static and shared by all instances.
 */
public class LegendChatListener implements MessageHandler {

   @Override
   public void onPrivateMessage(PrivateMessageEvent event, nChat plugin) {
      // The LegendChat event is fired before anything is written back, so the message copied
      // afterwards is whatever its listeners left.
      br.com.valnono.legendchat.api.events.PrivateMessageEvent e = new br.com.valnono.legendchat.api.events.PrivateMessageEvent(event.getSender(), event.getTarget(), event.getMessage());
      e.callEvt();
      event.setCancelled(e.isCancelled());
      event.setMessage(e.getMessage());
   }

   /**
    * Proxy private messages are not forwarded to LegendChat at all.
    */
   @Override
   public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat plugin) {
   }

   @Override
   public String getName() {
      // The index is masked with nameSiteMask before being passed with the seed to the name call
      // site.
      return callNameSite(nameSiteIndex & nameSiteMask, nameSiteSeed);
   }

   @Override
   public void onPublicMessage(PublicMessageEvent event, nChat plugin) {
      // Collects each sender piece's component text by piece name, to be handed to LegendChat as
      // its tag map.
      Map<String, String> tags = new HashMap<>();
      Iterator pieceIterator = event.getSenderPieces().entrySet().iterator();

      while(pieceIterator.hasNext()) {
         Map.Entry<String, MessageTag> entry = (Map.Entry)pieceIterator.next();
         // Pieces whose key ends in the suffix from the suffix call site are left out of the tag
         // map; after the first call that suffix comes from the cached call site and string cache.
         if (!((String)entry.getKey()).endsWith(callSuffixSite(suffixSiteIndex, xorKeyA ^ xorKeyB))) {
            tags.put(entry.getKey(), ((MessageTag)entry.getValue()).component().text());
         }
      }

      // A mutable copy of the recipients is shared with both LegendChat events so their listeners
      // can change it; it is written back to the event at the end.
      HashSet recipients = new HashSet<>(event.getRecipients());
      PublicChannel channel = event.getChannel();
      // cachedChannel maps this plugin's channel to the channel object LegendChat expects.
      ChatMessageEvent evt = new ChatMessageEvent(ChatLCBridge.getInstance().cachedChannel(channel), event.getSender(), event.getMessage(), event.getFormat(), recipients, tags);
      evt.callEvt();
      event.setCancelled(evt.isCancelled());
      event.setMessage(evt.getMessage());
      event.setFormat(evt.getFormat());
      // The proxy event fires only when the channel is a proxy channel, proxy support is enabled
      // and the refresher mode equals proxyChannelId.
      if (channel.isProxyChannel() && ChannelRegistry.isProxyEnabled() && plugin.getChatRefresher().getMode() == proxyChannelId) {
         BungeecordChatMessageEvent evt2 = new BungeecordChatMessageEvent(event.getMessage(), event.getFormat(), recipients, tags);
         // Seeding the proxy event with the current cancelled state keeps a message cancelled by
         // the first event cancelled unless a proxy listener clears it.
         evt2.setCancelled(event.isCancelled());
         evt2.callEvt();
         event.setCancelled(evt2.isCancelled());
         event.setMessage(evt2.getMessage());
         event.setFormat(evt2.getFormat());
      }

      // Every entry left in the shared map, including any added or changed by listeners, is set on
      // the event as a tag; filtered keys are not touched.
      Iterator tagIterator = tags.entrySet().iterator();

      while(tagIterator.hasNext()) {
         Map.Entry<String, String> entry = (Map.Entry)tagIterator.next();
         event.setTag((String)entry.getKey(), (String)entry.getValue());
      }

      event.setRecipients(recipients);
      tags.clear();
   }

   // Bootstrap that links the call sites below to the string decryptor
   private static Object bootstrapCallSite(MethodHandles.Lookup l, String n, MethodType t) {
      try {
         // Looks up a static method of this class by a fixed name and descriptor, adapts it to the
         // requested type t and wraps it in a MutableCallSite.
         return new MutableCallSite(l.findStatic(LegendChatListener.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("", (byte) 3, 66), LegendChatListener.class.getClassLoader())).asType(t));
      } catch (Exception ex) {
         // Any lookup failure becomes a RuntimeException carrying the requested name and type,
         // with the original exception as cause.
         throw new RuntimeException(LinkErrorDecoder.decodeMessage("", (byte) 3, 69) + n + LinkErrorDetailDecoder.decode("", (byte) 3, 68) + t.toString(), ex);
      }
   }

   // Decrypts an entry of the encoded string table and caches the result
   private static String a(int idx, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The caller's seed is mixed with two fixed constants to form the 64-bit key material.
      long keySeed = seed ^ 0x5fL ^ 0xdb8f087aee117e70L;
      // Each table slot is decrypted at most once per cache entry; later calls return the stored
      // string.
      if (decodedCache[idx] == null) {
         Cipher cipher;
         SecretKeyFactory factory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception ex) {
            throw new RuntimeException(CipherErrorDecoder.decode("", (byte) 37, 65));
         }

         // Key bytes are the 64-bit value split big-endian: keySeed 0x0102030405060708 gives bytes
         // 01, 02, 03 up to 08, byte k being taken by shifting left 8k bits and then right 56.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(keySeed >>> 56));

         for(int k = 1; k < 8; ++k) {
            keyBytes[k] = (byte)((int)(keySeed << k * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE, with a DES key built from the eight key bytes.
         cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The table entry is Base64 text; its decoded bytes are decrypted and read as UTF-8.
         decodedCache[idx] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[idx])), StandardCharsets.UTF_8);
      }

      return decodedCache[idx];
   }

   private static void initEncodedStrings() {
      try {
         // The raw key is kept in a static field, then derived into key bytes the same way as in
         // a().
         cipherKeyRaw = 9048920745887602618L;
         long keySeed = cipherKeyRaw ^ 0xdb8f087aee117e70L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(keySeed >>> 56));

         int index;
         for(index = 1; index < 8; ++index) {
            keyBytes[index] = (byte)((int)(keySeed << index * 8 >>> 56));
         }

         cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

         for(index = 0; index < 1; ++index) {
            switch (index) {
               case 0:
                  // Fills the first two table slots, which a() later reads by index.
                  encodedStrings[0] = PrimaryEntryDecoder.decode("", (byte) 1, 65);
                  encodedStrings[1] = SecondaryEntryDecoder.decode("", (byte) 1, 69);
                  break;
               case 1:
                  encodedStrings[0] = AlternateEntryDecoder.decode("", (byte) 1, 70);
                  encodedStrings[1] = LinkErrorDecoder.decodeEntry("", (byte) 1, 66);
                  break;
               case 2:
                  encodedStrings[0] = FallbackEntryDecoder.decode("", (byte) 1, 69);
                  break;
               case 4:
                  encodedStrings[0] = SpareEntryDecoder.decode("", (byte) 1, 70);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         // Any failure, checked or not, leaves class initialization through rethrow without being
         // wrapped.
         throw rethrow(thrown);
      }
   }

   /**
    * The unchecked cast to T lets a checked throwable escape without a throws clause; the
    * RuntimeException return type lets callers write throw rethrow(...) so the compiler sees the
    * path end.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static String callNameSite(int key, long seed) {
      // Cell 0 holds the name call site; the first caller links it, and a LinkageError is cached
      // so later calls fail the same way.
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.remember(0, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.remember(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long) to String type that decryptType builds, so the
         // argument types must not change.
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.propagate(thrown);
      }
   }

   /**
    * Each x >>> n | x << -n is an int rotation right by n mod 32, so large or negative counts
    * wrap; rotating 8 right by 3 gives 1.
    */
   private static int proxyChannelId = 294912 >>> 15 | 294912 << -15;
   private static int nameSiteIndex = 1024 >>> 170 | 1024 << -170;
   /**
    * Rotating -1 keeps every bit set and & ~0 changes nothing, so this mask passes every bit
    * through.
    */
   private static int nameSiteMask = (-1 >>> 75 | -1 << -75) & ~0;
   /**
    * Long.reverse reverses the order of all 64 bits of the literal.
    */
   private static long nameSiteSeed = Long.reverse(-6347591928567289410L);
   private static int suffixSiteIndex = 0 >>> 1 | 0 << -1;
   private static long xorKeyA = Long.reverse(6766890186335594942L);
   private static long xorKeyB = Long.reverse(-432345564227567616L);
   private static int decodedCacheSize = 4096 >>> 75 | 4096 << -75;
   private static int encodedTableSize = Integer.reverse(1073741824);
   /**
    * Set only in initEncodedStrings.
    */
   private static long cipherKeyRaw;
   /**
    * Decrypted strings by table index; a null slot means not yet decrypted.
    */
   private static String[] decodedCache;
   /**
    * Base64 ciphertext by table index, filled during class initialization.
    */
   private static String[] encodedStrings;

   /**
    * Cell 1 caches the handle to the bootstrap method; a ReflectiveOperationException is turned
    * into a LinkageError so it can be cached and rethrown like the others.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.remember(1, MethodHandles.lookup().findStatic(LegendChatListener.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException ex) {
            linkage = CallSiteLinkage.remember(1, null, CallSiteLinkage.toLinkageError(ex));
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.remember(1, null, error);
         }
      }

      return (MethodHandle)linkage.get();
   }

   private static MethodType bootstrapType() {
      Class<?>[] types = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, types);
   }

   private static MethodType decryptType() {
      Class<?>[] types = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, types);
   }

   private static String callSuffixSite(int key, long seed) {
      // Cell 2 holds the suffix call site, linked and cached exactly as cell 0 is.
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.remember(2, CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.remember(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(key, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.propagate(thrown);
      }
   }

   static {
      // Both arrays must exist before initEncodedStrings writes into encodedStrings; the size
      // fields above are already set because static initializers run in textual order.
      decodedCache = new String[decodedCacheSize];
      encodedStrings = new String[encodedTableSize];
      initEncodedStrings();
   }

   // Lazily linked call sites, each kept once per cell together with any linkage error
   private static final class CallSiteLinkage {
      /**
       * One cell per cached linkage: 0 for the name site, 1 for the bootstrap handle, 2 for the
       * suffix site.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(3);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage remember(int cell, Object value, LinkageError error) {
         // compareAndSet keeps only the first value stored in a cell; a racing caller gets that
         // winner back from get, not its own object.
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return (CallSiteLinkage)cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            // A cached linkage error is thrown again on every later use of the cell.
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object createCallSite(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            // The bootstrap result must be a CallSite whose target type equals arguments[2], the
            // requested MethodType.
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            // Errors pass through unchanged; any other throwable is wrapped in
            // BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object createConstant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Needs a bootstrap with at least two parameters and a Lookup first; the result is
            // passed through identity of the class in arguments[2], which casts it to that type.
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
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

      static LinkageError toLinkageError(ReflectiveOperationException thrown) {
         // A LinkageError cause is reused as is; otherwise the exception kind picks the error,
         // defaulting to IncompatibleClassChangeError, whose cause is the original cause or else
         // the exception itself.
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

      static <T extends Throwable> RuntimeException propagate(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
