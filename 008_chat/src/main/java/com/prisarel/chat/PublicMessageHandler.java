/*
 * Routes a public chat message through staged steps. First it filters the event's recipients by
 * spoof mode, login state, ignore data, channel block and permission, and stops if none remain.
 * Otherwise it hands the event to the messenger and fires it through the server's plugin manager.
 * If no listener cancels it, it builds the message components once, sends them to each recipient
 * (with a notice and sound for named players) and handles spy output and logging. Each stage runs
 * through the EventRecord under a label fetched by a decryptSite method, which reads a static
 * string table that the static initializer must fill first.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.ProxyPublicMessageEvent;
import com.prisarel.chat.api.events.internal.MessageEvent;
import com.prisarel.chat.api.util.MessagePiece;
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
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public class PublicMessageHandler {
   private final nChat chat;
   /**
    * Integer.reverse moves bit 31 to bit 0, so this index is 1. The other index fields come out
    * the same way: sendMask 2, mentionMask 3, mentionMask2 4, spySlotMask 5, permissionMask 6 and
    * permissionMaskB 7.
    */
   private static int senderMask = Integer.reverse(Integer.MIN_VALUE);
   private static long senderSeedA = Long.reverse(-2784705716683647666L);
   private static long sendSeedB = Long.reverse(3746994889972252672L);
   private static int sendMask = Integer.reverse(1073741824);
   private static long mentionSeedB = Long.reverse(-2784705716683647666L);
   private static long sendSeedA = Long.reverse(3746994889972252672L);
   private static int mentionMask = Integer.reverse(-1073741824);
   /**
    * Java uses only the low five bits of an int shift distance, so each "x >>> n | x << 32 - n" is
    * a right rotation by n mod 32. Here 181 mod 32 is 21, and rotating -1 leaves -1, so the mask
    * keeps every bit of mentionMask.
    */
   private static int mentionKeyMask = -1 >>> 181 | -1 << 32 - 181;
   private static long mentionSeedA = Long.reverse(-1343553835925088946L);
   private static int mentionMask2 = 128 >>> 197 | 128 << 32 - 197;
   private static long spyKeySeed = Long.reverse(-2784705716683647666L);
   private static long recipientSeed = Long.reverse(3746994889972252672L);
   private static int spySlotMask = 163840 >>> 239 | 163840 << 32 - 239;
   private static long spySeed = Long.reverse(-2784705716683647666L);
   private static long spyMaskLong = Long.reverse(3746994889972252672L);
   private static int mentionDefault = 2048 >>> 235 | 2048 << 32 - 235;
   private static int mentionArraySize = Integer.reverse(1073741824);
   /**
    * Rotating zero gives zero, so this is slot 0. slotIndexB rotates 2^19 right by 147 mod 32 =
    * 19, which gives slot 1.
    */
   private static int slotIndexA = (0 >>> 63 | 0 << 32 - 63) & ~0;
   private static int slotIndexB = (524288 >>> 147 | 524288 << 32 - 147) & ~0;
   private static float pingVolume = Float.intBitsToFloat(Integer.reverse(3714));
   /**
    * These flags are all zero, so each "!= 0" test in the recipient filter yields false.
    */
   private static int spoofFlag = 0 >>> 109 | 0 << 32 - 109;
   private static int mentionFlag = 0 >>> 73 | 0 << 32 - 73;
   private static int recipientFlag = Integer.reverse(0);
   private static int permissionMask = Integer.reverse(1610612736);
   private static long permissionSeedA = Long.reverse(-2784705716683647666L);
   private static long permissionSeedD = Long.reverse(3746994889972252672L);
   private static int permissionMaskB = -536870912 >>> 157 | -536870912 << 32 - 157;
   private static long permissionSeedB = Long.reverse(-2784705716683647666L);
   private static long permissionSeedC = Long.reverse(3746994889972252672L);
   /**
    * 2^24 rotated right by 152 mod 32 = 24 gives 1, so "& 1" makes the permitted branch true.
    * hiddenFlag is 0, so the other branch is false.
    */
   private static int permissionFlag = (16777216 >>> 152 | 16777216 << 32 - 152) & ~0;
   private static int hiddenFlag = 0 >>> 164 | 0 << 32 - 164;
   private static long cipherKeyFull = Long.reverse(-1343553835925088946L);
   private static int keyMaskB = Integer.reverse(-1);
   /**
    * Integer.reverse(2^28) is 8. encryptedCount rotates 2^14 right by 11 to get 8 as well, so both
    * tables have eight slots, one per label index 0 to 7.
    */
   private static int cacheCount = Integer.reverse(268435456);
   private static int encryptedCount = (16384 >>> 43 | 16384 << 32 - 43) & ~0;
   private static int keyMaskA = Integer.reverse(0);
   private static long cipherKeyLong;
   /**
    * Lazily filled by a(), one entry per index. A null entry means that index has not been decoded
    * yet.
    */
   private static String[] decryptedStrings;
   private static String[] encryptedStrings;

   static {
      // The tables must be allocated before initEncryptedStrings writes into encryptedStrings.
      decryptedStrings = new String[cacheCount];
      encryptedStrings = new String[encryptedCount];
      initEncryptedStrings();
   }

   public PublicMessageHandler(nChat chat) {
      this.chat = chat;
   }

   /**
    * The stages must stay in this order. Listeners fired by callEvent only see recipients that
    * already passed the filter, and delivery runs only if they did not cancel the event.
    */
   public void handlePublicMessage(ProxyPublicMessageEvent event, EventRecord record) {
      PublicChannel channel = event.getChannel();
      // keyMaskA is 0 and keyMaskB is -1, so the AND yields index 0: the first label.
      String label = decryptSite0(PublicMessageHandler.keyMaskA & PublicMessageHandler.keyMaskB, PublicMessageHandler.cipherKeyFull);
      Runnable task = () -> {
         // The predicate is evaluated per candidate player. Its boolean result decides that
         // player's membership in the event's recipients.
         ChatMessenger.setEventRecipients((MessageEvent)event, (sender) -> {
            // In spoof mode only the player whose name equals the event's sender reaches the later
            // checks. Every other player gets false, because spoofFlag is 0.
            if (event.isSpoofSend() && !sender.getName().equals(event.getSender())) {
               return PublicMessageHandler.spoofFlag != 0;
            } else {
               LoginAuthChecker checker = this.chat.getAuth().getChecker();
               // A null checker means no login check is configured, so the filter falls through to
               // the state checks.
               if (checker != null && !checker.isPlayerAuthenticated(sender)) {
                  return PublicMessageHandler.mentionFlag != 0;
               } else {
                  UserChatState local = UserChatState.of(this.chat.getUserStates().getState(sender));
                  // When the adventure check holds and the candidate's state map has the sender's
                  // id as a key, the candidate gets false, because recipientFlag is 0.
                  if (AdventureDetector.instance.isAdventure() && local.getData().getMap().containsKey(event.getSenderId())) {
                     return PublicMessageHandler.recipientFlag != 0;
                  } else {
                     String permission = channel.getPermission();
                     // Worked through, this is true only when the channel is not blocked for the
                     // candidate and the candidate holds the channel permission plus either
                     // decoded suffix. In every other case it is false.
                     return !local.isBlocked(channel) && (sender.hasPermission(permission + decryptSite1(PublicMessageHandler.permissionMask, PublicMessageHandler.permissionSeedA ^ PublicMessageHandler.permissionSeedD)) || sender.hasPermission(permission + decryptSite2(PublicMessageHandler.permissionMaskB, PublicMessageHandler.permissionSeedB ^ PublicMessageHandler.permissionSeedC))) ? (PublicMessageHandler.permissionFlag & 1) != 0 : (PublicMessageHandler.hiddenFlag & 1) != 0;
                  }
               }
            }
         });
      };
      // The lambda reads record state only when run is called, so the filter executes inside this
      // stage.
      record.run(label, task);

      // An empty set after filtering skips the messenger, the event call, delivery, spy output and
      // logging.
      if (event.getRecipients().isEmpty()) {
         return;
      }

      label = decryptSite3(PublicMessageHandler.senderMask, PublicMessageHandler.senderSeedA ^ PublicMessageHandler.sendSeedB);
      task = () -> {
         this.chat.getMessenger().handle(event);
      };
      record.run(label, task);

      label = decryptSite4(PublicMessageHandler.sendMask, PublicMessageHandler.mentionSeedB ^ PublicMessageHandler.sendSeedA);
      task = () -> {
         this.chat.getServer().getPluginManager().callEvent(event);
      };
      record.run(label, task);

      // Cancellation here comes from listeners invoked by callEvent in the previous stage.
      if (!event.isCancelled()) {
         // Captured as locals so the later lambdas use the filtered set and the pre-cancel pieces
         // from this point on.
         Set recipients = event.getRecipients();
         MessagePiece[] pieces = event.getSenderPieces().toArray();
         // The message is lowered with Locale.ENGLISH while player names are lowered with the
         // default locale. For the mention test, the two can differ on locales with special casing
         // rules.
         String lowerMessage = event.getMessage().toLowerCase(Locale.ENGLISH);
         // The components are built once here and reused for every recipient, not rebuilt per
         // player.
         Object[] components = record.call(decryptSite5(PublicMessageHandler.mentionMask & PublicMessageHandler.mentionKeyMask, PublicMessageHandler.mentionSeedA), () -> {
            return ChatMessagePiece.toNativeComponents(pieces);
         });
         record.run(decryptSite6(PublicMessageHandler.mentionMask2, PublicMessageHandler.spyKeySeed ^ PublicMessageHandler.recipientSeed), () -> {
            recipients.forEach((Consumer<Player>) (player) -> {
               // This is a plain substring match. A player named "al" is mentioned by "hello
               // alex".
               if (channel.isMentionable() && lowerMessage.contains(player.getName().toLowerCase())) {
                  // A player with no stored state falls back to mentionDefault, which is 2^11
                  // rotated right by 11, i.e. 1, so such players are treated as mentionable.
                  boolean mentionable = (Boolean)UserChatState.find(this.chat.getUserStates().getState(player)).map((chatState) -> {
                     return chatState.isMentionable(event.getSenderId(), channel);
                  }).orElse(PublicMessageHandler.mentionDefault != 0);
                  if (mentionable) {
                     MessageSender sender = MessageSender.getInstance();
                     ChatMessages message = ChatMessages.format;
                     // mentionArraySize is Integer.reverse(2^30) = 2, so the sender name lands in
                     // slot 0 and the channel name in slot 1.
                     Object[] args = new Object[PublicMessageHandler.mentionArraySize];
                     args[PublicMessageHandler.slotIndexA] = event.getSender();
                     args[PublicMessageHandler.slotIndexB] = channel.getName();
                     String rendered = message.render(args);
                     sender.send(player, rendered);
                     SoundHolder.instance.play((sound) -> {
                        // The pitch is fixed at 1.0. The volume comes from the static pingVolume.
                        player.playSound(player.getLocation(), sound, PublicMessageHandler.pingVolume, 1.0F);
                     });
                  }
               }

               // Every recipient gets the components, whether or not they were mentioned.
               ComponentFactory.sendComponents(player, components, event.isHighlight());
            });
         });
         record.run(decryptSite7(PublicMessageHandler.spySlotMask, PublicMessageHandler.spySeed ^ PublicMessageHandler.spyMaskLong), () -> {
            // Spy copies go out only when a spy format is set. Logging of the sender pieces
            // happens in either case.
            if (!event.getSpyFormat().isEmpty()) {
               ChatMessenger.sendPublicMessage(this.chat, channel, recipients, event.getSpyPieces());
            }

            ChatMessenger.logPublicMessage(channel, pieces);
         });
      }

   }

   /**
    * Builds a MutableCallSite whose target is a static method of this class. The method is found
    * by a name built from a byte array and a descriptor decoded at run time, then adapted with
    * asType to the requested type. Any failure is wrapped with the requested name and type in the
    * message.
    */
   private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
      try {
         return new MutableCallSite(caller.findStatic(PublicMessageHandler.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringCipherC.decrypt("", (byte)60, 66), PublicMessageHandler.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         throw new RuntimeException(StringCipherD.unmask("", (byte)60, 69) + name + AltEncodedFirstEntry.decode("", (byte)60, 65) + type.toString(), e);
      }
   }

   /**
    * Fills encryptedStrings from decoder calls and builds a cipher from cipherKeyLong. Any
    * throwable is rethrown unchecked, so a failure aborts class initialization of this handler.
    */
   private static void initEncryptedStrings() {
      try {
         cipherKeyLong = 8262496292211350171L;
         long key = cipherKeyLong ^ 0xb801d18f001e855aL;
         Cipher c_cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         SecretKeyFactory c_secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         // The 64-bit key is split big-endian into eight bytes. Byte 0 is bits 63 to 56, and byte
         // i is found by shifting left 8*i and keeping the top byte.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes.
         c_cipher.init(2, c_secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int loop = 1;

         for(int i = 0; i < loop; ++i) {
            switch(i) {
               case 0:
                  // Case 0 assigns all eight slots of the table, matching index range 0 to 7.
                  encryptedStrings[0] = StringDecoder14.reveal("", (byte)33, 70);
                  encryptedStrings[1] = FormatStringDecoderC.decipher("", (byte)33, 67);
                  encryptedStrings[2] = AltEncodedFirstEntry.decode("", (byte)33, 65);
                  encryptedStrings[3] = StringCipherF.decipher("", (byte)33, 67);
                  encryptedStrings[4] = StringPoolD.unscramble("", (byte)33, 68);
                  encryptedStrings[5] = StringCipherC.decipher("", (byte)33, 67);
                  encryptedStrings[6] = AltEncodedFirstEntry.decode("", (byte)33, 65);
                  encryptedStrings[7] = FormatStringDecoderE.reveal("", (byte)33, 70);
                  break;
               case 1:
                  encryptedStrings[0] = StringCipherD.unscramble("", (byte)33, 68);
                  encryptedStrings[1] = MethodDescriptorDecoder.decode("", (byte)33, 65);
                  encryptedStrings[2] = StringPoolD.decrypt("", (byte)33, 66);
                  encryptedStrings[3] = StringCipherF.decrypt("", (byte)33, 66);
                  encryptedStrings[4] = StringDecoder15.reveal("", (byte)33, 70);
                  encryptedStrings[5] = FormatStringDecoderH.decode("", (byte)33, 65);
                  encryptedStrings[6] = MethodDescriptorDecoder.decode("", (byte)33, 65);
                  encryptedStrings[7] = FormatStringDecoderE.unmask("", (byte)33, 69);
                  break;
               case 2:
                  encryptedStrings[0] = StringDecoder14.decipher("", (byte)33, 67);
               default:
                  break;
               case 4:
                  encryptedStrings[0] = FormatStringDecoderD.decipher("", (byte)33, 67);
            }
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Looked up by name from bootstrap, so the name must stay "a".
   private static String a(int idx, long c) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The caller's key is mixed with two fixed constants before use, so the same index with a
      // different key yields a different cipher key.
      c = c ^ 44L ^ 0xb801d18f001e855aL;
      // The decoded text is cached per index, so later calls skip the cipher. Two threads racing
      // here may both decode the same slot.
      if (decryptedStrings[idx] == null) {
         Cipher de_cipher;
         SecretKeyFactory de_secretKeyFactory;
         try {
            de_cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            de_secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(FormatStringDecoderA.unscramble("", (byte)98, 68));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(c >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int)(c << i * 8 >>> 56));
         }

         de_cipher.init(2, de_secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Each entry is Base64-decoded, decrypted with the key bytes derived from c, and read as
         // UTF-8.
         decryptedStrings[idx] = new String(de_cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[idx])), StandardCharsets.UTF_8);
      }

      return decryptedStrings[idx];
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
      throw (T) throwable;
   }

   /**
    * Slot 0 of cells caches this site's linkage. The first call creates it, and a LinkageError
    * from creation is stored so every later call rethrows it.
    */
   private static String decryptSite0(int index, long key) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
      if (linkage == null) {
         try {
            Object callSite = CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
            linkage = CallSiteLinkage.store(0, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.store(0, null, error);
         }
      }

      try {
         // invokeExact requires the target type to be exactly (int, long)String. createCallSite
         // verifies this against siteType before the site is stored.
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.rethrowUnchecked(thrown);
      }
   }

   /**
    * Slot 1 of cells holds the bootstrap handle shared by all eight sites. Reflective failures are
    * converted to LinkageErrors and cached the same way as site failures.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
      if (linkage == null) {
         try {
            Object handle = MethodHandles.lookup().findStatic(PublicMessageHandler.class, "", bootstrapType());
            linkage = CallSiteLinkage.store(1, handle, null);
         } catch (ReflectiveOperationException e) {
            linkage = CallSiteLinkage.store(1, null, CallSiteLinkage.toLinkageError(e));
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.store(1, null, error);
         }
      }

      return (MethodHandle)linkage.get();
   }

   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType siteType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * This site and decryptSite2 to decryptSite7 repeat decryptSite0, each with its own cell slot
    * (2 to 8). Their links are therefore independent, while they share the bootstrap handle in
    * slot 1.
    */
   private static String decryptSite1(int index, long key) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
      if (linkage == null) {
         try {
            Object callSite = CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
            linkage = CallSiteLinkage.store(2, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.store(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.rethrowUnchecked(thrown);
      }
   }

   private static String decryptSite2(int index, long key) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
      if (linkage == null) {
         try {
            Object callSite = CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
            linkage = CallSiteLinkage.store(3, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.store(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.rethrowUnchecked(thrown);
      }
   }

   private static String decryptSite3(int index, long key) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
      if (linkage == null) {
         try {
            Object callSite = CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
            linkage = CallSiteLinkage.store(4, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.store(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.rethrowUnchecked(thrown);
      }
   }

   private static String decryptSite4(int index, long key) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
      if (linkage == null) {
         try {
            Object callSite = CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
            linkage = CallSiteLinkage.store(5, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.store(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.rethrowUnchecked(thrown);
      }
   }

   private static String decryptSite5(int index, long key) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
      if (linkage == null) {
         try {
            Object callSite = CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
            linkage = CallSiteLinkage.store(6, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.store(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.rethrowUnchecked(thrown);
      }
   }

   private static String decryptSite6(int index, long key) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
      if (linkage == null) {
         try {
            Object callSite = CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
            linkage = CallSiteLinkage.store(7, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.store(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.rethrowUnchecked(thrown);
      }
   }

   private static String decryptSite7(int index, long key) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
      if (linkage == null) {
         try {
            Object callSite = CallSiteLinkage.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
            linkage = CallSiteLinkage.store(8, callSite, null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.store(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.rethrowUnchecked(thrown);
      }
   }

   /**
    * Holds either a linked object or the error from linking it, in a fixed nine-slot array: slot 1
    * for the bootstrap handle, slots 0 and 2 to 8 for the sites.
    */
   private static final class CallSiteLinkage {
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(9);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage store(int slot, Object value, LinkageError error) {
         // compareAndSet only fills an empty slot. When threads race, the first stored linkage
         // wins, and each caller returns that stored one rather than its own.
         cells.compareAndSet(slot, null, new CallSiteLinkage(value, error));
         return cells.get(slot);
      }

      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * The args are lookup, name and type, so args[2] is the MethodType the target must match.
       * Errors pass through unchanged; other throwables become BootstrapMethodError.
       */
      static Object createCallSite(MethodHandle bootstrap, Object... args) {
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
            // The bootstrap must take at least two parameters, the first a Lookup. Passing the
            // result through identity of class args[2] checks it against that class.
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class)args[2]).invoke(bootstrap.invokeWithArguments(args));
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
       * A LinkageError cause is returned as is. Otherwise the later instanceof checks override the
       * default IncompatibleClassChangeError, and the original cause, or the exception itself, is
       * attached.
       */
      static LinkageError toLinkageError(ReflectiveOperationException exception) {
         if (exception.getCause() instanceof LinkageError) {
            return (LinkageError)exception.getCause();
         } else {
            IncompatibleClassChangeError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
               error = new IllegalAccessError(exception.getMessage());
            }

            if (exception instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(exception.getMessage());
            }

            if (exception instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(exception.getMessage());
            }

            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
         }
      }

      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
         throw (T) throwable;
      }
   }
}
