/*
 * Registers and unregisters Velocity plugin-message channels for a chat plugin. A channel arrives
 * either as a ChannelIdentifier or as a String, and a String is split into a namespaced identifier
 * or kept whole as a legacy one. deliver registers the channel and may then hand a listener to the
 * plugin, onDisconnect forwards to deliver without a listener, and onConnect unregisters. The
 * separator and error texts come from resolveString0 to resolveString6. Each one links its own
 * call site once through the bootstrap method c and keeps the result, or the link error, in one
 * slot of CallSiteLinker.cells. The linked target decrypts an entry of the table the static
 * initializer fills and caches the plain text, so later lookups of that index skip decryption.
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

/**
 * Handler bound to a ChatPlugin through AbstractChatHandler, whose inherited plugin field supplies
 * the channel registrar and receives listeners.
 */
public class ChannelRegistrarBridge extends AbstractChatHandler<ChatPlugin> {
   private static int channelArraySize = 1;
   private static int mixMask = 6;
   private static long seedOne = Long.reverse(4913166808255713994L);
   private static int cacheSize2 = 7;
   private static int shiftFlag = 1;
   /**
    * Plain-text cache indexed like encryptedStrings6, where a null slot means that entry has not
    * been decrypted yet. Its length comes from cacheSize2, which is already 7 here because static
    * fields initialize in textual order.
    */
   private static String[] decryptedStrings7 = new String[cacheSize2];
   private static int maskD = 3;
   private static int allOnesMask = -1;
   private static int encryptedCount2 = 7;
   private static int singleCount = 2;
   private static int nameIndex = 0;
   private static long keyMixB = 64L;
   private static int zeroMask = 0;
   private static long keyMixD = 64L;
   private static long keyMixA = Long.reverse(5057281996331569866L);
   private static long keyMixC = Long.reverse(5057281996331569866L);
   private static int zeroIndex = 0;
   /**
    * Base64 ciphertext table of seven entries, filled by initStrings and read on demand. Selector
    * fields pick its slots, for example zeroMask & allOnesMask (0 & -1 = 0) or maskF &
    * allOnesMaskTwo (4 & -1 = 4).
    */
   private static String[] encryptedStrings6 = new String[encryptedCount2];
   private static int bitFlagA = 2;
   private static long keyMixE = Long.reverse(5057281996331569866L);
   private static int zeroIndexThree = 0;
   private static long keyMixF = Long.reverse(5057281996331569866L);
   private static long keyMixG = 64L;
   private static int indexThree = 1;
   private static int maskE = 5;
   private static long seedLong = Long.reverse(4913166808255713994L);
   private static int allOnesMaskTwo = -1;
   private static int indexTwo = 1;
   private static long seedB3 = 64L;
   private static int partsCount = 2;
   private static int indexOne = 0;
   private static int maskF = 4;
   private static long seedC2 = Long.reverse(4913166808255713994L);
   /**
    * Assigned inside initStrings just before the key is derived from it, so it holds zero until
    * the static initializer runs.
    */
   private static long seedArg;
   private static int channelArraySize2 = 1;
   private static int zeroIndexTwo = 0;

   /**
    * Passes a null listener, so deliver only resolves and registers the channel and hands nothing
    * to the plugin.
    */
   @Override
   public void onDisconnect(Object channel) {
      this.deliver(channel, (Object)null);
   }

   static {
      // Runs after every static field initializer above it, so the arrays and selector values it
      // uses already exist. A failure here aborts class initialization.
      initStrings();
   }

