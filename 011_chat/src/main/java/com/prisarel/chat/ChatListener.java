/*
 * Handles player commands that name a chat channel and turns the text after the command into a
 * channel message. The typed message is lowercased and split by a string from a lazily linked call
 * site, and the first token is matched to a channel. A match cancels the command, then the player
 * passes cache and permission checks. The remaining text goes into a fresh AsyncPlayerChatEvent
 * that is fired on a scheduler chosen by a setting, and the result is broadcast to the channel.
 * The static initializer fills the encoded table, a decrypts and caches entries on first use, and
 * CallSiteLinkage keeps each linked handle or linkage error in one of three shared slots.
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

import lombok.AllArgsConstructor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

@AllArgsConstructor
public class ChatListener implements ListenerRegistrar2 {

	/**
	 * Decrypted strings by index, filled lazily by a; a null entry means that index has not been
	 * decrypted yet.
	 */
	private static String[] cache;
	/**
	 * Base64 ciphertext per index, set by the static initializer and read by a.
	 */
	private static String[] strings;
	private static int delimiterIndex = 0;
	/**
	 * XORed with delimiterKey at the call to delimiter, and a XORs that result with two more
	 * constants to build the DES key.
	 */
	private static long delimiterSeed = Long.reverse(8167950068226468678L);
	private static long delimiterKey = Long.reverse(-8502796096475496448L);
	/**
	 * Messages that split into fewer tokens than this are ignored.
	 */
	private static int minArgs = 1;
	private static int commandIndex = 0;
	/**
	 * Any non-zero value cancels command events that match a channel.
	 */
	private static int cancelFlag = 1;
	private static int permissionIndex = 1;
	private static long permissionSeed = Long.reverse(8167950068226468678L);
	private static long permissionKey = Long.reverse(-8502796096475496448L);
	/**
	 * A split of exactly this many tokens means the command carried no text, so usage is shown
	 * instead.
	 */
	private static int singleArgCount = 1;
	/**
	 * Added to the command length when cutting out the text, skipping one character after the
	 * command token.
	 */
	private static int prefixOffset = 1;

	/**
	 * Supplies the channel manager, player cache, player wrapper, schedulers and config used
	 * below.
	 */
	private final nChat chat;

    static {
        cache = new String[2];
        strings = new String[2];
        try {
            // The derived key is 64 bits and is split into the 8 bytes DES expects.
            long keyS = 7121356415666903694L;
            long key = keyS ^ 0x926d620b3d271df3L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] key2 = new byte[8];
            // Bytes are taken most significant first: for 0x0102030405060708 this gives 01, 02 …
            // 08.
            key2[0] = (byte)((int)(key >>> 56));

            for(int k = 1; k < 8; ++k) {
               key2[k] = (byte)((int)(key << k * 8 >>> 56));
            }

            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is all zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(key2)), new IvParameterSpec(new byte[8]));
            // With i set to 1 the loop runs only for j = 0, so case 0 sets both table entries.
            int i = 1;

            for(int j = 0; j < i; ++j) {
               switch (j) {
                  case 0:
                     strings[0] = StringCipher.decode(new String(new byte[]{}, StandardCharsets.UTF_8), (byte)111, 68);
                     strings[1] = ExceptionMessages.decode(new String(new byte[]{}, StandardCharsets.UTF_8), (byte)111, 65);
                     break;
                  case 1:
                     strings[0] = Base64Util.decode(new String(new byte[]{}, StandardCharsets.UTF_8), (byte)111, 67);
                     strings[1] = FriendStrings.decode(new String(new byte[]{}, StandardCharsets.UTF_8), (byte)111, 70);
                     break;
                  case 2:
                     strings[0] = Base64Util.decodeAlternate(new String(new byte[]{}, StandardCharsets.UTF_8), (byte)111, 70);
                     break;
                  case 4:
                     strings[0] = StringDecoderM.decode(new String(new byte[]{}, StandardCharsets.UTF_8), (byte)111, 66);
            }
         }

      } catch (Throwable thrown) {
         // Checked exceptions leave the initializer undeclared, and the JVM wraps any non-Error in
         // ExceptionInInitializerError, so the class fails to load.
         throw sneakyThrow(thrown);
      }
   }

   @EventHandler(
      priority = EventPriority.HIGH
   )
   public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
      // Commands already cancelled by an earlier listener are left alone.
      if (!event.isCancelled()) {
    	  String message = event.getMessage();
          // Lowercasing first makes the channel lookup case-insensitive, and the fetched string is
          // used as a regex by split.
          String[] split = message.toLowerCase().split(delimiter(delimiterIndex, delimiterSeed ^ delimiterKey));
    	  if (split.length < minArgs) {
              return;
          }
    	  
    	  String commandName = split[commandIndex];
    	  // When no channel matches, the event is untouched and the command runs normally.
    	  this.chat.getChannelManager().getChannelByCommand(commandName).ifPresent(chatChannel -> {
              // Cancelling before the checks below means even rejected attempts never run as
              // ordinary commands.
              event.setCancelled(cancelFlag != 0);
              Player player = event.getPlayer();
              if (player == null) {
            	  return;
              }
              
              // Players missing from the plugin cache are dropped silently, with the command still
              // cancelled.
              if (!this.chat.getCache().isCached(player.getName())) {
            	  return;
              }

              // Per-player channel state, used for the blocked check and passed on to the
              // broadcast.
              ChannelManager channelManager = ChannelManager.forPlayer(this.chat.getPlayerWrapper().wrap(player));
            	
              // Holding the channel permission plus the fetched suffix bypasses both the blocked
              // and the disabled checks.
              if (!player.hasPermission(chatChannel.getPermission() + permissionSuffix(permissionIndex, permissionSeed ^ permissionKey))) {
            	  if (channelManager.isBlocked(chatChannel)) {
            		  player.sendMessage(Messages.channelBlocked.format(new Object[0]));
            		  return;
            	  } else if (ChatToggles.instance.isChannelAllowed(chatChannel)) {
            		  player.sendMessage(Messages.channelDisabled.format(new Object[0]));
            		  return;
            	  }
              }
              
              if (split.length == singleArgCount) {
            	  player.sendMessage(Messages.usage.format(new Object[] { commandName.toLowerCase() }));
            	  return;
              }
              
              // With a one-character separator, a two-character command leaves the text starting
              // at index 3 of the original, case-preserved message.
              String message2 = message.substring(commandName.length() + prefixOffset);
              // One setting picks both the scheduler and the event's async flag, because Bukkit
              // rejects an async flag that does not match the firing thread.
              boolean isAsync = ChatSettings.asyncChat.getBoolean();
              this.chat.getScheduler(isAsync).submit(() -> {
            	  // The player may have left between scheduling and running.
            	  if (!player.isOnline()) return;
            	  
            	  AsyncPlayerChatEvent customChatEvent = new AsyncPlayerChatEvent(isAsync, player, message2, ChatRecipients.all());
            	  // Sets a marker on the event before other listeners see it, and the check after
            	  // firing reads it back.
            	  ChatListener2.markCancelled(customChatEvent);
            	  
            	  ((BukkitPluginBootstrap) this.chat).getPermissions()
                .getPluginManager().callEvent(customChatEvent);
            	  
            	  // Listeners may have rewritten the message, so the text is read back after
            	  // firing.
            	  String message3 = customChatEvent.getMessage();
            	  if (ChatListener2.wasCancelled(customChatEvent) && !message3.isEmpty()) {
                      // The format as left by listeners is used, and an emptied message suppresses
                      // the broadcast.
                      this.chat.getConfig().broadcast(chatChannel, player, channelManager, message3, customChatEvent.getFormat());
                  }
              });
            }
          );
      }

   }

   // Bootstrap for the string call sites; links them to the decrypt method "a".
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      // asType adapts the found handle to the requested type, and any lookup or adaptation failure
      // becomes a RuntimeException naming the site and type.
      try {
         return new MutableCallSite(lookup.findStatic(ChatListener.class,
               new String(new byte[]{97}, StandardCharsets.UTF_8),
               MethodType.fromMethodDescriptorString(CallSiteStrings.decode("", (byte)99, 67),
               ChatListener.class.getClassLoader()))
               .asType(type));
      } catch (Exception e) {
         throw new RuntimeException(CallSiteStrings.decodeAlternate("", (byte)99, 70) + name
               + LinkErrorStrings.decode("", (byte)99, 65) + type.toString(), e);
      }
   }

   // Looked up by name from the bootstrap method; decrypts and caches the string at the index.
   private static String a(int index, long k) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // Reverses the extra XOR layers applied by the caller, using the same constant as the static
      // initializer.
      long decryptionKey = k ^ 81L ^ 0x926d620b3d271df3L;
      // Each index is decrypted at most once after it succeeds, but concurrent first calls may
      // both decrypt and store the same value.
      if (cache[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(DescriptorDecoder2.decode(new String(new byte[]{}, StandardCharsets.UTF_8), (byte)118, 66));
         }

         byte[] keyBytes = new byte[8];

         // Same most-significant-first byte split as in the static initializer.
         for (int i = 0; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(decryptionKey << i * 8 >>> 56));
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Only indices 0 and 1 exist, so any other index throws ArrayIndexOutOfBoundsException.
         cache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(strings[index])), StandardCharsets.UTF_8);
      }
      return cache[index];
   }

   /**
    * The cast to T is erased, so a checked throwable escapes without being declared; the
    * RuntimeException return type lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
      throw (T)t;
   }

   /**
    * Slot 0 holds the linked site, and a LinkageError from the first attempt is stored so every
    * later call rethrows it.
    */
   private static String delimiter(int index, long encKey) { CallSiteLinkage cache = CallSiteLinkage.cells.get(0);
      if (cache == null) {
         try {
            cache = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), new String(new byte[]{}, StandardCharsets.UTF_8), decryptType()), null);
         } catch (LinkageError link) {
            cache = CallSiteLinkage.keep(0, null, link);
         }
      }
      try {
         // invokeExact needs the exact (int, long)String shape, so both the argument types and the
         // cast must match decryptType.
         return (String)((CallSite)cache.get()).getTarget().invokeExact(index, encKey);
      } catch (Throwable error) {
         throw CallSiteLinkage.pass(error);
      }
   }
   /**
    * Slot 1 caches the bootstrap handle, and reflective lookup failures are turned into
    * LinkageErrors by failure before they are stored.
    */
   private static java.lang.invoke.MethodHandle bootstrapHandle() { CallSiteLinkage cache = CallSiteLinkage.cells.get(1);
      if (cache == null) {
         try {
            cache = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatListener.class, new String(new byte[]{}, StandardCharsets.UTF_8), bootstrapType()), null);
         } catch (ReflectiveOperationException refection) {
            cache = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(refection));
         } catch (LinkageError link) {
            cache = CallSiteLinkage.keep(1, null, link);
         }
      }
      // bootstrapType must match bootstrap's parameters, and decryptType must match a's.
      return (java.lang.invoke.MethodHandle)cache.get(); } private static MethodType bootstrapType() { return MethodType.methodType(Object.class, (Class<?>[])new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class}); } private static MethodType decryptType() { return MethodType.methodType(String.class, (Class<?>[])new Class[]{int.class, long.class}); }
   /**
    * Same linking scheme as delimiter but in slot 2, sharing the bootstrap handle from slot 1.
    */
   private static String permissionSuffix(int index, long encKey) { CallSiteLinkage cache = CallSiteLinkage.cells.get(2);
      if (cache == null) {
         try {
            cache = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), new String(new byte[]{}, StandardCharsets.UTF_8), decryptType()), null);
         } catch (LinkageError link) {
            cache = CallSiteLinkage.keep(2, null, link);
         }
      }
      try {
         return (String)((CallSite)cache.get()).getTarget().invokeExact(index, encKey);
      } catch (Throwable error) {
         throw CallSiteLinkage.pass(error);
      }
   }

   /**
    * Holds either a linked value or the error from linking, so a failure is replayed and not
    * retried.
    */
   private static final class CallSiteLinkage {
	   /**
	    * Slots: 0 holds the delimiter site, 1 the bootstrap handle, 2 the permission-suffix site.
	    */
	   static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(3);
	    final Object value;
	    final LinkageError error;

	    CallSiteLinkage(Object value, LinkageError error) {
	        this.value = value;
	        this.error = error;
	    }

	    /**
	     * compareAndSet makes the first stored result win; the return reads the slot back so
	     * racing threads all get that same result.
	     */
	    static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
	        cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
	        return cells.get(cell);
	    }

	    Object get() {
	        if (this.error != null) {
	            throw this.error;
	        }
	        return this.value;
	    }

	    /**
	     * args are (lookup, name, type), so the site's target must have exactly args[2] as its
	     * type. Errors pass through and other throwables become BootstrapMethodError.
	     */
	    static Object site(java.lang.invoke.MethodHandle bootstrap, Object ... args) {
	        try {
	            Object maybeSite = bootstrap.invokeWithArguments(args);
	            if (!(maybeSite instanceof CallSite)) {
	                throw new ClassCastException();
	            }
	            if (!((CallSite)maybeSite).getTarget().type().equals(args[2])) {
	                throw new WrongMethodTypeException();
	            }
	            return maybeSite;
	        } catch (Error error) {
	            throw error;
	        } catch (Throwable e) {
	            throw new BootstrapMethodError(e);
	        }
	    }

	    /**
	     * Requires a Lookup first parameter, then runs the bootstrap result through an identity
	     * handle of the class in args[2], so an incompatible value fails.
	     */
	    static Object constant(java.lang.invoke.MethodHandle bootstrap, Object ... args) {
	        try {
	            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
	                throw new BootstrapMethodError();
	            }
	            return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
	        } catch (Error error) {
	            throw error;
	        } catch (Throwable e) {
	            throw new BootstrapMethodError(e);
	        }
	    }

	    /**
	     * A LinkageError cause is returned as is, and otherwise the exception kind picks the
	     * matching error, defaulting to IncompatibleClassChangeError.
	     */
	    static LinkageError failure(ReflectiveOperationException reflection) {
	        if (reflection.getCause() instanceof LinkageError) {
	            return (LinkageError)reflection.getCause();
	        }
	        IncompatibleClassChangeError error = new IncompatibleClassChangeError(reflection.getMessage());
	        if (reflection instanceof IllegalAccessException) {
	            error = new IllegalAccessError(reflection.getMessage());
	        }
	        if (reflection instanceof NoSuchMethodException) {
	            error = new NoSuchMethodError(reflection.getMessage());
	        }
	        if (reflection instanceof NoSuchFieldException) {
	            error = new NoSuchFieldError(reflection.getMessage());
	        }
	        // Keeps the deepest available cause for diagnosis.
	        error.initCause(reflection.getCause() == null ? reflection : reflection.getCause());
	        return error;
	    }

	    static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
	        throw (T)error;
	    }
	}

}
