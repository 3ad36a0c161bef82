/*
 * Connects the chat plugin to other plugins on the server. The constructor asks the PluginManager
 * for each plugin by name and, when it is installed, creates the matching hook, then stores it in
 * a field or adds it to the HookRegistry. The getters hand those stored hooks out afterwards.
 * Plugin names and log texts are produced at run time by the decryptSiteN methods: each links a
 * MutableCallSite through bootstrap to the static method a on first use, and a deciphers one entry
 * of encryptedStrings and caches the plaintext in decryptedStrings. The static block fills every
 * key, index and table those calls read, and the JVM runs it before the constructor.
 */
package com.prisarel.chat;

import com.prisarel.chat.translator.hook.placeholder.PlaceholderAPIExpansion;
import com.prisarel.chat.translator.hook.placeholder.PlaceholderTranslateHook;
import com.prisarel.chat.translator.hook.placeholder.PlaceholderTranslatorHook;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Server;
import org.bukkit.plugin.PluginManager;

public class PluginHookManager {
   /**
    * Each of these four fields is assigned only inside a plugin or class check in the constructor,
    * so it stays null when that check fails, and callers of the getters must allow for null.
    */
   private LoginAuthChecker placeholderHook;
   private ChatTaskHook chatHook;
   private MessageFilter3 papiHook;
   private VaultChatHook translatorHook;

   /**
    * Shifting zero in either direction gives zero whatever the shift count, so this index is 0 and
    * selects the first cipher table slot in the first plugin lookup.
    */
   private static int zeroIndex = 0 >>> 48 | 0 << ~48 + 1;
   /**
    * These statics are set once in the static block and then read as the index and key pairs
    * passed to the decryptSite methods, plus the scheduler flag and delay used by the constructor.
    */
   private static int hookEnabledFlag;
   private static long hookTimeoutSeconds;
   private static long pluginNameKeyB;
   /**
    * Written at the start of initEncryptedStrings and then combined with a fixed mask there to
    * build the key that is used during initialisation.
    */
   private static long decryptionKey;
   private static int hookKeyE;
   private static long pluginKeyF;
   private static int pluginIndexG;
   private static int hookEnabledFlagH;
   private static int flagI;
   private static long pluginCheckKeyJ;
   private static int pluginKeyK;
   private static long hookKeyL;
   private static long pluginKeyM;
   private static int flagN;
   private static long hookKeyO;
   private static long pluginKeyP;
   private static int flagQ;
   private static int flagR;
   private static long pluginKeyS;
   private static int flagT;
   private static int hookKeyU;
   private static long hookKeyV;
   private static long hookNameKeyW;
   private static int pluginKeyX;
   private static long hookKeyY;
   private static long hookKeyZ;
   private static int flagAa;
   private static long hookKeyAb;
   private static long hookKeyAc;
   private static int flagAd;
   private static int flagAe;
   private static long hookKeyAf;
   private static int placeholderFlagAg;
   private static long hookKeyAh;
   private static long pluginKeyAi;
   private static int flagAj;
   private static long hookKeyAk;
   private static long hookKeyAl;
   private static int registerFailedIndex;
   private static long registerFailedKey;
   private static int outdatedIndex;
   private static long outdatedKey;
   private static long outdatedMask;
   /**
    * These two counts set the lengths of the two string tables, so encryptedCount must cover every
    * slot index that initEncryptedStrings writes.
    */
   private static int decryptedCount;
   private static int encryptedCount;
   /**
    * decryptedStrings holds plaintext by index, where null means not yet deciphered.
    * encryptedStrings holds the Base64 ciphertext that a decodes for the same index.
    */
   private static String[] decryptedStrings;
   private static String[] encryptedStrings;

