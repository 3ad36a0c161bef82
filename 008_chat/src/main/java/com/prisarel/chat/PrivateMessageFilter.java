/*
 * Decides whether one player may privately message another, then delivers the message and the
 * copies that go with it. isMessageBlocked runs the checks in a fixed order: sender metadata, the
 * target's permission and visibility, the target's private-message setting, the target's ignore
 * list, a name filter, then channel cost and permission. handlePrivateMessage makes the sender and
 * target the recipients and passes the event to the chat dispatcher and then to the server's
 * plugin manager. If no listener cancels it, the method sends the components, updates both reply
 * targets, plays a sound and handles spy copies. Tracker labels and permission names are Base64
 * ciphertexts, decrypted and cached on first use by the static method a, which is reached through
 * method-handle call sites cached in CallSiteLinkage.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.PrivateMessageEvent.Type;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.channel.PrivateChannel;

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
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public class PrivateMessageFilter {

   // Bootstrap for the string call sites; links them to the static method "a".
   @SuppressWarnings("unused")
   private static Object bootstrap(MethodHandles.Lookup caller, String name,
         MethodType type) {
      try {
         // The static method is found with a descriptor from a helper and adapted by asType to the
         // type the call site asks for, so a compatible but not identical signature still links.
         return new MutableCallSite(caller
               .findStatic(PrivateMessageFilter.class,
                     new String(new byte[] { 97 }, StandardCharsets.UTF_8),
                     MethodType.fromMethodDescriptorString(
                           StringCipherD.decrypt("", (byte) 13, 66),
                           PrivateMessageFilter.class.getClassLoader()))
               .asType(type));
      } catch (Exception e) {
         // The message carries the requested name and type, so a failed link shows which site
         // could not be bound.
         throw new RuntimeException(
               StringPoolD.reveal("", (byte) 13, 70) + name
                     + StringDecoderB3.restore("", (byte) 13, 68) + type.toString(),
               e);
      }
   }

   /**
    * The shared plugin object, used for users, dispatching, the server, integrations and the
    * economy.
    */
   private final nChat chat;

   public PrivateMessageFilter(nChat chat) {
      this.chat = chat;
   }

   /**
    * Each stage runs inside the tracker with a label decrypted from its own call site, run for
    * stages with no result and call for stages that return one. Recipients are set before any
    * dispatch, so listeners see them and may change them, and cancellation is checked only after
    * both dispatchers have run.
    */
   public void handlePrivateMessage(PrivateMessageEvent event,
         HandlerTracker tracker) {
      PrivateChannel senderChannel = event.getSenderChannel();
      PrivateChannel targetChannel = event.getTargetChannel();
      Player sender = event.getSender();
      Player target = event.getTarget();

      // senderIndex is 0, targetIndex is Integer.reverse of the sign bit, which is 1, and
      // playerArraySize is 2 (4 >>> 1 gives 2, and 4 << -1 shifts by 31, which gives 0), so the
      // array holds exactly the two players.
      Player[] players = new Player[playerArraySize];
      players[senderIndex] = sender;
      players[targetIndex] = target;
      event.setRecipients(PlayerArrays.of(players));

      // Each label's seed is the XOR of two constants, and a later XORs it again with fixed values
      // to get the key. The plugin's own dispatcher sees the event before Bukkit listeners do.
      tracker.run(decryptSite0(dispatchIndex, dispatchSeedA ^ dispatchSeedB),
            () -> chat.getEventDispatcher().dispatch(event));

      tracker.run(decryptSite1(pluginIndex, pluginSeedA ^ pluginSeedB), () -> {
         chat.getBukkitServer().getPluginManager().callEvent(event);
      });

      // A cancel from either dispatcher skips delivery, reply-target updates, the sound and the
      // spy copy.
      if (!event.isCancelled()) {
         Object[] os = tracker.call(
               decryptSite2(senderComponentIndex, senderComponentSeed),
               () -> ComponentConverter
                     .toNativeComponents(event.getPieces(Type.SENDER)));
         // minRecipients is Integer.reverse of the sign bit, which is 1, so the target's copy is
         // built only while more than one recipient remains. If a listener cuts the list to one,
         // os1 stays null, and the target gets no message, no reply target and no sound.
         Object[] os1 = event.getRecipients()
               .size() > minRecipients
                     ? tracker.call(decryptSite3(targetSiteIndex,
                           targetSeedA ^ targetSeedB),
                           () -> ComponentConverter.toNativeComponents(
                                 event.getPieces(Type.TARGET)))
                     : null;

         // sendIndexB is Integer.reverse(-1), which is -1, so the AND leaves sendIndexA as the
         // label index.
         tracker.run(decryptSite4(sendIndexA & sendIndexB, sendSeed), () -> {
            // senderFlag is 0, so false is passed here; targetFlag below is also 0.
            ComponentFactory.sendComponents(sender, os, senderFlag != 0);
            // The sender's reply target becomes the target, stored as a UUID and a name so it does
            // not hold the Player object.
            UserChatState.of(chat.getUserManager().getUser(sender)).getData()
                  .setReplyTarget(new PlayerReference(target.getUniqueId(),
                        target.getName()));
            // The target's reply target is changed only when the target actually gets its copy.
            if (os1 != null) {
               UserChatState targetState = UserChatState
                     .of(chat.getUserManager().getUser(target));
               targetState.getData().setReplyTarget(
                     new PlayerReference(sender.getUniqueId(), sender.getName()));
               ComponentFactory.sendComponents(target, os1, targetFlag != 0);
               // The sound plays at the target's location with volume soundVolume and pitch 1,
               // only when the target's state lets the sender mention it in targetChannel.
               if (targetState.isMentionable(sender.getUniqueId(), targetChannel)) {
                  SoundPlayer.PRIVATE_MESSAGE.ifEnabled(sound -> target.playSound(target.getLocation(),
                        sound, soundVolume, 1));
               }
            }
         });

         // spyIndexA is 1342177280 rotated by 28, which gives 5; spyIndexB is -1 after any
         // rotation; so the AND gives 5. An empty spy format skips both the spy send and the log.
         tracker.run(decryptSite5(spyIndexA & spyIndexB, spySeed), () -> {
            if (!event.getSpyFormat().isEmpty()) {
               // The pieces are converted to an array once, and the spy send and the log share it.
               MessagePiece[] pieces = event.getPieces(Type.SPY).toArray();
               ChannelPermissions.sendPrivateMessage(chat,
                     chat.getUserManager().getUser(sender), chat.getUserManager().getUser(target),
                     senderChannel, pieces);
               ChannelPermissions.logPrivateMessage(senderChannel, pieces);
            }
         });
      }
   }

   /**
    * Java masks int shift distances to their low five bits, so x >>> n | x << -n is a rotation.
    * For example, 0 << -180 shifts by 12 and still gives 0.
    */
   private static final int playerArraySize = 4 >>> 1 | 4 << ~1 + 1 & ~0;
   private static final int senderIndex = 0 >>> 180 | 0 << -180 & ~0;
   private static final int targetIndex = Integer.reverse(-2147483648);
   /**
    * Integer.reverse(0x50000000) moves bits 30 and 28 to bits 1 and 3, giving 10. Both arrays
    * therefore have ten slots, matching indexes 0 to 9 written in initStrings.
    */
   private static final int decryptedCount = Integer.reverse(1342177280);
   private static final int encryptedCount = Integer.reverse(1342177280);
   private static final int dispatchIndex = Integer.reverse(0);
   /**
    * Changing either half of a seed pair changes the derived key, so the pairs must change
    * together with the matching ciphertext.
    */
   private static final long dispatchSeedA = Long
         .reverse(-1427951189971513976L - 25L);
   private static final long dispatchSeedB = Long
         .reverse(6917529027641081856L + 0L);
   private static final int pluginIndex = Integer.reverse(-2147483648);
   private static final long pluginSeedA = Long
         .reverse(-1427951189971514001L);
   private static final long pluginSeedB = Long
         .reverse(6917529027641081856L + 0L);
   private static final int senderComponentIndex = 32 >>> 68 | 32 << -68 & ~0;
   private static final long senderComponentSeed = Long
         .reverse(-8345480217612595857L - 0L);
   private static final int minRecipients = Integer.reverse(-2147483648);
   private static final int targetSiteIndex = Integer.reverse(-1073741824);
   private static final long targetSeedA = Long
         .reverse(-1427951189971514001L);
   private static final long targetSeedB = Long
         .reverse(6917529027641081856L + 0L);
   private static final int sendIndexA = Integer.reverse(536870912);
   private static final int sendIndexB = Integer.reverse(-1);
   private static final long sendSeed = Long
         .reverse(-8345480217612595857L - 0L);
   private static final int spyIndexA = 1342177280 >>> 92 | 1342177280 << -92;
   private static final int spyIndexB = -1 >>> 108 | -1 << -108;
   private static final long spySeed = Long
         .reverse(-8345480217612595857L - 0L);
   /**
    * 24 >>> 34 shifts by 2, giving 6, and 24 << -34 shifts by 30, giving 0, so the metadata key
    * label is index 6.
    */
   private static final int metaKeyIndex = 24 >>> 34 | 24 << -34;
   private static final long metaSeedA = Long
         .reverse(-1427951189971514001L);
   private static final long metaSeedB = Long
         .reverse(6917529027641081856L + 0L);
   /**
    * metaResult is 1, so a sender carrying the metadata gets true at once and skips every later
    * check.
    */
   private static final int metaResult = Integer.reverse(-2147483648);
   private static final int permIndexA = Integer.reverse(-536870912);
   private static final int permIndexB = -1 >>> 11 | -1 << -11;
   private static final long permSeed = Long
         .reverse(-8345480217612595857L + 0L);
   private static final int bypassIndexA = Integer.reverse(268435456);
   private static final int bypassIndexB = -1 >>> 230 | -1 << ~230 + 1;
   private static final long bypassSeed = Long
         .reverse(-8345480217612595857L + 0L);
   /**
    * 65536 >>> 240 shifts by 16, giving 1, and the left shift by 16 overflows to 0. Each ArgCount
    * here comes to 1, each ArgIndex is 0 and each Result is 0, so every refusing branch formats
    * one argument and returns false.
    */
   private static final int blockedArgCount = 65536 >>> 240 | 65536 << ~240 + 1;
   private static final int blockedArgIndex = Integer.reverse(0);
   private static final int blockedResult = 0 >>> 91 | 0 << -91;
   private static final int fallbackArgCount = 4096 >>> 76 | 4096 << -76;
   private static final int fallbackArgIndex = Integer.reverse(0);
   private static final int fallbackResult = 0 >>> 4 | 0 << -4 & ~0;
   private static final int mutedArgCount = Integer.reverse(-2147483648);
   private static final int mutedArgIndex = 0 >>> 23 | 0 << -23 & ~0;
   private static final int mutedResult = 0 >>> 180 | 0 << -180 & ~0;
   private static final int ignoredArgCount = 32 >>> 69 | 32 << -69;
   private static final int ignoredArgIndex = 0 >>> 188 | 0 << ~188 + 1;
   private static final int ignoredResult = Integer.reverse(0);
   private static final int channelNameIndex = Integer.reverse(-1879048192);
   private static final long channelSeedA = Long
         .reverse(-1427951189971513977L - 24L);
   private static final long channelSeedB = Long
         .reverse(6917529027641081856L + 0L);
   /**
    * 268435456 >>> 188 shifts by 28, giving 1, and the left part shifts by 4 and overflows to 0,
    * so allowMessage is 1 and its low bit gives true. denyMessage is 0, which gives false.
    */
   private static final int allowMessage = 268435456 >>> 188 | 268435456 << ~188 + 1
         & ~0;
   private static final int denyMessage = Integer.reverse(0);
   private static final int senderFlag = 0 >>> 229 | 0 << ~229 + 1;
   private static final int targetFlag = 0 >>> 57 | 0 << ~57 + 1;
   /**
    * The shift by 63 uses 31 and clears the positive value, and the other part shifts left by 1,
    * giving bits 0x41700000, which is 15.0f.
    */
   private static final float soundVolume = Float.intBitsToFloat(
         548929536 >>> 63 | 548929536 << ~63 + 1 & ~0);

   /**
    * Plaintexts are cached by index, and ciphertexts are Base64 strings filled by initStrings.
    */
   private static final String[] decryptedStrings;
   private static final String[] encryptedStrings;
   private static long cipherKey;

   static {
      // Both arrays must exist before initStrings writes into them, which is why they are
      // allocated first.
      decryptedStrings = new String[decryptedCount];
      encryptedStrings = new String[encryptedCount];
      initStrings();
   }

   // Looked up by name from the bootstrap method, so the name must stay "a".
   private static String a(int index, long seed)
         throws InvalidAlgorithmParameterException, InvalidKeyException,
         InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The key is worked out before the cache check, but the cache is keyed only by index, so a
      // later call with the same index and a different seed returns the first plaintext.
      long key = seed ^ 0x0000000000000006L ^ 0x773b9b8165d1dc16L;
      if (decryptedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            // Any failure to get the cipher or key factory becomes an unchecked exception, so the
            // caller only sees the checked crypto exceptions from init and doFinal.
            cipher = Cipher.getInstance(
                  new String(new byte[] {}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(
                  new String(new byte[] {}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(
                  StringDecryptorI.decrypt("", (byte) 41, 66));
         }
         // The key is split into bytes from the most significant end: byte 0 is key >>> 56, and
         // for k = 1 shifting left by 8 and then right by 56 takes bits 55 to 48.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (key >>> 56);
         for (int k = 1; k < 8; k++) {
            keyBytes[k] = (byte) (key << (k * 8) >>> 56);
         }
         // DESKeySpec reads the first eight bytes as the key, and decryption uses an all-zero
         // eight-byte IV.
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[8]));
         // Ciphertext goes through Base64 decoding, then decryption, then UTF-8 decoding, and the
         // result is stored so later calls skip the crypto.
         decryptedStrings[index] = new String(
               cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
               StandardCharsets.UTF_8);
      }
      return decryptedStrings[index];
   }

   private static void initStrings() {
      try {
         cipherKey = -670081235293866953L;
         long key = cipherKey ^ 0x773b9b8165d1dc16L;
         Cipher cipher = Cipher.getInstance(
               new String(new byte[] {}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(
               new String(new byte[] {}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (key >>> 56);
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (key << (i * 8) >>> 56);
         }
         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
               new IvParameterSpec(new byte[8]));
         // count is 1, so only k = 0 runs, and case 0 supplies the ten ciphertexts that a reads
         // later.
         int count = 1;
         for (int k = 0; k < count; k++) {
            switch (k) {
               case 0: {
                  encryptedStrings[0] = StringDecoderE2.unmask(
                        "", (byte) 26, 67);
                  encryptedStrings[1] = StringDecoderC2.reveal(
                        "", (byte) 26, 70);
                  encryptedStrings[2] = StringDecoderF2.decrypt(
                        "", (byte) 26, 66);
                  encryptedStrings[3] = StringDecryptorI.restore(
                        "", (byte) 26, 68);
                  encryptedStrings[4] = StringDecoder20.decode(
                        "", (byte) 26, 65);
                  encryptedStrings[5] = StringCipherC.decrypt(
                        "", (byte) 26, 66);
                  encryptedStrings[6] = AltEncodedFirstEntry.decode(
                        "", (byte) 26, 65);
                  encryptedStrings[7] = BirchStrings.restore(
                        "", (byte) 26, 68);
                  encryptedStrings[8] = StringPoolH.decrypt("", (byte) 26, 66);
                  encryptedStrings[9] = BackupLabelStrings.unmask("", (byte) 26, 67);
                  break;
               }
               case 1: {
                  encryptedStrings[0] = StringDecoderC4.decrypt(
                        "", (byte) 26, 66);
                  encryptedStrings[1] = StringPoolD.decode("", (byte) 26, 65);
                  encryptedStrings[2] = StringDecoder15.decrypt(
                        "", (byte) 26, 66);
                  encryptedStrings[3] = StringDecoderC3.reveal(
                        "", (byte) 26, 70);
                  encryptedStrings[4] = AlderStrings.reveal(
                        "", (byte) 26, 70);
                  encryptedStrings[5] = StringDecoderD2.unmask(
                        "", (byte) 26, 67);
                  encryptedStrings[6] = AlderStrings.reveal(
                        "", (byte) 26, 70);
                  encryptedStrings[7] = StringPoolD.reveal("", (byte) 26, 70);
                  encryptedStrings[8] = CipherStringDecoder.decode(
                        "", (byte) 26, 65);
                  encryptedStrings[9] = StringDecoderA2.decrypt(
                        "", (byte) 26, 66);
                  break;
               }
               case 4: {
                  encryptedStrings[0] = StringDecoderG3.decode(
                        "", (byte) 26, 65);
                  break;
               }
               case 2: {
                  encryptedStrings[0] = StringDecoderE2.decode(
                        "", (byte) 26, 65);
                  break;
               }
            }
         }
      } catch (Throwable undeclared$) {
         // rethrow passes any throwable through unchanged. From a static initializer a non-Error
         // throwable becomes ExceptionInInitializerError, and the class cannot load.
         throw rethrow(undeclared$);
      }
   }

   /**
    * Cell 0 caches this site. On the first call the bootstrap method links a CallSite, and a
    * LinkageError is cached in place of a site, so every later call throws the same error.
    */
   private static String decryptSite0(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0,
                  CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", decryptSiteType()),
                  null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(0, null, e);
         }
      }
      try {
         // invokeExact needs the exact (int, long) String type, which site has already checked
         // against decryptSiteType.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable e) {
         // pass rethrows the original throwable without wrapping, so crypto exceptions from a
         // reach the caller as they were thrown.
         throw CallSiteLinkage.pass(e);
      }
   }

   /**
    * Cell 1 caches the bootstrap handle shared by every site. A reflective lookup failure is
    * turned into the matching LinkageError and cached like any other failure.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1,
                  MethodHandles.lookup().findStatic(
                        PrivateMessageFilter.class, "", bootstrapType()),
                  null);
         } catch (ReflectiveOperationException e) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(1, null, e);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * This type must match the bootstrap method's (Lookup, String, MethodType) Object signature for
    * findStatic to resolve it.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class[] { MethodHandles.Lookup.class, String.class,
            MethodType.class };
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * This type is the one every call site's target must have exactly, and it matches a's (int,
    * long) String.
    */
   private static MethodType decryptSiteType() {
      Class<?>[] parameters = new Class[] { Integer.TYPE, Long.TYPE };
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * This site is linked the same way as decryptSite0 but cached in cell 2; sites 2 to 9 below use
    * cells 3 to 10 in order.
    */
   private static String decryptSite1(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2,
                  CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", decryptSiteType()),
                  null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(2, null, e);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable e) {
         throw CallSiteLinkage.pass(e);
      }
   }

   private static String decryptSite2(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3,
                  CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", decryptSiteType()),
                  null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(3, null, e);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable e) {
         throw CallSiteLinkage.pass(e);
      }
   }

   private static String decryptSite3(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4,
                  CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", decryptSiteType()),
                  null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(4, null, e);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable e) {
         throw CallSiteLinkage.pass(e);
      }
   }

   private static String decryptSite4(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(5,
                  CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", decryptSiteType()),
                  null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(5, null, e);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable e) {
         throw CallSiteLinkage.pass(e);
      }
   }

   private static String decryptSite5(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(6,
                  CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", decryptSiteType()),
                  null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(6, null, e);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable e) {
         throw CallSiteLinkage.pass(e);
      }
   }

   private static String decryptSite6(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(7,
                  CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", decryptSiteType()),
                  null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(7, null, e);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable e) {
         throw CallSiteLinkage.pass(e);
      }
   }

   private static String decryptSite7(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(8,
                  CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", decryptSiteType()),
                  null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(8, null, e);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable e) {
         throw CallSiteLinkage.pass(e);
      }
   }

   private static String decryptSite8(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(9,
                  CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", decryptSiteType()),
                  null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(9, null, e);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable e) {
         throw CallSiteLinkage.pass(e);
      }
   }

   private static String decryptSite9(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(10,
                  CallSiteLinkage.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", decryptSiteType()),
                  null);
         } catch (LinkageError e) {
            linked = CallSiteLinkage.keep(10, null, e);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable e) {
         throw CallSiteLinkage.pass(e);
      }
   }

   /**
    * Holds the outcome of one linking attempt, either a value or a LinkageError. The eleven cells
    * are cell 0 and cells 2 to 10 for the ten sites, and cell 1 for the bootstrap handle.
    */
   private static final class CallSiteLinkage {

      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(
            11);

      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet installs a result only into an empty cell, and the method returns whatever
       * the cell then holds, so threads racing to link all use the first stored outcome.
       */
      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * A cached failure is thrown again on each access instead of retrying the link.
       */
      Object get() {
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * The bootstrap is called with lookup, name and type. The result must be a CallSite whose
       * target type equals arguments[2]. Errors pass through as they are, and any other throwable
       * is wrapped in BootstrapMethodError.
       */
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
         } catch (Error e) {
            throw e;
         } catch (Throwable e) {
            throw new BootstrapMethodError(e);
         }
      }

      /**
       * The bootstrap must take at least two parameters with a Lookup first. Its result goes
       * through an identity handle for the class in arguments[2], which converts it to that type.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            return MethodHandles.identity((Class<?>) arguments[2])
                  .invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error e) {
            throw e;
         } catch (Throwable e) {
            throw new BootstrapMethodError(e);
         }
      }

      /**
       * A cause that is already a LinkageError is returned as is. Otherwise the later instanceof
       * checks override the earlier ones, falling back to IncompatibleClassChangeError, with the
       * original cause kept.
       */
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

      /**
       * The unchecked cast is erased, so the original throwable is thrown as it is; the
       * RuntimeException return type only lets callers write throw pass(e).
       */
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(
         Throwable exception) throws T {
      throw (T) exception;
   }

   // Returns true when the message may be sent; false after telling the sender why not.
   public boolean isMessageBlocked(PrivateChannel channel, Player player,
         Player target) {
      // The metadata check comes first, so it wins over every refusal below.
      if (player.hasMetadata(decryptSite6(metaKeyIndex, metaSeedA ^ metaSeedB))) {
         return metaResult != 0;
      }

      ChatUser senderChat = chat.getUserManager().getUser(player);
      ChatUser targetChat = chat.getUserManager().getUser(target);
      UserChatState senderState = UserChatState.of(senderChat);
      UserChatState targetState = UserChatState.of(targetChat);

      // This branch needs all three parts: the target holds the decrypted permission, the sender
      // lacks the bypass, and either the target disabled private messages or the sender cannot see
      // the target. A target without that permission who disabled messages falls through to the
      // next check instead.
      if (target.hasPermission(
            decryptSite7(permIndexA & permIndexB, permSeed))
            && !player.hasPermission(decryptSite8(bypassIndexA & bypassIndexB, bypassSeed))
            && (!targetState.getData().isPrivateMessagesEnabled() || !player.canSee(target))) {
         Object[] args = new Object[blockedArgCount];
         args[blockedArgIndex] = target.getName();
         player.sendMessage(ChatMessages.TARGET_UNAVAILABLE.format(args));
         // Each refusal that names the target also clears the sender's reply target if it points
         // at that target.
         notifyIgnored(senderState, target.getUniqueId());
         return blockedResult != 0;
      }

      // This branch is reached when the target disabled messages but the first branch did not
      // apply, for example because the sender holds the bypass permission.
      if (!targetState.getData().isPrivateMessagesEnabled()) {
         Object[] args = new Object[fallbackArgCount];
         args[fallbackArgIndex] = target.getName();
         player.sendMessage(ChatMessages.TARGET_MESSAGES_DISABLED.format(args));
         notifyIgnored(senderState, target.getUniqueId());
         return fallbackResult != 0;
      }

      // The ignore list is a raw map keyed by the ignoring player's ignored UUIDs, and a null map
      // counts as ignoring no one.
      Map map = targetState.getData().getIgnoredPlayers();
      if (map != null && map.containsKey(player.getUniqueId())) {
         Object[] args = new Object[mutedArgCount];
         args[mutedArgIndex] = target.getName();
         player.sendMessage(ChatMessages.TARGET_IGNORING.format(args));
         notifyIgnored(senderState, target.getUniqueId());
         return mutedResult != 0;
      }

      // The name filter integration is optional, and this refusal leaves the reply target
      // unchanged.
      NameFilter nameFilter = chat.getIntegrations().getNameFilter();
      if (nameFilter != null && !nameFilter.allows(target.getName())) {
         Object[] args = new Object[ignoredArgCount];
         args[ignoredArgIndex] = target.getName();
         player.sendMessage(ChatMessages.TARGET_FILTERED.format(args));
         return ignoredResult != 0;
      }

      // A failed price check returns false here with no message sent by this method.
      if (!ChannelPermissions.checkPriceLimit(player, chat.getIntegrations().getEconomy(),
            channel.getPermission(), channel.getMinBalance(),
            channel.getMessageCost())) {
         return false;
      }

      // The permission label is a decrypted prefix followed by the channel name. The helper's
      // boolean chooses between the low bits of allowMessage and denyMessage, giving true or
      // false.
      return ChannelPermissions.hasPermissionOrPay(player, senderState,
            decryptSite9(channelNameIndex, channelSeedA ^ channelSeedB)
                  + channel.getName(),
            channel.getPermission(),
            channel.getDelayMessage()) ? (allowMessage & 0x1) != 0
                  : (denyMessage & 0x1) != 0;
   }

   // Clears the sender's reply target when it points at the given player.
   private void notifyIgnored(UserChatState state, UUID uuid) {
      // getReplyTargetId may be null, and uuid.equals(null) is false, so an empty reply target is
      // left alone.
      if (uuid.equals(state.getData().getReplyTargetId())) {
         state.getData().setReplyTarget((PlayerReference) null);
      }
   }

}