   /**
    * Accepts a null listener or a VelocityListener, and rejects anything else before the channel
    * is touched, appending the listener's class name to the resolved message.
    */
   @Override
   public void deliver(Object channel, Object listener) {
      if(listener != null && !(listener instanceof VelocityListener)) {
         throw new IllegalArgumentException(resolveString0(zeroMask & allOnesMask, seedLong) + listener.getClass().getCanonicalName());
      } else {
         ChannelIdentifier identifier;
         if(channel instanceof String) {
            String name = (String) channel;
            // String.split treats the resolved separator as a regular expression and drops
            // trailing empty pieces. Only a name that yields exactly partsCount (2) pieces becomes
            // a namespaced identifier; one piece or three pieces fall back to
            // LegacyChannelIdentifier holding the whole name.
            String[] parts = name.split(resolveString1(shiftFlag, keyMixA ^ keyMixB));
            identifier = parts.length == partsCount?MinecraftChannelIdentifier.create(parts[indexOne], parts[indexTwo]):new LegacyChannelIdentifier(name);
         } else {
            // A null channel fails both instanceof checks and reaches this message, where
            // channel.getClass() throws NullPointerException before the IllegalArgumentException
            // is built.
            if(!(channel instanceof ChannelIdentifier)) {
               throw new IllegalArgumentException(resolveString2(bitFlagA, keyMixC ^ keyMixD) + channel + resolveString3(maskD, keyMixE ^ seedB3) + channel.getClass().getCanonicalName());
            }

            identifier = (ChannelIdentifier) channel;
         }

         // The registrar takes an array, so the identifier is wrapped in a one-element array
         // (channelArraySize 1, slot zeroIndex 0).
         ChannelRegistrar registrar = this.plugin.enableAsync().getChannelRegistrar();
         ChannelIdentifier[] identifiers = new ChannelIdentifier[channelArraySize];
         identifiers[zeroIndex] = identifier;
         registrar.register(identifiers);
         // Registration happens first, so the channel stays registered even if handing the
         // listener over then fails. The listener goes to the plugin as a MessageTemplate together
         // with an empty array (zeroIndexThree 0) of further templates.
         if(listener != null) {
            this.plugin.sendMessage((MessageTemplate) listener, new MessageTemplate[zeroIndexThree]);
         }

      }
   }