   // Obfuscated constants, computed when the class is initialised.
   static {
      // Each value is rebuilt with Long.reverse, Integer.reverse or an x >>> n | x << -n pair,
      // which is a right rotation of an int. The results are opaque keys and indexes, so changing
      // any literal silently breaks the decryption that depends on it.
      pluginNameKeyB = Long.reverse(-6784352885359300696L);
      hookEnabledFlag = 0 >>> 253 | 0 << -253;
      hookTimeoutSeconds = Long.reverse(-4611686018427387904L);
      hookKeyE = Integer.reverse(Integer.MIN_VALUE);
      pluginKeyF = Long.reverse(-6784352885359300696L);
      pluginIndexG = Integer.reverse(0);
      hookEnabledFlagH = Integer.reverse(1073741824);
      flagI = -1 >>> 126 | -1 << -126;
      pluginCheckKeyJ = Long.reverse(-6784352885359300696L);
      pluginKeyK = 192 >>> 166 | 192 << -166;
      hookKeyL = Long.reverse(-2605012431159480408L);
      pluginKeyM = Long.reverse(8791026472627208192L);
      flagN = (1024 >>> 232 | 1024 << -232) & ~0;
      hookKeyO = Long.reverse(-2605012431159480408L);
      pluginKeyP = Long.reverse(8791026472627208192L);
      flagQ = Integer.reverse(-1610612736);
      flagR = (-1 >>> 43 | -1 << -43) & ~0;
      pluginKeyS = Long.reverse(-6784352885359300696L);
      flagT = Integer.reverse(0);
      hookKeyU = Integer.reverse(1610612736);
      hookKeyV = Long.reverse(-2605012431159480408L);
      hookNameKeyW = Long.reverse(8791026472627208192L);
      pluginKeyX = 1879048192 >>> 156 | 1879048192 << -156;
      hookKeyY = Long.reverse(-2605012431159480408L);
      hookKeyZ = Long.reverse(8791026472627208192L);
      flagAa = Integer.reverse(268435456);
      hookKeyAb = Long.reverse(-2605012431159480408L);
      hookKeyAc = Long.reverse(8791026472627208192L);
      // Here ~63 + 1 equals -63, so this is the same rotation form, and the trailing & ~0 masks
      // with all ones and leaves the value unchanged.
      flagAd = (-2147483644 >>> 63 | -2147483644 << ~63 + 1) & ~0;
      flagAe = Integer.reverse(-1);
      hookKeyAf = Long.reverse(-6784352885359300696L);
      placeholderFlagAg = Integer.reverse(1342177280);
      hookKeyAh = Long.reverse(-2605012431159480408L);
      pluginKeyAi = Long.reverse(8791026472627208192L);
      flagAj = 92274688 >>> 183 | 92274688 << -183;
      hookKeyAk = Long.reverse(-2605012431159480408L);
      hookKeyAl = Long.reverse(8791026472627208192L);
      registerFailedIndex = Integer.reverse(805306368);
      registerFailedKey = Long.reverse(-6784352885359300696L);
      outdatedIndex = Integer.reverse(-1342177280);
      outdatedKey = Long.reverse(-2605012431159480408L);
      outdatedMask = Long.reverse(8791026472627208192L);
      decryptedCount = -1073741823 >>> 157 | -1073741823 << -157;
      encryptedCount = Integer.reverse(1879048192);
      // Both arrays must exist before initEncryptedStrings runs, because it writes into
      // encryptedStrings and a indexes both tables.
      decryptedStrings = new String[decryptedCount];
      encryptedStrings = new String[encryptedCount];
      // This call is last because it needs the arrays allocated above; any failure inside it is
      // rethrown and aborts class initialisation.
      initEncryptedStrings();
   }

   /**
    * Adds an instance of hookClass to the registry only when pluginName is installed. The hook is
    * built with Class.newInstance, so hookClass needs an accessible no-argument constructor and
    * must implement Named. Only the three listed exception types are caught and logged, and a
    * missing plugin is skipped without any log.
    */
   private void registerHook(PluginManager pluginManager, HookRegistry registry, Class<?> hookClass, String pluginName) {
      if (pluginManager.getPlugin(pluginName) != null) {
         try {
            registry.add((Named)hookClass.newInstance());
         } catch (InstantiationException | ClassCastException | IllegalAccessException e) {
            // The log text is a deciphered prefix, then the plugin name, then a deciphered suffix.
            // The suffix key is the XOR of two statics rather than a single field.
            Logger2.log(decryptSite0(registerFailedIndex, registerFailedKey) + pluginName + decryptSite1(outdatedIndex, outdatedKey ^ outdatedMask), e);
         }
      }

   }

