/*
 * Wires optional integrations into the chat plugin when it is constructed: the constructor asks
 * the Bukkit PluginManager for each companion plugin by a name taken from an encrypted string
 * table, and creates the matching hook, listener or replacement source only when that plugin is
 * loaded. Each name comes from a private String(int,long) method that lazily links a
 * MutableCallSite to the static decryptor a and caches the site, or its linkage error, in its own
 * CallSiteLinkage cell. The static initializer must run first, because it sizes both string arrays
 * and fills the encrypted table before any name method runs. Some hook failures are logged through
 * ErrorLogger rather than ending construction.
 */
package com.prisarel.chat;

import com.prisarel.chat.translator.hook.placeholder.PlaceholderAPIExpansion;
import com.prisarel.chat.translator.hook.placeholder.PlaceholderChatHook;
import com.prisarel.chat.translator.hook.placeholder.PlaceholderHook;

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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Getter;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class ChatHookInstaller {

  /**
   * Integer.reverse of 0x60000000 moves bits 30 and 29 down to bits 1 and 2, so this is 6, the
   * table index passed to formatterPluginName.
   */
  private static int pluginIndexV = Integer.reverse(1610612736);
  /**
   * Shifting 0 either way gives 0, so each ErrorLogger call in the constructor passes an empty
   * Object[] of extra arguments.
   */
  private static int errorArgCount = 0 >>> 149 | 0 << -149;
  /**
   * Long key for listenerPluginName; several keySeed fields repeat the same reversed constants,
   * and some call sites XOR two of them together to form the key.
   */
  private static long keySeedH = Long.reverse(584559979842842153L);
  private static long keySeedAg = Long.reverse(6773413839565225984L);
  private static int siteIntArgB = Integer.reverse(-1342177280);
  private static String[] encryptedStrings;
  private static int unusedArgCount = Integer.reverse(0);
  private static long keySeedK = Long.reverse(584559979842842153L);
  private static String[] decryptedStrings;
  /**
   * A rotation of all ones is still -1, so ANDing an index with this mask leaves it unchanged;
   * maskM, maskW, maskZ and maskAc are -1 the same way.
   */
  private static int maskS = -1 >>> 202 | -1 << -202;
  /**
   * Evaluates to 0, so the constructor asks chatPlugin for taskScheduler(false).
   */
  private static int asyncFlag = (0 >>> 227 | 0 << ~227 + 1) & ~0;
  private static int maskM = Integer.reverse(-1);
  private static int maskZ = -1 >>> 144 | -1 << -144;
  private static long keySeedAm = Long.reverse(6773413839565225984L);
  /**
   * x >>> n | x << -n rotates x right by n mod 32; 114688 is 14·2^13 and 109 mod 32 is 13, so this
   * is 14, the length of decryptedStrings.
   */
  private static int stringCountA = 114688 >>> 109 | 114688 << -109;
  private static int classArgCount = Integer.reverse(0);
  private static long keySeedT = Long.reverse(584559979842842153L);
  private static long keySeedQ = Long.reverse(6773413839565225984L);
  /**
   * Has no initializer; initStringTables assigns it before deriving the key from it.
   */
  private static long keySeedC;
  private static int pluginIdIndex = Integer.reverse(0);
  private static int maskW = Integer.reverse(-1);
  private static long keySeedN = Long.reverse(584559979842842153L);

  /**
   * Set only when the refresh plugin is found, so its generated getter returns null otherwise.
   */
  @Getter
  private PlaceholderRefresher refreshTask;

  private static long keySeedAl = Long.reverse(6205052314801221161L);
  private static int classIndexR = Integer.reverse(-1610612736);

  /**
   * Null unless the listener plugin is loaded when the constructor runs.
   */
  @Getter
  private DiscordChatListener chatListener;

  private static long keySeedAr = Long.reverse(6205052314801221161L);
  private static long keySeedAj = Long.reverse(6773413839565225984L);
  /**
   * Evaluates to 0, giving registerListener an empty ChannelTargetArray.
   */
  private static int channelIndex = 0 >>> 248 | 0 << -248;
  private static int siteIntArgC = 6144 >>> 73 | 6144 << ~73 + 1;
  private static int pluginIndexY = Integer.reverse(-536870912);
  private static long keySeedAp = Long.reverse(584559979842842153L);
  /**
   * 469762048 is 7·2^26, rotated right by 217 mod 32 = 25, which gives 14, matching the slots 0–13
   * that initStringTables fills.
   */
  private static int stringCountB = 469762048 >>> 217 | 469762048 << ~217 + 1;
  private static int classIndexO = (134217728 >>> 121 | 134217728 << -121) & ~0;
  private static long keySeedAs = Long.reverse(6773413839565225984L);
  private static int pluginIndexG = Integer.reverse(Integer.MIN_VALUE);
  private static long keySeedP = Long.reverse(6205052314801221161L);
  private static int pluginIndexL = 98304 >>> 175 | 98304 << -175;
  private static long keySeedAi = Long.reverse(6205052314801221161L);
  private static int maskAc = -1 >>> 110 | -1 << ~110 + 1;

  /**
   * Null unless the filter plugin lookup succeeds.
   */
  @Getter
  private TownyChatFilter placeholderListener;

  /**
   * 2^30 + 1 rotated right by 29 (a left rotation by 3) moves bit 30 to bit 1 and bit 0 to bit 3,
   * giving 10 for expansionPluginName.
   */
  private static int pluginIndexAh = (1073741825 >>> 221 | 1073741825 << -221) & ~0;
  private static int pluginIndexAb = 4194304 >>> 147 | 4194304 << ~147 + 1;
  private static long keySeedAa = Long.reverse(584559979842842153L);
  private static long keySeedAf = Long.reverse(6205052314801221161L);
  private static long keySeedB2 = Long.reverse(6205052314801221161L);
  private static long keySeedX = Long.reverse(584559979842842153L);
  private static long keySeedAd = Long.reverse(584559979842842153L);
  private static int messageIndexAk = 1476395008 >>> 219 | 1476395008 << -219;
  private static int pluginIndexAe = (1152 >>> 167 | 1152 << -167) & ~0;
  /**
   * Long.reverse moves bits 63 and 62 to bits 1 and 0, so the first placeholder refresh runs 3
   * seconds after construction.
   */
  private static long refreshDelaySeconds = Long.reverse(-4611686018427387904L);
  private static long keySeedD = Long.reverse(6773413839565225984L);

  /**
   * Stays null if the auth plugin is missing or the class named by authClassName cannot be loaded.
   */
  @Getter
  private AuthChecker optionalHook;

  /**
   * Integer.reverse(2^30) is 2, the table index for filterPluginName.
   */
  private static int chatIndexJ = Integer.reverse(1073741824);

  /**
   * Runs once from the static block; it writes into encryptedStrings, so that array must already
   * be allocated.
   */
  private static void initStringTables() {
    try {
      keySeedC = -7749412678293833622L;
      // The key is the seed XOR a fixed mask; method a derives its own key the same way from the
      // value it is given.
      long decryptKey = keySeedC ^ 0xD4E9F8AA38C1E8A0L;
      Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      byte[] keyBytes = new byte[8];
      // Splits the 64-bit key into 8 big-endian bytes: byte 0 is the top byte, and byte kb is the
      // top byte after shifting left by kb·8, so 0x0102030405060708 gives 01 through 08.
      keyBytes[0] = (byte) (decryptKey >>> 56);
      for (int kb = 1; kb < 8; kb++) {
        keyBytes[kb] = (byte) ((decryptKey << (kb * 8)) >>> 56);
      }
      // Uses a zero IV of 8 bytes, the same IV method a uses.
      cipher.init(Cipher.DECRYPT_MODE, 
          keyFactory.generateSecret(new DESKeySpec(keyBytes)), 
          new IvParameterSpec(new byte[8]));
      
      // segmentCount is 1, so the loop only runs case 0, which fills slots 0 to 13 of the 14-slot
      // table.
      int segmentCount = 1;
      for (int segment = 0; segment < segmentCount; segment++) {
        switch (segment) {
          case 0:
            encryptedStrings[0] = EncodedTextHelper.reveal("", (byte) 0x4A, 0x46);
            encryptedStrings[1] = CipherText.decrypt("", (byte) 0x4A, 0x42);
            encryptedStrings[2] = CipherText.decode("", (byte) 0x4A, 0x41);
            encryptedStrings[3] = PackedText.unpack("", (byte) 0x4A, 0x45);
            encryptedStrings[4] = EncodedSymbols.unpack("", (byte) 0x4A, 0x45);
            encryptedStrings[5] = GuardedText.unmask("", (byte) 0x4A, 0x43);
            encryptedStrings[6] = ScrambledText.unscramble("", (byte) 0x4A, 0x44);
            encryptedStrings[7] = VeiledText.unpack("", (byte) 0x4A, 0x45);
            encryptedStrings[8] = EncodedTextHelper.unpack("", (byte) 0x4A, 0x45);
            encryptedStrings[9] = CloakedText.unscramble("", (byte) 0x4A, 0x44);
            encryptedStrings[10] = CipherText.decode("", (byte) 0x4A, 0x41);
            encryptedStrings[11] = ObscuredText.unpack("", (byte) 0x4A, 0x45);
            encryptedStrings[12] = HiddenText.decrypt("", (byte) 0x4A, 0x42);
            encryptedStrings[13] = EncodedAliases.decrypt("", (byte) 0x4A, 0x42);
            break;
          case 1:
            encryptedStrings[0] = SealedText.decode("", (byte) 0x4A, 0x41);
            encryptedStrings[1] = ScatteredText.unscramble("", (byte) 0x4A, 0x44);
            encryptedStrings[2] = ValueNames.unmask("", (byte) 0x4A, 0x43);
            encryptedStrings[3] = VeiledText.decode("", (byte) 0x4A, 0x41);
            encryptedStrings[4] = CryptoStrings.reveal("", (byte) 0x4A, 0x46);
            encryptedStrings[5] = EncodedAliases.decrypt("", (byte) 0x4A, 0x42);
            encryptedStrings[6] = ShuffledText.decode("", (byte) 0x4A, 0x41);
            encryptedStrings[7] = ReserveEntryText.unscramble("", (byte) 0x4A, 0x44);
            encryptedStrings[8] = GuardedText.decode("", (byte) 0x4A, 0x41);
            encryptedStrings[9] = MessageNames.unmask("", (byte) 0x4A, 0x43);
            encryptedStrings[10] = EncodedSymbols.unmask("", (byte) 0x4A, 0x43);
            encryptedStrings[11] = CodedText.reveal("", (byte) 0x4A, 0x46);
            encryptedStrings[12] = ShuffledText.decrypt("", (byte) 0x4A, 0x42);
            encryptedStrings[13] = EncodedTextHelper.decrypt("", (byte) 0x4A, 0x42);
            break;
          case 2:
            encryptedStrings[0] = MessageNames.decode("", (byte) 0x4A, 0x41);
            break;
          case 4:
            encryptedStrings[0] = ValueNames.unmask("", (byte) 0x4A, 0x43);
            break;
          default:
            break;
        }
      }
    } catch (Throwable thrown) {
      // sneakyThrow rethrows any failure unchanged, so a checked exception here escapes the static
      // initializer and fails loading of the class.
      throw sneakyThrow(thrown);
    }
  }

  // Looked up by name ("a") from the call-site bootstrap below.
  private static String a(int index, long k1)
      throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
          BadPaddingException, IllegalBlockSizeException {
    // Mixes the caller's key with two constants to form the 64-bit DES key material; the index
    // selects both the encrypted input and the cache slot, and any index outside 0 to 13 throws
    // ArrayIndexOutOfBoundsException.
    long decryptKey = k1 ^ 0x7aL ^ 0xD4E9F8AA38C1E8A0L;
    // Decrypts each slot at most once; later calls with the same index return the cached string
    // whatever key they pass.
    if (decryptedStrings[index] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        // A failure to obtain the cipher or key factory is reported as an unchecked
        // RuntimeException, so callers need not declare it.
        throw new RuntimeException(StringDecoderM.unscramble("", (byte) 0x4F, 0x44));
      }
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (decryptKey >>> 56);
      for (int kb = 1; kb < 8; ++kb) {
        keyBytes[kb] = (byte) ((decryptKey << (kb * 8)) >>> 56);
      }
      cipher.init(
          Cipher.DECRYPT_MODE,
          keyFactory.generateSecret(new DESKeySpec(keyBytes)),
          new IvParameterSpec(new byte[8]));
      // The stored entry is Base64 text; it is decoded to bytes, decrypted, and read back as
      // UTF-8.
      decryptedStrings[index] =
          new String(
              cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
              StandardCharsets.UTF_8);
    }
    return decryptedStrings[index];
  }

  /**
   * Bootstrap used by createSite: it binds a MutableCallSite to method a, converted with asType to
   * the type the caller asked for, so a type mismatch fails here rather than at invocation.
   */
  private static Object bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType type) {
    try {
      return new MutableCallSite(caller
          .findStatic(ChatHookInstaller.class, new String(new byte[]{97}, StandardCharsets.UTF_8),
              MethodType.fromMethodDescriptorString(
                  PermissionStrings.decrypt("", (byte) 0x1A, 0x42),
                  ChatHookInstaller.class.getClassLoader()))
          .asType(type));
    } catch (Exception e) {
      // Wraps any lookup or conversion failure with the requested name and method type for
      // diagnosis.
      throw new RuntimeException(
          StringCipherHelper.reveal("", (byte) 0x1A, 0x46)
              + name
              + DescriptorDecoder2.reveal("", (byte) 0x1A, 0x46)
              + type.toString(),
          e);
    }
  }

  static {
    // Static field initializers above run before this block in textual order, so both counts are
    // already 14; if the block ran earlier, the arrays would be empty and initStringTables would
    // overflow them.
    decryptedStrings = new String[stringCountA];
    encryptedStrings = new String[stringCountB];
    initStringTables();
  }

  /**
   * Each integration is looked up independently, so a missing plugin only skips its own hook;
   * chatPlugin must be a ServerPlatform or the cast throws ClassCastException.
   */
  public ChatHookInstaller(nChat chatPlugin) {
    PluginManager manager = ((ServerPlatform) chatPlugin).getPermissions().getPluginManager();
    ReplacementManager scheduler = chatPlugin.getScheduler();

    // Index 0 with key keySeedB2 ^ keySeedD selects the first table entry.
    Plugin chatExtension = manager
        .getPlugin(refreshPluginName(pluginIdIndex, keySeedB2 ^ keySeedD));
    // The refresher is registered as a replacement source before the delayed refresh is scheduled,
    // so the refresh works on a source that is already registered.
    if (chatExtension != null) {
      scheduler.registerSource(refreshTask = new PlaceholderRefresher(scheduler));
      // The lambda reads the refreshTask field when it runs, which is after the assignment in the
      // previous line.
      chatPlugin
          .taskScheduler(asyncFlag != 0)
          .runLater(() -> refreshTask.refresh(), refreshDelaySeconds, TimeUnit.SECONDS);
    }

    Plugin discordSRV = manager.getPlugin(listenerPluginName(pluginIndexG, keySeedH));
    if (discordSRV != null) {
      chatPlugin.registerListener(this.chatListener = new DiscordChatListener(chatPlugin), new ChannelTargetArray[channelIndex]);
    }

    Plugin placeholderAPI = manager.getPlugin(filterPluginName(chatIndexJ, keySeedK));
    if (placeholderAPI != null) {
      placeholderListener = new TownyChatFilter();
    }

    // pluginIndexL & maskM is 3 & -1, which stays 3.
    Plugin authHook = manager.getPlugin(authPluginName(pluginIndexL & maskM, keySeedN));
    if (authHook != null) {
      try {
        // Loading the class by name checks that the auth API is present before AuthChecker, which
        // may depend on it, is constructed; ClassNotFoundException just leaves optionalHook null.
        Class.forName(authClassName(classIndexO, keySeedP ^ keySeedQ));
        optionalHook = new AuthChecker();
      } catch (ClassNotFoundException ignored) {
      }
    }

    // The formatter is registered only if both its class is available and its plugin is loaded;
    // classArgCount is 0, so the array argument is empty.
    if (ClassResolver.isClassAvailable(formatterClassName(classIndexR & maskS, keySeedT), new String[classArgCount])) {
      registerIfPresent(
          manager, scheduler, FactionChatFormatter.class, formatterPluginName(pluginIndexV & maskW, keySeedX));
    }

    // These two sources share the reflective path in registerIfPresent, so a failure in one is
    // logged and does not stop the other.
    registerIfPresent(
        manager, scheduler, ClanPlaceholderExpansion.class, clanPluginName(pluginIndexY & maskZ, keySeedAa));
    registerIfPresent(
        manager, scheduler, PlaceholderChatHook.class, chatHookPluginName(pluginIndexAb & maskAc, keySeedAd));

    registerIfPresent(
        manager,
        scheduler,
        PlaceholderHook.class,
        placeholderHookPluginName(pluginIndexAe, keySeedAf ^ keySeedAg));
    // Registered unconditionally, since it depends on no optional plugin.
    scheduler.registerSource(new ChatEventListener2());

    Plugin papi = manager.getPlugin(expansionPluginName(pluginIndexAh, keySeedAi ^ keySeedAj));
    if (papi != null) {
      try {
        // Registration errors are caught and logged so that a faulty expansion does not end
        // construction.
        new PlaceholderAPIExpansion(chatPlugin).register();
      } catch (Exception e) {
        // The message index is 11 and the key is the XOR of two seeds.
        ErrorLogger.error(
            expansionFailureMessage(messageIndexAk, keySeedAl ^ keySeedAm),
            e,
            new Object[errorArgCount]);
      }
    }
  }

  /**
   * Looks up pluginName and, only if it is loaded, creates sourceType with its no-argument
   * constructor and registers it with scheduler.
   */
  private void registerIfPresent(
      PluginManager manager,
      ReplacementManager scheduler,
      Class<?> sourceType,
      String pluginName) {
    if (manager.getPlugin(pluginName) != null) {
      try {
        // Class.newInstance needs an accessible no-argument constructor, and the cast fails with
        // ClassCastException if sourceType is not a ReplacementSource.
        scheduler.registerSource((ReplacementSource) sourceType.newInstance());
      } catch (InstantiationException | IllegalAccessException | ClassCastException e) {
        // The log message is the prefix (index 12), the plugin name, then the suffix (index 13),
        // so the failing plugin can be identified.
        ErrorLogger.error(hookFailurePrefix(siteIntArgC, keySeedAp) + pluginName + hookFailureSuffix(siteIntArgB, keySeedAr
                ^ keySeedAs),
            e,
            new Object[unusedArgCount]);
      }
    }
  }

  /**
   * Uses cell 0; the first call links a call site through the bootstrap handle and later calls
   * reuse it, and a linkage failure is stored so every later call rethrows the same error.
   */
  private static String hookFailurePrefix(int index, long pk) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
    if (linkage == null) {
      try {
        MethodHandles.Lookup caller = MethodHandles.lookup();
        MethodType type = MethodType.methodType(String.class, int.class, long.class);
        // createSite receives the caller lookup, a name and the (int,long)String type, which are
        // the three arguments bootstrapCallSite takes.
        Object result = CallSiteLinkage.createSite(bootstrapHandle(), caller, "", type);
        // keep stores the site only if the cell is still empty, so when threads race, all of them
        // use the first stored result.
        linkage = CallSiteLinkage.keep(0, result, null);
      } catch (LinkageError err) {
        linkage = CallSiteLinkage.keep(0, null, err);
      }
    }
    try {
      Object site = linkage.get();
      // invokeExact needs the exact (int,long)String type; createSite has already checked that the
      // target type matches.
      return (String) ((CallSite) site).getTarget().invokeExact(index, pk);
    } catch (Throwable t) {
      throw CallSiteLinkage.passThrough(t);
    }
  }

  /**
   * Cell 1 holds the shared bootstrap handle, not a call site; it is found once by looking up a
   * static method with the (Lookup,String,MethodType)Object signature that bootstrapCallSite has.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
    if (linkage == null) {
      try {
        MethodHandles.Lookup caller = MethodHandles.lookup();
        CallSiteLinkage.cells.compareAndSet(
            1,
            null,
            new CallSiteLinkage(
                caller.findStatic(ChatHookInstaller.class, "", MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class)),
                null));
      } catch (ReflectiveOperationException e) {
        // A reflective failure is turned into the matching LinkageError and cached, so every later
        // call fails in the same way.
        CallSiteLinkage.cells.compareAndSet(1, null, new CallSiteLinkage(null, CallSiteLinkage.toError(e)));
      } catch (LinkageError le) {
        CallSiteLinkage.cells.compareAndSet(1, null, new CallSiteLinkage(null, le));
      }
      // Re-reads the cell because another thread's compareAndSet may have won.
      linkage = CallSiteLinkage.cells.get(1);
    }
    try {
      Object stored = linkage.get();
      MethodHandle bootstrapHandle = (MethodHandle) stored;
      return bootstrapHandle;
    } catch (Throwable t) {
      throw CallSiteLinkage.passThrough(t);
    }
  }

  /**
   * Cell 2; called with index 13 for the text that follows the plugin name in registerIfPresent's
   * log message.
   */
  private static String hookFailureSuffix(int index, long pk) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
    if (linkage == null) {
      try {
        MethodHandles.Lookup caller = MethodHandles.lookup();
        MethodType type = MethodType.methodType(String.class, int.class, long.class);
        Object result = CallSiteLinkage.createSite(bootstrapHandle(), caller, "", type);
        linkage = CallSiteLinkage.keep(2, result, null);
      } catch (LinkageError err) {
        linkage = CallSiteLinkage.keep(2, null, err);
      }
    }
    try {
      Object site = linkage.get();
      return (String) ((CallSite) site).getTarget().invokeExact(index, pk);
    } catch (Throwable t) {
      throw CallSiteLinkage.passThrough(t);
    }
  }

  /**
   * Cell 3; the constructor passes index 0.
   */
  private static String refreshPluginName(int index, long pk) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
    if (linkage == null) {
      try {
        MethodHandles.Lookup caller = MethodHandles.lookup();
        MethodType type = MethodType.methodType(String.class, int.class, long.class);
        Object result = CallSiteLinkage.createSite(bootstrapHandle(), caller, "", type);
        linkage = CallSiteLinkage.keep(3, result, null);
      } catch (LinkageError err) {
        linkage = CallSiteLinkage.keep(3, null, err);
      }
    }
    try {
      Object site = linkage.get();
      return (String) ((CallSite) site).getTarget().invokeExact(index, pk);
    } catch (Throwable t) {
      throw CallSiteLinkage.passThrough(t);
    }
  }

  /**
   * Cell 4; index 1 selects the listener plugin's name.
   */
  private static String listenerPluginName(int index, long pk) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
    if (linkage == null) {
      try {
        MethodHandles.Lookup caller = MethodHandles.lookup();
        MethodType type = MethodType.methodType(String.class, int.class, long.class);
        Object result = CallSiteLinkage.createSite(bootstrapHandle(), caller, "", type);
        linkage = CallSiteLinkage.keep(4, result, null);
      } catch (LinkageError err) {
        linkage = CallSiteLinkage.keep(4, null, err);
      }
    }
    try {
      Object site = linkage.get();
      return (String) ((CallSite) site).getTarget().invokeExact(index, pk);
    } catch (Throwable t) {
      throw CallSiteLinkage.passThrough(t);
    }
  }

  /**
   * Cell 5; index 2.
   */
  private static String filterPluginName(int index, long pk) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
    if (linkage == null) {
      try {
        MethodHandles.Lookup caller = MethodHandles.lookup();
        MethodType type = MethodType.methodType(String.class, int.class, long.class);
        Object result = CallSiteLinkage.createSite(bootstrapHandle(), caller, "", type);
        linkage = CallSiteLinkage.keep(5, result, null);
      } catch (LinkageError err) {
        linkage = CallSiteLinkage.keep(5, null, err);
      }
    }
    try {
      Object site = linkage.get();
      return (String) ((CallSite) site).getTarget().invokeExact(index, pk);
    } catch (Throwable t) {
      throw CallSiteLinkage.passThrough(t);
    }
  }

  /**
   * Cell 6; index 3 after the no-op mask.
   */
  private static String authPluginName(int index, long pk) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
    if (linkage == null) {
      try {
        MethodHandles.Lookup caller = MethodHandles.lookup();
        MethodType type = MethodType.methodType(String.class, int.class, long.class);
        Object result = CallSiteLinkage.createSite(bootstrapHandle(), caller, "", type);
        linkage = CallSiteLinkage.keep(6, result, null);
      } catch (LinkageError err) {
        linkage = CallSiteLinkage.keep(6, null, err);
      }
    }
    try {
      Object site = linkage.get();
      return (String) ((CallSite) site).getTarget().invokeExact(index, pk);
    } catch (Throwable t) {
      throw CallSiteLinkage.passThrough(t);
    }
  }

  /**
   * Cell 7; index 4, the class name passed to Class.forName.
   */
  private static String authClassName(int index, long pk) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
    if (linkage == null) {
      try {
        MethodHandles.Lookup caller = MethodHandles.lookup();
        MethodType type = MethodType.methodType(String.class, int.class, long.class);
        Object result = CallSiteLinkage.createSite(bootstrapHandle(), caller, "", type);
        linkage = CallSiteLinkage.keep(7, result, null);
      } catch (LinkageError err) {
        linkage = CallSiteLinkage.keep(7, null, err);
      }
    }
    try {
      Object site = linkage.get();
      return (String) ((CallSite) site).getTarget().invokeExact(index, pk);
    } catch (Throwable t) {
      throw CallSiteLinkage.passThrough(t);
    }
  }

  /**
   * Cell 8; index 5, passed to ClassResolver.isClassAvailable.
   */
  private static String formatterClassName(int index, long pk) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
    if (linkage == null) {
      try {
        MethodHandles.Lookup caller = MethodHandles.lookup();
        MethodType type = MethodType.methodType(String.class, int.class, long.class);
        Object result = CallSiteLinkage.createSite(bootstrapHandle(), caller, "", type);
        linkage = CallSiteLinkage.keep(8, result, null);
      } catch (LinkageError err) {
        linkage = CallSiteLinkage.keep(8, null, err);
      }
    }
    try {
      Object site = linkage.get();
      return (String) ((CallSite) site).getTarget().invokeExact(index, pk);
    } catch (Throwable t) {
      throw CallSiteLinkage.passThrough(t);
    }
  }

  /**
   * Cell 9; index 6.
   */
  private static String formatterPluginName(int index, long pk) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
    if (linkage == null) {
      try {
        MethodHandles.Lookup caller = MethodHandles.lookup();
        MethodType type = MethodType.methodType(String.class, int.class, long.class);
        Object result = CallSiteLinkage.createSite(bootstrapHandle(), caller, "", type);
        linkage = CallSiteLinkage.keep(9, result, null);
      } catch (LinkageError err) {
        linkage = CallSiteLinkage.keep(9, null, err);
      }
    }
    try {
      Object site = linkage.get();
      return (String) ((CallSite) site).getTarget().invokeExact(index, pk);
    } catch (Throwable t) {
      throw CallSiteLinkage.passThrough(t);
    }
  }

  /**
   * Cell 10; index 7.
   */
  private static String clanPluginName(int index, long pk) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
    if (linkage == null) {
      try {
        MethodHandles.Lookup caller = MethodHandles.lookup();
        MethodType type = MethodType.methodType(String.class, int.class, long.class);
        Object result = CallSiteLinkage.createSite(bootstrapHandle(), caller, "", type);
        linkage = CallSiteLinkage.keep(10, result, null);
      } catch (LinkageError err) {
        linkage = CallSiteLinkage.keep(10, null, err);
      }
    }
    try {
      Object site = linkage.get();
      return (String) ((CallSite) site).getTarget().invokeExact(index, pk);
    } catch (Throwable t) {
      throw CallSiteLinkage.passThrough(t);
    }
  }

  /**
   * Cell 11; index 8.
   */
  private static String chatHookPluginName(int index, long pk) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
    if (linkage == null) {
      try {
        MethodHandles.Lookup caller = MethodHandles.lookup();
        MethodType type = MethodType.methodType(String.class, int.class, long.class);
        Object result = CallSiteLinkage.createSite(bootstrapHandle(), caller, "", type);
        linkage = CallSiteLinkage.keep(11, result, null);
      } catch (LinkageError err) {
        linkage = CallSiteLinkage.keep(11, null, err);
      }
    }
    try {
      Object site = linkage.get();
      return (String) ((CallSite) site).getTarget().invokeExact(index, pk);
    } catch (Throwable t) {
      throw CallSiteLinkage.passThrough(t);
    }
  }

  /**
   * Cell 12; index 9.
   */
  private static String placeholderHookPluginName(int index, long pk) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
    if (linkage == null) {
      try {
        MethodHandles.Lookup caller = MethodHandles.lookup();
        MethodType type = MethodType.methodType(String.class, int.class, long.class);
        Object result = CallSiteLinkage.createSite(bootstrapHandle(), caller, "", type);
        linkage = CallSiteLinkage.keep(12, result, null);
      } catch (LinkageError err) {
        linkage = CallSiteLinkage.keep(12, null, err);
      }
    }
    try {
      Object site = linkage.get();
      return (String) ((CallSite) site).getTarget().invokeExact(index, pk);
    } catch (Throwable t) {
      throw CallSiteLinkage.passThrough(t);
    }
  }

  /**
   * Cell 13; index 10.
   */
  private static String expansionPluginName(int index, long pk) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
    if (linkage == null) {
      try {
        MethodHandles.Lookup caller = MethodHandles.lookup();
        MethodType type = MethodType.methodType(String.class, int.class, long.class);
        Object result = CallSiteLinkage.createSite(bootstrapHandle(), caller, "", type);
        linkage = CallSiteLinkage.keep(13, result, null);
      } catch (LinkageError err) {
        linkage = CallSiteLinkage.keep(13, null, err);
      }
    }
    try {
      Object site = linkage.get();
      return (String) ((CallSite) site).getTarget().invokeExact(index, pk);
    } catch (Throwable t) {
      throw CallSiteLinkage.passThrough(t);
    }
  }

  /**
   * Cell 14, the last of the 15 cells; index 11 gives the message logged when expansion
   * registration fails.
   */
  private static String expansionFailureMessage(int index, long pk) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
    if (linkage == null) {
      try {
        MethodHandles.Lookup caller = MethodHandles.lookup();
        MethodType type = MethodType.methodType(String.class, int.class, long.class);
        Object result = CallSiteLinkage.createSite(bootstrapHandle(), caller, "", type);
        linkage = CallSiteLinkage.keep(14, result, null);
      } catch (LinkageError err) {
        linkage = CallSiteLinkage.keep(14, null, err);
      }
    }
    try {
      Object site = linkage.get();
      return (String) ((CallSite) site).getTarget().invokeExact(index, pk);
    } catch (Throwable t) {
      throw CallSiteLinkage.passThrough(t);
    }
  }

  /**
   * The unchecked cast to T is erased, so any Throwable, checked ones included, is thrown without
   * a throws clause; the RuntimeException return type lets callers write throw sneakyThrow(...).
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  // Lazily linked, cached call sites and bootstrap handle, one cell each.
  private static final class CallSiteLinkage {
    /**
     * Fifteen slots: 0 and 2–14 hold call sites for the name methods, and 1 holds the bootstrap
     * handle.
     */
    static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(15);
    /**
     * A CallSite or MethodHandle, or null when linking failed.
     */
    final Object value;
    /**
     * When set, get rethrows it, so a cell that failed to link stays failed.
     */
    final LinkageError error;

    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * Returns whatever the cell holds after the attempt, not necessarily the object passed in.
     */
    static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
      return cells.get(cell);
    }

    /**
     * Throws the stored error instead of returning a null value.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * The arguments are lookup, name and type, in that order, so arguments[2] is the requested
     * MethodType.
     */
    static Object createSite(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        // Rejects a site whose target type differs from the requested one, before any invokeExact
        // can fail on it.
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

    /**
     * Checks that the bootstrap takes at least two parameters with a Lookup first, then invokes it
     * and converts the result to the class in arguments[2] through an identity handle.
     */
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

    /**
     * A cause that is already a LinkageError is returned directly; otherwise the exception type
     * picks the error subclass, and later checks override the IncompatibleClassChangeError
     * default.
     */
    static LinkageError toError(ReflectiveOperationException thrown) {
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
      // Chains the original cause when there is one, and otherwise the reflective exception
      // itself.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    /**
     * Works like sneakyThrow: it rethrows the stored Throwable unchanged, so call-site failures
     * keep their original type.
     */
    static <T extends Throwable> RuntimeException passThrough(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