   // Fills the table of encrypted strings that a(int, long) decrypts on demand.
   private static void initStrings() {
      try {
         seedArg = 6001690930913539170L;
         long key = seedArg ^ 0x621090acab612addL;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (35 + 33), (byte) 69, (byte) (76 + 7), (byte) (21 + 26), (byte) (44 + 23), (byte) (21 + 45), (byte) (36 + 31), (byte) (42 + 5), (byte) (76 + 4), (byte) (58 + 17), (byte) (58 + 9), (byte) (35 + 48), (byte) (52 + 1), (byte) (66 + 14), (byte) (88 + 9), (byte) 100, (byte) (14 + 86), (byte) (27 + 78), (byte) (34 + 76), (byte) (2 + 101)}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) 68, (byte) 69, (byte) (42 + 41)}, StandardCharsets.UTF_8));
         // The key is seedArg XOR a fixed constant, split into eight bytes most significant first
         // as keyBytes[i] = (key << 8i) >>> 56; a key of 0x0102030405060708 would give bytes 01
         // through 08.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(int)(key >>> 56);
         for(int i = 1; i < 8; i++) {
            keyBytes[i] = (byte)(int)(key << i * 8 >>> 56);
         }

         // Mode 2 is Cipher.DECRYPT_MODE and the IV is eight zero bytes, the same setup a(int,
         // long) repeats for each string.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // With passes fixed at 1 the loop runs once, with pass 0, so case 0 supplies all seven
         // table entries.
         int passes = 1;

         for(int pass = 0; pass < passes; pass++) {
            switch(pass) {
            case 0:
               // Each slot receives the result of a decoder call on an encoded literal. Slot
               // numbers must line up with the indices 0 to 6 that the resolveString callers pass
               // in.
               encryptedStrings6[0] = ErrorMessageDecoder.F("\u056d\u059e\u055d\u0594\u057b\u0577\u0588\u05a9\u056b\u059e\u059a\u0581\u05ae\u05a8\u0571\u05a9\u0571\u0582\u05a6\u05a3\u05ab\u05b2\u0571\u0594\u0595\u05ad\u0579\u0596\u05aa\u057d\u05aa\u05ab", (byte)111, 70);
               encryptedStrings6[1] = StringDecoder09.B("\u01a2\u0193\u01d5\u0191\u01d8\u01b0\u01dc\u019d\u01ab\u01a7\u01d2\u01a5", (byte)111, 66);
               encryptedStrings6[2] = StringDecoder07.A("\u019f\u01d0\u018f\u01c6\u01ad\u01a9\u01ba\u01db\u019d\u01d0\u01ca\u01c1\u01b9\u01cb\u01bf\u01e5\u019d\u01d8\u01bd\u01c5\u01b6\u01d7\u019e\u01e4\u01b8\u01e5\u01e8\u01cc\u01ce\u01e3\u01c0\u01e9\u01eb\u01f1\u01ed\u01ed\u01c2\u01b3\u01cc\u01fa\u01cf\u01bf\u01b7\u01c5", (byte)111, 65);
               encryptedStrings6[3] = StringDecoder15.B("\u01d5\u01c4\u01a3\u01cb\u01b0\u019b\u01cf\u01dc\u01cb\u0195\u01da\u01a5", (byte)111, 66);
               encryptedStrings6[4] = StringDecoder02.D("\u0547\u0538\u057a\u0536\u057d\u0555\u0581\u0542\u0550\u054c\u0577\u054a", (byte)111, 68);
               encryptedStrings6[5] = StringDecoder07.B("\u019f\u01d0\u018f\u01c6\u01ad\u01a9\u01ba\u01db\u019d\u01d0\u01ca\u01c1\u01b9\u01cb\u01bf\u01e5\u019d\u01d8\u01bd\u01c5\u01b6\u01d7\u019e\u01e4\u01b8\u01e5\u01e8\u01cc\u01ce\u01e3\u01c0\u01e9\u01eb\u01f1\u01ed\u01ed\u01c2\u01b3\u01cc\u01fa\u01cf\u01bf\u01b7\u01c5", (byte)111, 66);
               encryptedStrings6[6] = StringDecoder10Helper3.E("\u05a3\u0592\u0571\u0599\u057e\u0569\u059d\u05aa\u0599\u0563\u05a8\u0573", (byte)111, 69);
               break;
            case 1:
               encryptedStrings6[0] = StringDecoder14.E("\u056d\u059e\u055d\u0594\u057b\u0577\u0588\u05a9\u056b\u059e\u059a\u0581\u05ae\u05a8\u0571\u05a9\u0571\u0582\u05a6\u05a3\u05ab\u05b6\u0596\u0591\u05ba\u0591\u0592\u059d\u05bd\u05c2\u05ae\u0598", (byte)111, 69);
               encryptedStrings6[1] = MessageDecoderHelper3.A("\u01ab\u0194\u0191\u01ae\u0190\u01cb\u01c5\u01dc\u01af\u01d9\u01da\u01a5", (byte)111, 65);
               encryptedStrings6[2] = StringDecoder20.F("\u056d\u059e\u055d\u0594\u057b\u0577\u0588\u05a9\u056b\u059e\u0598\u058f\u0587\u0599\u058d\u05b3\u056b\u05a6\u058b\u0593\u0584\u05a5\u056c\u05b2\u0586\u05b3\u05b6\u059a\u059c\u05b1\u058e\u05b7\u058e\u058f\u05b0\u0596\u05b3\u05c1\u05a6\u05cc\u05b4\u059c\u0585\u05bc\u05ca\u05d0\u05c2\u0585\u059d\u05d5\u05cc\u05ce\u05ce\u05b1\u059e\u059f", (byte)111, 70);
               encryptedStrings6[3] = StringDecoder26.C("\u0532\u055b\u0572\u056b\u0574\u054c\u053e\u0580\u057b\u0540\u0577\u054a", (byte)111, 67);
               encryptedStrings6[4] = StringDecoder17Helper3.E("\u057d\u0595\u058e\u0564\u0563\u0594\u057c\u0573\u0589\u05a5\u0582\u0573", (byte)111, 69);
               encryptedStrings6[5] = StringDecoder10Helper3.B("\u019f\u01d0\u018f\u01c6\u01ad\u01a9\u01ba\u01db\u019d\u01d0\u01ca\u01c1\u01b9\u01cb\u01bf\u01e5\u019d\u01d8\u01bd\u01c5\u01b6\u01d7\u019e\u01e4\u01b8\u01e5\u01e8\u01cc\u01ce\u01e3\u01c0\u01e9\u01f0\u01cc\u01ce\u01b9\u01d8\u01e5\u01d7\u01bd\u01de\u01d8\u01ba\u01db\u01d7\u01db\u01ef\u01e2\u01be\u0206\u01c1\u0200\u01c1\u01d3\u01d0\u01d1", (byte)111, 66);
               encryptedStrings6[6] = ChatStringDecoderHelper.A("\u0196\u01c4\u01b4\u01a9\u01ca\u01b7\u0193\u01ca\u01a7\u01d7\u01c0\u01a5", (byte)111, 65);
               break;
            case 2:
               encryptedStrings6[0] = StringDecoder25.A("\u01b3\u01c4\u01cb\u01ce\u01a3\u01d2\u01ce\u01aa\u0197\u01cb\u019e\u01da\u01dc\u01ce\u01af\u01a2\u01df\u01d7\u019e\u01dc\u01eb\u01b3\u01b0\u01b1", (byte)111, 65);
               break;
            case 4:
               encryptedStrings6[0] = CommandStringDecoder.D("\u056b\u0546\u054c\u0550\u0575\u0556\u057c\u056b\u0535\u0584\u0574\u057d\u055f\u0570\u0556\u0548\u0574\u057c\u0544\u058b\u0557\u0558\u0555\u0556", (byte)111, 68);
               break;
            default:
               break;
            }
         }
      } catch (Throwable thrown) {
         // rethrow throws the original Throwable unchanged, even a checked one, and its return
         // type lets this line be written as a throw.
         throw rethrow(thrown);
      }
   }

   /**
    * Resolves the channel exactly as deliver does, using its own separator and message entries
    * (indices 4, 5 and 6), but unregisters the identifier and takes no listener.
    */
   @Override
   public void onConnect(Object channel) {
      ChannelIdentifier identifier;
      if(channel instanceof String) {
         String name = (String) channel;
         String[] parts = name.split(resolveString4(maskF & allOnesMaskTwo, seedC2));
         identifier = parts.length == singleCount ? MinecraftChannelIdentifier.create(parts[nameIndex], parts[indexThree]) : new LegacyChannelIdentifier(name);
      } else {
         if(!(channel instanceof ChannelIdentifier)) {
            throw new IllegalArgumentException(resolveString5(maskE, seedOne) + channel + resolveString6(mixMask, keyMixF ^ keyMixG) + channel.getClass().getCanonicalName());
         }

         identifier = (ChannelIdentifier) channel;
      }

      ChannelRegistrar registrar = this.plugin.enableAsync().getChannelRegistrar();
      ChannelIdentifier[] identifiers = new ChannelIdentifier[channelArraySize2];
      identifiers[zeroIndexTwo] = identifier;
      registrar.unregister(identifiers);
   }

   /**
    * Hands the plugin to the superclass constructor; the handler keeps no other per-instance
    * state.
    */
   public ChannelRegistrarBridge(ChatPlugin plugin) {
      super(plugin);
   }

   // Decrypts and caches the string at the given index; the bootstrap method c looks this method up by name.
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // XOR with 0x40 cancels the 64 that four callers fold in. resolveString1 passes keyMixA ^
      // 64, so mixedKey becomes keyMixA ^ 0x621090acab612addL, while resolveString0, 4 and 5 pass
      // their seed with no 64, so bit 6 is flipped here.
      long mixedKey = key ^ 0x40L ^ 0x621090acab612addL;
      // A null slot triggers decryption, and a filled slot is returned directly. index must lie in
      // 0..6 or the array access throws.
      if(decryptedStrings7[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            // A fresh Cipher and key factory are created on every cache miss, and any lookup
            // failure becomes a RuntimeException.
            cipher = Cipher.getInstance(new String(new byte[]{(byte) (56 + 12), (byte) (25 + 44), (byte) 83, (byte) (44 + 3), (byte) (36 + 31), (byte) (21 + 45), (byte) (57 + 10), (byte) (14 + 33), (byte) (53 + 27), (byte) (28 + 47), (byte) (13 + 54), (byte) 83, (byte) (25 + 28), (byte) (43 + 37), (byte) (62 + 35), (byte) (42 + 58), (byte) (55 + 45), (byte) (99 + 6), (byte) (64 + 46), (byte) (37 + 66)}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (63 + 5), (byte) 69, (byte) 83}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(ErrorMessageDecoder.A("\u01a8\u01b5\u01b4\u0177\u01b7\u01b3\u01ae\u01b7\u01c2\u01b1\u017e\u01b3\u01b9\u01b3\u01c7\u0183\u0515\u04ea\u0511\u0515\u04f9\u050f\u04ee\u0520\u0525\u0519\u0519\u0513\u0509", (byte)99, 65));
         }

         // Same most-significant-first key layout as initStrings.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(int)(mixedKey >>> 56);
         for(int i = 1; i < 8; i++) {
            keyBytes[i] = (byte)(int)(mixedKey << i * 8 >>> 56);
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The entry is Base64-decoded, decrypted and read as UTF-8. If decryption throws, the
         // slot stays null, so a later call tries again.
         decryptedStrings7[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings6[index])), StandardCharsets.UTF_8);
      }

      return decryptedStrings7[index];
   }

   // Bootstrap method for the string call sites, looked up by name in bootstrapHandle.
   private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         // Wraps the found static method in a MutableCallSite adapted with asType to the requested
         // type, which must be (int, long)String for CallSiteLinker.site to accept it. The name
         // argument is used only in the error message below.
         return new MutableCallSite(lookup.findStatic(ChannelRegistrarBridge.class, new String(new byte[]{(byte) 97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.C("\u0416\u0438\u043a\u041a\u043e\u045d\u0455\u046b\u0457\u0426\u0464\u045a\u0468\u0462\u042b\u0450\u0472\u0471\u0469\u046f\u0469\u043e", (byte)19, 67), ChannelRegistrarBridge.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         throw new RuntimeException(ConfigStringDecoder.C("\u0451\u045e\u045d\u0420\u0460\u045c\u0457\u0460\u046b\u045a\u0427\u045c\u0462\u045c\u0470\u042c\u07be\u0793\u07ba\u07be\u07a2\u07b8\u0797\u07c9\u07ce\u07c2\u07c2\u07bc\u07b2\u0445", (byte)19, 67) + name + AliasStringDecoder.A("\u00df", (byte)19, 65) + type.toString(), e);
      }
   }

   /**
    * The cast to T is erased, so nothing is checked at runtime. T is inferred as RuntimeException
    * at the call site, which lets checked exceptions escape without a throws clause.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Links call site cell 0 on first use and invokes its target with (index, key). A LinkageError
    * from linking is stored in the cell, so every later call rethrows that same error instead of
    * linking again.
    */
   private static String resolveString0(int index, long key) {
      ChannelRegistrarBridge.CallSiteLinker linked = ChannelRegistrarBridge.CallSiteLinker.cells.get(0);
      if(linked == null) {
         try {
            linked = ChannelRegistrarBridge.CallSiteLinker.keep(0, ChannelRegistrarBridge.CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = ChannelRegistrarBridge.CallSiteLinker.keep(0, (Object)null, error);
         }
      }

      try {
         // invokeExact needs the static call types to match the target exactly, (int, long)
         // returning String, hence the String cast written into the call. site has already checked
         // the target's type.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         // pass rethrows whatever the target threw unchanged, including checked decryption
         // exceptions.
         throw ChannelRegistrarBridge.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Uses cell 1 of the same array, so the bootstrap handle is looked up once. The lookup belongs
    * to this class and can therefore reach the private method c.
    */
   private static MethodHandle bootstrapHandle() {
      ChannelRegistrarBridge.CallSiteLinker linked = ChannelRegistrarBridge.CallSiteLinker.cells.get(1);
      if(linked == null) {
         try {
            linked = ChannelRegistrarBridge.CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(ChannelRegistrarBridge.class, "c", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            // failure turns the reflective exception into a LinkageError, so it can be cached and
            // rethrown like the other link errors.
            linked = ChannelRegistrarBridge.CallSiteLinker.keep(1, (Object)null, ChannelRegistrarBridge.CallSiteLinker.failure(error));
         } catch (LinkageError error) {
            linked = ChannelRegistrarBridge.CallSiteLinker.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      // Matches c's parameters, (Lookup, String, MethodType) returning Object; findStatic fails if
      // the two drift apart.
      return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
   }

   private static MethodType stringType() {
      // Type every string call site must have; site compares each bootstrapped target against it.
      return MethodType.methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
   }

   /**
    * Same lazy link-then-invoke pattern as resolveString0, kept in cell 2.
    */
   private static String resolveString1(int index, long key) {
      ChannelRegistrarBridge.CallSiteLinker linked = ChannelRegistrarBridge.CallSiteLinker.cells.get(2);
      if(linked == null) {
         try {
            linked = ChannelRegistrarBridge.CallSiteLinker.keep(2, ChannelRegistrarBridge.CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = ChannelRegistrarBridge.CallSiteLinker.keep(2, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw ChannelRegistrarBridge.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same pattern on cell 3.
    */
   private static String resolveString2(int index, long key) {
      ChannelRegistrarBridge.CallSiteLinker linked = ChannelRegistrarBridge.CallSiteLinker.cells.get(3);
      if(linked == null) {
         try {
            linked = ChannelRegistrarBridge.CallSiteLinker.keep(3, ChannelRegistrarBridge.CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = ChannelRegistrarBridge.CallSiteLinker.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw ChannelRegistrarBridge.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same pattern on cell 4.
    */
   private static String resolveString3(int index, long key) {
      ChannelRegistrarBridge.CallSiteLinker linked = ChannelRegistrarBridge.CallSiteLinker.cells.get(4);
      if(linked == null) {
         try {
            linked = ChannelRegistrarBridge.CallSiteLinker.keep(4, ChannelRegistrarBridge.CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = ChannelRegistrarBridge.CallSiteLinker.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw ChannelRegistrarBridge.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same pattern on cell 5. It passes the same site name as resolveString0, which only appears in
    * c's error message, so the two sites stay separate through their own cells.
    */
   private static String resolveString4(int index, long key) {
      ChannelRegistrarBridge.CallSiteLinker linked = ChannelRegistrarBridge.CallSiteLinker.cells.get(5);
      if(linked == null) {
         try {
            linked = ChannelRegistrarBridge.CallSiteLinker.keep(5, ChannelRegistrarBridge.CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = ChannelRegistrarBridge.CallSiteLinker.keep(5, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw ChannelRegistrarBridge.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same pattern on cell 6.
    */
   private static String resolveString5(int index, long key) {
      ChannelRegistrarBridge.CallSiteLinker linked = ChannelRegistrarBridge.CallSiteLinker.cells.get(6);
      if(linked == null) {
         try {
            linked = ChannelRegistrarBridge.CallSiteLinker.keep(6, ChannelRegistrarBridge.CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = ChannelRegistrarBridge.CallSiteLinker.keep(6, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw ChannelRegistrarBridge.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same pattern on cell 7, the last of the eight cells.
    */
   private static String resolveString6(int index, long key) {
      ChannelRegistrarBridge.CallSiteLinker linked = ChannelRegistrarBridge.CallSiteLinker.cells.get(7);
      if(linked == null) {
         try {
            linked = ChannelRegistrarBridge.CallSiteLinker.keep(7, ChannelRegistrarBridge.CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", stringType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = ChannelRegistrarBridge.CallSiteLinker.keep(7, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw ChannelRegistrarBridge.CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Holds either a linked value or the LinkageError raised while linking it, so a failed link is
    * remembered rather than retried.
    */
   private static final class CallSiteLinker {
      /**
       * Eight slots: cells 0 and 2 to 7 hold the string call sites, and cell 1 holds the bootstrap
       * handle.
       */
      static final AtomicReferenceArray<ChannelRegistrarBridge.CallSiteLinker> cells = new AtomicReferenceArray<>(8);
      final Object value;
      final LinkageError error;

      CallSiteLinker(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static ChannelRegistrarBridge.CallSiteLinker keep(int cell, Object value, LinkageError error) {
         // compareAndSet installs only into an empty slot, so when two threads link the same cell
         // the first wins and both return the stored linker.
         cells.compareAndSet(cell, (ChannelRegistrarBridge.CallSiteLinker)null, new ChannelRegistrarBridge.CallSiteLinker(value, error));
         return cells.get(cell);
      }

      Object get() {
         // Throws the stored error instance again on every call.
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            // arguments are (lookup, name, type), so arguments[2] is the expected MethodType
            // compared with the target's type.
            Object made = bootstrap.invokeWithArguments(arguments);
            if(!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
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
            // Requires a bootstrap with at least two parameters whose first is a Lookup, otherwise
            // BootstrapMethodError.
            if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               // Invoking identity of class arguments[2] through invoke converts the bootstrap
               // result to that class. A value of the wrong type raises ClassCastException, which
               // the catch below turns into BootstrapMethodError.
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A cause that is already a LinkageError is returned as is.
         if(thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            // Defaults to IncompatibleClassChangeError, and the checks below pick a closer match.
            // For example, a NoSuchMethodException with no cause becomes a NoSuchMethodError whose
            // cause is that exception.
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            error.initCause(thrown.getCause() == null?thrown:thrown.getCause());
            return error;
         }
      }

      /**
       * Same erased cast as rethrow, so the original throwable leaves unchanged.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