   /**
    * Returns null unless the constructor found both the plugin and the class it checks with
    * Class.forName.
    */
   public LoginAuthChecker getPlaceholderHook() {
      return this.placeholderHook;
   }

   /**
    * Returns null when the first plugin the constructor checks is absent.
    */
   public VaultChatHook getTranslatorHook() {
      return this.translatorHook;
   }

   /**
    * Each block checks its plugin on its own, so one missing plugin does not stop the others from
    * being wired. LegendChatListener is the only hook added with no check at all.
    */
   public PluginHookManager(nChat nChat) {
      Server server = nChat.getServer();
      PluginManager pluginManager = server.getPluginManager();
      HookRegistry registry = nChat.getHookRegistry();
      if (pluginManager.getPlugin(decryptSite2(zeroIndex, pluginNameKeyB)) != null) {
         // The assignment inside add makes the field and the registry hold the same object, which
         // is the object the scheduled task later reads.
         registry.add(this.translatorHook = new VaultChatHook(registry));
         // The lambda reads this.translatorHook when it runs, which is after the assignment above.
         // The scheduler gets hookEnabledFlag != 0 as its first argument and hookTimeoutSeconds in
         // seconds.
         nChat.getScheduler().schedule(hookEnabledFlag != 0, () -> {
            this.translatorHook.logHooks();
         }, hookTimeoutSeconds, TimeUnit.SECONDS);
      }

      if (pluginManager.getPlugin(decryptSite3(hookKeyE, pluginKeyF)) != null) {
         // The ChatTaskHook is passed to nChat.register together with an Argument array whose
         // length is pluginIndexG.
         nChat.register(this.chatHook = new ChatTaskHook(nChat), new Argument[pluginIndexG]);
      }

      // The table index here is hookEnabledFlagH masked with flagI, and papiHook is set only when
      // that plugin is present.
      if (pluginManager.getPlugin(decryptSite4(hookEnabledFlagH & flagI, pluginCheckKeyJ)) != null) {
         this.papiHook = new MessageFilter3();
      }

      // Two conditions gate placeholderHook: the plugin must be installed and the deciphered class
      // name must load. A ClassNotFoundException is swallowed and leaves the field null.
      // Class.forName also initialises that class when it succeeds.
      if (pluginManager.getPlugin(decryptSite5(pluginKeyK, hookKeyL ^ pluginKeyM)) != null) {
         try {
            Class.forName(decryptSite6(flagN, hookKeyO ^ pluginKeyP));
            this.placeholderHook = new LoginAuthChecker();
         } catch (ClassNotFoundException e) {
         }
      }

      // FactionChatFormatter passes two checks before it is registered: the class check here, then
      // the plugin lookup inside registerHook.
      if (ReflectionUtil.isAnyClassPresent(decryptSite7(flagQ & flagR, pluginKeyS), new String[flagT])) {
         this.registerHook(pluginManager, registry, FactionChatFormatter.class, decryptSite8(hookKeyU, hookKeyV ^ hookNameKeyW));
      }

      // These three calls run unconditionally, because registerHook itself skips any plugin that
      // is not installed.
      this.registerHook(pluginManager, registry, ChatHook.class, decryptSite9(pluginKeyX, hookKeyY ^ hookKeyZ));
      this.registerHook(pluginManager, registry, PlaceholderTranslateHook.class, decryptSite10(flagAa, hookKeyAb ^ hookKeyAc));
      this.registerHook(pluginManager, registry, PlaceholderTranslatorHook.class, decryptSite11(flagAd & flagAe, hookKeyAf));
      registry.add(new LegendChatListener());
      // Any Exception thrown while registering the expansion is logged and not propagated, so a
      // failure there does not fail the constructor.
      if (pluginManager.getPlugin(decryptSite12(placeholderFlagAg, hookKeyAh ^ pluginKeyAi)) != null) {
         try {
            (new PlaceholderAPIExpansion(nChat)).register();
         } catch (Exception e) {
            Logger2.log(decryptSite13(flagAj, hookKeyAk ^ hookKeyAl), e);
         }
      }

   }

   // Looked up by name from the bootstrap method; decrypts and caches the string at the given index.
   private static String a(int index, long timestamp) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The long argument is XORed with two fixed constants to form the DES key material, so the
      // same index paired with a different long yields a different key.
      timestamp = timestamp ^ 0x5eL ^ 0xd11f95124950f6c9L;
      // Each index is deciphered at most once on the success path; later calls return the cached
      // plaintext directly.
      if (decryptedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            // The Cipher and SecretKeyFactory are obtained fresh on each cache miss, and failure
            // to obtain either is reported as a RuntimeException.
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(StringDecoderD.decode("", (byte) 105, 65));
         }
         // The long is split big-endian into eight bytes: byte i is taken by shifting left 8*i
         // bits and then keeping the top byte. For example, 0x0102030405060708L gives the bytes 1,
         // 2, 3, 4, 5, 6, 7, 8.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(timestamp >>> 56));

         for (int i = 1; i < keyBytes.length; i++) {
            keyBytes[i] = (byte)((int)(timestamp << (i - 0) * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE. The key comes from a DESKeySpec over the eight bytes,
         // and the IV is eight zero bytes.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The table entry is Base64-decoded, deciphered and read as UTF-8. A wrong key or a
         // corrupt entry surfaces as BadPaddingException or IllegalBlockSizeException and leaves
         // the slot null.
         decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
      }

      return decryptedStrings[index];
   }

   /**
    * Fills encryptedStrings with the ciphertext entries that a later reads by index. Every
    * throwable, checked or not, is passed unchanged through rethrow.
    */
   private static void initEncryptedStrings() {
      try {
         decryptionKey = 1582103462483893211L;
         long keyBytes = decryptionKey;
         // This is the same mask constant that a XORs in, so both methods derive their key in the
         // same way.
         keyBytes ^= 0xd11f95124950f6c9L;

         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         byte[] keyData = new byte[8];
         // Splits the key long into eight bytes, most significant first, exactly as a does.
         keyData[0] = (byte)((int)(keyBytes >>> 56));

         for (int i = 1; i < keyData.length; i++) {
            keyData[i] = (byte)((int)(keyBytes << (i - 0) * 8 >>> 56));
         }

         // The cipher is prepared for decryption using the derived key and an all-zero eight-byte
         // IV.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
         int taskIndex = 1;

         for (int taskId = 0; taskId < taskIndex; taskId++) {
            switch (taskId) {
               case 0:
                  // The slot numbers here must match the indexes that the call sites pass to a,
                  // and encryptedStrings needs at least 14 slots for these writes.
                  encryptedStrings[0] = StringDecoderD4.decrypt("", (byte) 110, 66);
                  encryptedStrings[1] = StringDecoder02.decode("", (byte) 110, 65);
                  encryptedStrings[2] = StringDecoderC4.unpack("", (byte) 110, 70);
                  encryptedStrings[3] = ChannelStrings.decode("", (byte) 110, 65);
                  encryptedStrings[4] = StringDecoderB2.decipher("", (byte) 110, 69);
                  encryptedStrings[5] = BlockSource.unscramble("", (byte) 110, 67);
                  encryptedStrings[6] = StringDecoderD.unscramble("", (byte) 110, 67);
                  encryptedStrings[7] = StringDecoderE3.decrypt("", (byte) 110, 66);
                  encryptedStrings[8] = StringDecoderA2.unpack("", (byte) 110, 70);
                  encryptedStrings[9] = StringDecoderC4.decode("", (byte) 110, 65);
                  encryptedStrings[10] = StringDecoderD.decipher("", (byte) 110, 69);
                  encryptedStrings[11] = StringDecoderG3.decode("", (byte) 110, 65);
                  encryptedStrings[12] = CharScrambler.decrypt("", (byte) 110, 66);
                  encryptedStrings[13] = StringDecoderC3.decipher("", (byte) 110, 69);
                  break;
               case 1:
                  encryptedStrings[0] = StringDecoderE2.decrypt("", (byte) 110, 66);
                  encryptedStrings[1] = ChannelStrings.unmask("", (byte) 110, 68);
                  encryptedStrings[2] = ChannelStrings.unpack("", (byte) 110, 70);
                  encryptedStrings[3] = StringDecoderC3.decrypt("", (byte) 110, 66);
                  encryptedStrings[4] = StringDecoderC2.unmask("", (byte) 110, 68);
                  encryptedStrings[5] = CharDeobfuscator.decipher("", (byte) 110, 69);
                  encryptedStrings[6] = StringDecoderC2.unpack("", (byte) 110, 70);
                  encryptedStrings[7] = StringDecoderB.unmask("", (byte) 110, 68);
                  encryptedStrings[8] = KeyedStringDecoder.unmask("", (byte) 110, 68);
                  encryptedStrings[9] = StringDecoderD.decrypt("", (byte) 110, 66);
                  encryptedStrings[10] = CharlieStrings.unpack("", (byte) 110, 70);
                  encryptedStrings[11] = StringDecoder14.decipher("", (byte) 110, 69);
                  encryptedStrings[12] = StringDecoderC2.decipher("", (byte) 110, 69);
                  encryptedStrings[13] = CharScrambler.decrypt("", (byte) 110, 66);
                  break;
               case 4:
                  encryptedStrings[0] = StringDecoderC4.unscramble("", (byte) 110, 67);
                  break;
               case 2:
                  encryptedStrings[0] = StringDecoderC3.decrypt("", (byte) 110, 66);
            }
         }

      } catch (Throwable throwable) {
         // The original throwable escapes unchanged instead of being wrapped, so a static block
         // failure shows its real cause inside the ExceptionInInitializerError.
         throw rethrow(throwable);
      }
   }

   // Bootstrap for the string call sites: binds them to the static decrypt method.
   private static Object bootstrap(Lookup lookup, String name, MethodType methodType) {
      MethodHandle methodHandle;
      try {
         // The method is found on this class by name and by a parsed descriptor, resolved with
         // this class's loader.
         methodHandle = lookup.findStatic(
                 com.prisarel.chat.PluginHookManager.class,
                 new String(new byte[]{97}, StandardCharsets.UTF_8),
                 MethodType.fromMethodDescriptorString(
                         StringDecoderA.unmask("", (byte) 92, 68),
                         com.prisarel.chat.PluginHookManager.class.getClassLoader()
                 )
         );
         // asType adapts the handle to the exact type the caller asked for. Without it, the later
         // invokeExact with an (int, long) String signature would throw WrongMethodTypeException.
         methodHandle = methodHandle.asType(methodType);
      } catch (Exception e) {
         // A lookup or adaptation failure is wrapped with the requested name and type in the
         // message.
         throw new RuntimeException(StringDecoderB2.unmask("", (byte) 92, 68) + name + CharlieStrings.unpack("", (byte) 92, 70) + methodType.toString(), e);
      }

      // The MutableCallSite starts bound to the adapted handle; nothing in this class ever
      // retargets it.
      return new MutableCallSite(methodHandle);
   }

   public ChatTaskHook getChatHook() {
      return this.chatHook;
   }

   public MessageFilter3 getPapiHook() {
      return this.papiHook;
   }

   /**
    * The unchecked cast to T lets a checked throwable leave without being declared. The
    * RuntimeException return type lets callers write throw rethrow(t), so the compiler treats that
    * path as ending.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
      throw (T) throwable;
   }

   /**
    * On the first call, this method links a call site for cell 0 and stores it, or stores the
    * LinkageError raised while linking. Later calls reuse the cell, so a cached error is rethrown
    * every time instead of linking being retried.
    */
   private static String decryptSite0(int arg0, long arg1) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(0);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(0, (Object)null, error);
         }
      }

      try {
         // invokeExact needs the (String) cast and the exact int and long argument types. Whatever
         // the target throws is passed on unchanged.
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 1 caches the handle to the bootstrap method. ReflectiveOperationExceptions are turned
    * into matching LinkageErrors by failure, so every cached failure has a single error type.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(1);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(com.prisarel.chat.PluginHookManager.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            linkage = CallSiteLinkage.keep(1, (Object)null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)linkage.get();
   }

   /**
    * Builds (Lookup, String, MethodType) returning Object, the shape that bootstrap declares and
    * that CallSiteLinkage.site invokes with three arguments.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Builds (int, long) returning String. site rejects any call site whose target does not have
    * exactly this type.
    */
   private static MethodType decryptType() {
      Class[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * This method repeats the decryptSite0 pattern with cell 2. Each decryptSiteN uses cell N + 1,
    * because cell 1 belongs to bootstrapHandle.
    */
   private static String decryptSite1(int arg0, long arg1) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(2);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(2, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 3 backs the name that the constructor's first plugin check uses.
    */
   private static String decryptSite2(int arg0, long arg1) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(3);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decryptSite3(int arg0, long arg1) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(4);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decryptSite4(int arg0, long arg1) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(5);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(5, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 6 is used together with an XOR of two statics for its key, as the constructor passes it.
    */
   private static String decryptSite5(int arg0, long arg1) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(6);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(6, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decryptSite6(int arg0, long arg1) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(7);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(7, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decryptSite7(int arg0, long arg1) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(8);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(8, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decryptSite8(int arg0, long arg1) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(9);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(9, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decryptSite9(int arg0, long arg1) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(10);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(10, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decryptSite10(int arg0, long arg1) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(11);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(11, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decryptSite11(int arg0, long arg1) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(12);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(12, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String decryptSite12(int arg0, long arg1) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(13);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(13, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 14 is the last of the 15 cells and serves the constructor's final log message.
    */
   private static String decryptSite13(int arg0, long arg1) {
      CallSiteLinkage linkage = (CallSiteLinkage)CallSiteLinkage.cells.get(14);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), (LinkageError)null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(14, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(arg0, arg1);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   // Caches each linked call site (or the error raised while linking it) once per slot.
   private static final class CallSiteLinkage {
      /**
       * Holds 15 cells: index 0 and indexes 2 to 14 are used by the decryptSite methods, and index
       * 1 by bootstrapHandle. Each cell is written at most once.
       */
      static final AtomicReferenceArray cells = new AtomicReferenceArray(15);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet from null means the first writer wins. The method returns whatever the cell
       * holds, so threads that race and each build a linkage all end up using the same stored one.
       */
      static CallSiteLinkage keep(int index, Object value, LinkageError error) {
         cells.compareAndSet(index, (Object)null, new CallSiteLinkage(value, error));
         return (CallSiteLinkage)cells.get(index);
      }

      /**
       * Rethrows the stored LinkageError on every call, so a failed link fails in the same way
       * each time it is used.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls the bootstrap with (lookup, name, type) and then checks two things: the result must
       * be a CallSite, and its target type must equal arguments[2]. Errors pass through as they
       * are, and any other throwable is wrapped in a BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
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
            if (bootstrap.type().parameterCount() < 2) {
               throw new BootstrapMethodError();
            } else if (bootstrap.type().parameterType(0) != Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective failure to a LinkageError. A cause that is already a LinkageError is
       * returned as it is. Otherwise IllegalAccessException, NoSuchMethodException and
       * NoSuchFieldException each get their matching error, and anything else becomes
       * IncompatibleClassChangeError. For example, a NoSuchMethodException without a cause becomes
       * a NoSuchMethodError with the same message, whose cause is that exception.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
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

            // The new error's cause is the original's cause when one exists, and otherwise the
            // original exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Uses the same unchecked-cast rethrow as the outer class, so the decryptSite methods can
       * write throw pass(thrown) without declaring checked throwables.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
