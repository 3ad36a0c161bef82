/*
 * Registers a chat plugin's optional integrations on a Bukkit server. The constructor asks the
 * PluginManager whether each companion plugin is loaded, and for each one present it creates a
 * listener or provider and registers it with the ChannelManager. Some of these objects are kept in
 * fields and exposed through getters. Plugin and class names are not written as literals: each
 * comes from a decryptSiteN method, which links a call site once through the nested Linkage cache
 * and then invokes it with an index and a key. Method a turns an index and a seed into text by
 * DES-decrypting a Base64 entry of encryptedStrings and caching the result.
 */
package com.prisarel.chat;

import com.prisarel.chat.translator.hook.placeholder.PlaceholderAPIExpansion;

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

import org.bukkit.plugin.PluginManager;

public class PluginHooks {

  private static long site4Key;
  private static long site12Key;
  private static long site5Key;
  /**
   * Plaintext results of a, one slot per index; a null slot means that index has not been
   * decrypted yet.
   */
  private static String[] decryptedCache;
  /**
   * Set only when the first checked plugin is loaded; otherwise getUpdateTask returns null.
   */
  private CostProvider updateTask;
  private static int site4Index;
  private static long site8Mask;
  private static long site11Key;
  private static int site11Index;
  private static long site11Mask;
  private static long site2Key;
  private static long site1Mask;
  private static long keySeed;
  private static int site8Index;
  private static long site9Mask;
  /**
   * Stays null unless both the plugin check and the Class.forName lookup in the constructor
   * succeed.
   */
  private LoginStatusChecker loginStatusChecker;
  private static int site9Index;
  private static int site6Index;
  private static int asyncFlag;
  private static int site13IndexMask;
  /**
   * Null unless its plugin is present when the constructor runs.
   */
  private MessageFilter3 messageFilter;
  private static long site13Key;
  /**
   * Null unless its plugin is present; getChatHook can therefore return null.
   */
  private DiscordChatListener chatHook;
  private static long site1Key;
  private static long site5Mask;
  private static int site2IndexMask;
  private static int site3Index;
  private static long site0Key;
  private static int cacheSize;
  private static int site10Index;
  private static long updateDelay;
  private static int site4IndexMask;
  private static int site13Index;
  private static int listenerIndex;
  private static long site7Key;
  private static int site1Index;
  private static int site7Index;
  private static int site12Index;
  private static int site2Index;
  private static int site7IndexMask;
  private static int site5Index;
  private static long site0Mask;
  /**
   * Base64 ciphertexts that a decodes by index; filled once by initEncryptedStrings from the
   * static initializer.
   */
  private static String[] encryptedStrings;
  private static long site6Key;
  private static int site12IndexMask;
  private static long site10Key;
  private static int stringCount;
  private static long site3Key;
  private static int site10IndexMask;
  /**
   * Any shift or rotation of zero yields zero, so this index is 0.
   */
  private static int nameOffset = 0 >>> 46 | 0 << ~46 + 1;
  private static int MaxMessageLength;
  private static long site8Key;
  private static long site9Key;

  static {
    // Each site's index, key and mask are computed here with bit reversals and rotations and are
    // later passed, paired, to the matching decryptSiteN call in the constructor.
    site0Key = Long.reverse(-9180068048979687634L);
    site0Mask = Long.reverse(-1441151880758558720L);
    asyncFlag = Integer.reverse(0);
    updateDelay = Long.reverse(-4611686018427387904L);
    site1Index = Integer.reverse(Integer.MIN_VALUE);
    site1Key = Long.reverse(-9180068048979687634L);
    site1Mask = Long.reverse(-1441151880758558720L);
    listenerIndex = Integer.reverse(0);
    site2Index = 32 >>> 100 | 32 << ~100 + 1;
    site2IndexMask = Integer.reverse(-1);
    site2Key = Long.reverse(7825524143971305262L);
    site3Index = Integer.reverse(-1073741824);
    site3Key = Long.reverse(7825524143971305262L);
    site4Index = Integer.reverse(536870912);
    site4IndexMask = Integer.reverse(-1);
    site4Key = Long.reverse(7825524143971305262L);
    site5Index = Integer.reverse(-1610612736);
    site5Key = Long.reverse(-9180068048979687634L);
    site5Mask = Long.reverse(-1441151880758558720L);
    MaxMessageLength = Integer.reverse(0);
    site6Index = (768 >>> 167 | 768 << ~167 + 1) & ~0;
    site6Key = Long.reverse(7825524143971305262L);
    site7Index = Integer.reverse(-536870912);
    site7IndexMask = Integer.reverse(-1);
    site7Key = Long.reverse(7825524143971305262L);
    site8Index = Integer.reverse(268435456);
    site8Key = Long.reverse(-9180068048979687634L);
    site8Mask = Long.reverse(-1441151880758558720L);
    site9Index = 144 >>> 68 | 144 << -68;
    site9Key = Long.reverse(-9180068048979687634L);
    site9Mask = Long.reverse(-1441151880758558720L);
    site10Index = 81920 >>> 77 | 81920 << ~77 + 1;
    site10IndexMask = (-1 >>> 253 | -1 << ~253 + 1) & ~0;
    site10Key = Long.reverse(7825524143971305262L);
    site11Index = 92274688 >>> 23 | 92274688 << -23;
    site11Key = Long.reverse(-9180068048979687634L);
    site11Mask = Long.reverse(-1441151880758558720L);
    site12Index = (24576 >>> 11 | 24576 << ~11 + 1) & ~0;
    site12IndexMask = Integer.reverse(-1);
    site12Key = Long.reverse(7825524143971305262L);
    site13Index = Integer.reverse(-1342177280);
    site13IndexMask = Integer.reverse(-1);
    site13Key = Long.reverse(7825524143971305262L);
    // Both array sizes must be set before the arrays are allocated, and the arrays must exist
    // before initEncryptedStrings writes into encryptedStrings; moving the call above the
    // allocations would throw a NullPointerException.
    cacheSize = (14 >>> 160 | 14 << -160) & ~0;
    stringCount = (1835008 >>> 17 | 1835008 << -17) & ~0;
    decryptedCache = new String[cacheSize];
    encryptedStrings = new String[stringCount];
    initEncryptedStrings();
  }

  /**
   * Returns null when the matching plugin was absent at construction.
   */
  public MessageFilter3 getMessageFilter() {
    return messageFilter;
  }

  public DiscordChatListener getChatHook() {
    return chatHook;
  }

  // Decrypts the string at the given index once and caches it.
  private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
      InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // The seed is mixed with two constants, so callers must pass the same seed that was used to
    // encrypt the entry, or DES padding checks will fail.
    long key = seed ^ 0x37L ^ 0x89cd99e3530f1867L;
    // Decryption happens only on the first request for an index; later calls return the cached
    // string without touching the cipher.
    if (decryptedCache[index] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        // Cipher and key factory are looked up by names built from byte arrays; any lookup failure
        // becomes a RuntimeException, so a missing algorithm surfaces on the first uncached call.
        cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(KeyedStringCipher.decodeGamma("", (byte) 95, 67));
      }
      // The 64-bit key is split big-endian into eight bytes; for a key of 0x0102030405060708 the
      // loop shifts byte i to the top and keeps it, giving bytes 01 through 08.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (int) (key >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
      }
      // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, so the same ciphertext always
      // decrypts to the same text.
      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      decryptedCache[index] =
          new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
    }
    return decryptedCache[index];
  }

  /**
   * The constructor assumes the nChat instance is a BukkitChatBootstrap; any other implementation
   * fails the cast on the first line.
   */
  public PluginHooks(nChat nChat) {
    PluginManager pluginManager = ((BukkitChatBootstrap) nChat).getScheduler().getPluginManager();
    ChannelManager playerListener = nChat.getPlayerListener();
    // A null result from getPlugin means the plugin is not loaded, and that integration is skipped
    // entirely.
    if (pluginManager.getPlugin(decryptSite0(nameOffset, site0Key ^ site0Mask)) != null) {
      updateTask = new CostProvider(playerListener);
      playerListener.registerListener(updateTask);
      // The provider is registered first and logs its hooked providers only after a delay of
      // updateDelay seconds, so other plugins have time to register with it; asyncFlag is
      // converted to the boolean the scheduler expects.
      nChat.getRuntime()
          .schedule(
              asyncFlag != 0, () -> updateTask.logHookedProviders(), updateDelay, TimeUnit.SECONDS);
    }

    if (pluginManager.getPlugin(decryptSite1(site1Index, site1Key ^ site1Mask)) != null) {
      chatHook = new DiscordChatListener(nChat);
      // An empty or sized array of MessageHandler2 is passed along, with listenerIndex as its
      // length.
      nChat.registerHandlers(chatHook, new MessageHandler2[listenerIndex]);
    }

    if (pluginManager.getPlugin(decryptSite2(site2Index & site2IndexMask, site2Key)) != null) {
      messageFilter = new MessageFilter3();
    }

    // Both the plugin and a specific class must exist; if the class is missing, the
    // ClassNotFoundException is swallowed and loginStatusChecker stays null.
    if (pluginManager.getPlugin(decryptSite3(site3Index, site3Key)) != null) {
      try {
        Class.forName(decryptSite4(site4Index & site4IndexMask, site4Key));
        loginStatusChecker = new LoginStatusChecker();
      } catch (ClassNotFoundException ignored) {
      }
    }

    // This integration depends on a class being loadable rather than on a plugin lookup;
    // registerHook then still checks that its plugin is loaded.
    if (ClassLoaderHelper.classExists(decryptSite5(site5Index, site5Key ^ site5Mask), new String[MaxMessageLength])) {
      registerHook(
          pluginManager,
          playerListener,
          FactionChatFormat.class,
          decryptSite6(site6Index, site6Key));
    }

    // These calls run unconditionally, but registerHook itself skips any class whose plugin is not
    // loaded.
    registerHook(pluginManager, playerListener, ClanTagFormatter.class, decryptSite7(site7Index & site7IndexMask, site7Key));
    registerHook(
        pluginManager,
        playerListener,
        com.prisarel.chat.translator.hook.placeholder.PlaceholderTranslator.class,
        decryptSite8(site8Index, site8Key ^ site8Mask));
    registerHook(
        pluginManager,
        playerListener,
        com.prisarel.chat.translator.hook.placeholder.PlaceholderChatHook.class,
        decryptSite9(site9Index, site9Key ^ site9Mask));
    // Registered on every construction, with no plugin check.
    playerListener.registerListener(new LegendChatListener());
    if (pluginManager.getPlugin(decryptSite10(site10Index & site10IndexMask, site10Key)) != null) {
      try {
        // Registration errors are logged rather than rethrown, so a failing expansion does not
        // abort the rest of the setup.
        new PlaceholderAPIExpansion(nChat).register();
      } catch (Exception e) {
        DebugLog.log(decryptSite11(site11Index, site11Key ^ site11Mask), e);
      }
    }
  }

  public LoginStatusChecker getLoginStatusChecker() {
    return loginStatusChecker;
  }

  /**
   * Builds a MutableCallSite whose target is a static method of this class, found by a fixed name
   * and a descriptor string and adapted to the requested type with asType. Lookup or adaptation
   * failures become a RuntimeException whose message includes the requested name and type.
   */
  private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      return new MutableCallSite(
          lookup.findStatic(
              PluginHooks.class,
              new String(new byte[] {97}, StandardCharsets.UTF_8),
              MethodType.fromMethodDescriptorString(HandleTypeDecoder.decodeGamma("", (byte) 43, 67),
                  PluginHooks.class.getClassLoader())).asType(type));
    } catch (Exception e) {
      throw new RuntimeException(
          MessageStringCipher.decodeBeta("", (byte) 43, 66)
              + name
              + SeparatorDecoder.decodeGamma("", (byte) 43, 67)
              + type.toString(),
          e);
    }
  }

  public CostProvider getUpdateTask() {
    return updateTask;
  }

  /**
   * Instantiates clazz reflectively only when requiredPlugin is loaded. The class needs an
   * accessible no-argument constructor and must implement Named.
   */
  private void registerHook(
      PluginManager pluginManager,
      ChannelManager playerListener,
      Class<?> clazz,
      String requiredPlugin) {
    if (pluginManager.getPlugin(requiredPlugin) != null) {
      try {
        // Class.newInstance rethrows whatever the constructor itself throws, and such exceptions
        // are not in the catch list below, so they propagate out of the PluginHooks constructor.
        playerListener.registerListener((Named) clazz.newInstance());
      } catch (InstantiationException | IllegalAccessException | ClassCastException e) {
        // The log message is the required plugin name placed between two decrypted fragments.
        DebugLog.log(
            decryptSite12(site12Index & site12IndexMask, site12Key) + requiredPlugin
                + decryptSite13(site13Index & site13IndexMask, site13Key), e);
      }
    }
  }

  /**
   * Fills encryptedStrings with ciphertexts produced by decoder helpers. Any Throwable, checked or
   * not, is rethrown unchanged through rethrow, so class initialization fails if a decoder fails.
   */
  private static void initEncryptedStrings() {
    try {
      keySeed = 8421983619578042625L;
      // Key bytes are derived exactly as in a, big-endian from the 64-bit value.
      long key = keySeed ^ 0x89cd99e3530f1867L;
      Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory =
          SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (int) (key >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
      }
      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      int passes = 1;
      for (int pass = 0; pass < passes; pass++) {
        switch (pass) {
          case 0:
            // Case 0 fills indexes 0 through 13, so stringCount must be at least 14 or an
            // ArrayIndexOutOfBoundsException aborts class initialization.
            encryptedStrings[0] = ErrorMessageDecoderTwo.decodeGamma("", (byte) 58, 67);
            encryptedStrings[1] = LookupStringCipher.decodeZeta("", (byte) 58, 70);
            encryptedStrings[2] = SuffixDecoder.decodeEpsilon("", (byte) 58, 69);
            encryptedStrings[3] = ByteStringDecoder.decodeAlpha("", (byte) 58, 65);
            encryptedStrings[4] = MixedStringDecoder.decodeGamma("", (byte) 58, 67);
            encryptedStrings[5] = StringDecoderSeven.decodeAlpha("", (byte) 58, 65);
            encryptedStrings[6] = ErrorMessageDecoderOne.decodeAlpha("", (byte) 58, 65);
            encryptedStrings[7] = ErrorMessageDecoderTwo.decodeZeta("", (byte) 58, 70);
            encryptedStrings[8] = PaddedStringDecoder.decodeZeta("", (byte) 58, 70);
            encryptedStrings[9] = HexStringDecoder.decodeGamma("", (byte) 58, 67);
            encryptedStrings[10] = GroupStringDecoder.decodeGamma("", (byte) 58, 67);
            encryptedStrings[11] = KeyedStringCipher.decodeAlpha("", (byte) 58, 65);
            encryptedStrings[12] = FieldStringDecoder.decodeGamma("", (byte) 58, 67);
            encryptedStrings[13] = FallbackStringCipher.decodeEpsilon("", (byte) 58, 69);
            break;
          case 1:
            encryptedStrings[0] = NameStringDecoder.decodeZeta("", (byte) 58, 70);
            encryptedStrings[1] = GroupStringDecoder.decodeEpsilon("", (byte) 58, 69);
            encryptedStrings[2] = MessageStringCipher.decodeGamma("", (byte) 58, 67);
            encryptedStrings[3] = StringDecoderSeven.decodeDelta("", (byte) 58, 68);
            encryptedStrings[4] = ChannelStringDecoder.decodeAlpha("", (byte) 58, 65);
            encryptedStrings[5] = CompactStringCipher.decodeEpsilon("", (byte) 58, 69);
            encryptedStrings[6] = MessageStringCipher.decodeEpsilon("", (byte) 58, 69);
            encryptedStrings[7] = CompactStringCipher.decodeAlpha("", (byte) 58, 65);
            encryptedStrings[8] = SuffixDecoder.decodeZeta("", (byte) 58, 70);
            encryptedStrings[9] = LookupStringCipher.decodeDelta("", (byte) 58, 68);
            encryptedStrings[10] = ChannelStringDecoder.decodeBeta("", (byte) 58, 66);
            encryptedStrings[11] = DescriptorDecoder.decodeEpsilon("", (byte) 58, 69);
            encryptedStrings[12] = ChannelStringDecoder.decodeEpsilon("", (byte) 58, 69);
            encryptedStrings[13] = StringDecoderFive.decodeBeta("", (byte) 58, 66);
            break;
          case 2:
            encryptedStrings[0] = StringDecoderSeven.decodeDelta("", (byte) 58, 68);
            break;
          case 4:
            encryptedStrings[0] = ReserveStringDecoder.decodeZeta("", (byte) 58, 70);
            break;
          default:
            break;
        }
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  /**
   * Rethrows a checked Throwable without declaring it: the unchecked cast to X erases at runtime.
   * The RuntimeException return type lets callers write throw rethrow(t) so the compiler sees the
   * path end.
   */
  private static <X extends Throwable> RuntimeException rethrow(Throwable thrown) throws X {
    throw (X) thrown;
  }

  /**
   * Uses cell 0. The first call links a call site through bootstrapHandle with this class's lookup
   * and a (int, long) to String type; later calls reuse the stored site. A LinkageError from
   * linking is stored as well, so each later call rethrows that same error instead of retrying.
   */
  private static String decryptSite0(int index, long key) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs the arguments to match the site's type exactly, an int and a long
      // returning String; Linkage.site has already checked that the target has stringType.
      // Anything the target throws passes through unchanged via Linkage.pass.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Finds, once, a static method of this class with the bootstrap signature and stores it in cell
   * 1. A reflective failure is converted to the matching LinkageError by Linkage.failure, then
   * stored, so every decryptSiteN call after a failure sees the same error.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1,
            MethodHandles.lookup().findStatic(PluginHooks.class, "", bootstrapType()),
            null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * Signature of a standard invokedynamic bootstrap: a Lookup, a name and a MethodType, returning
   * an Object that Linkage.site requires to be a CallSite.
   */
  private static MethodType bootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * Type of every decrypting call site: an int index and a long key in, a String out.
   */
  private static MethodType stringType() {
    Class<?>[] parameters = {int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }

  /**
   * Same linking pattern as decryptSite0, using cell 2.
   */
  private static String decryptSite1(int index, long key) {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Same linking pattern, cell 3.
   */
  private static String decryptSite2(int index, long key) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Same linking pattern, cell 4.
   */
  private static String decryptSite3(int index, long key) {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Same linking pattern, cell 5.
   */
  private static String decryptSite4(int index, long key) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Same linking pattern, cell 6.
   */
  private static String decryptSite5(int index, long key) {
    Linkage linked = Linkage.cells.get(6);
    if (linked == null) {
      try {
        linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(6, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Same linking pattern, cell 7.
   */
  private static String decryptSite6(int index, long key) {
    Linkage linked = Linkage.cells.get(7);
    if (linked == null) {
      try {
        linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(7, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Same linking pattern, cell 8.
   */
  private static String decryptSite7(int index, long key) {
    Linkage linked = Linkage.cells.get(8);
    if (linked == null) {
      try {
        linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(8, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Same linking pattern, cell 9.
   */
  private static String decryptSite8(int index, long key) {
    Linkage linked = Linkage.cells.get(9);
    if (linked == null) {
      try {
        linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(9, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Same linking pattern, cell 10.
   */
  private static String decryptSite9(int index, long key) {
    Linkage linked = Linkage.cells.get(10);
    if (linked == null) {
      try {
        linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(10, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Same linking pattern, cell 11.
   */
  private static String decryptSite10(int index, long key) {
    Linkage linked = Linkage.cells.get(11);
    if (linked == null) {
      try {
        linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(11, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Same linking pattern, cell 12.
   */
  private static String decryptSite11(int index, long key) {
    Linkage linked = Linkage.cells.get(12);
    if (linked == null) {
      try {
        linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(12, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Same linking pattern, cell 13.
   */
  private static String decryptSite12(int index, long key) {
    Linkage linked = Linkage.cells.get(13);
    if (linked == null) {
      try {
        linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(13, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Same linking pattern, cell 14, the last slot of Linkage.cells.
   */
  private static String decryptSite13(int index, long key) {
    Linkage linked = Linkage.cells.get(14);
    if (linked == null) {
      try {
        linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(14, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  // Lazily linked call sites and method handles, one cell per site; a failed link is kept and rethrown.
  private static final class Linkage {
    /**
     * Fifteen slots: cell 0 and cells 2 to 14 hold the call sites of decryptSite0 to
     * decryptSite13, and cell 1 holds the bootstrap handle.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(15);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet stores only into an empty cell, so when two threads link at once the first
     * stored Linkage wins. Both callers then read back and use that same object, even if their own
     * attempt produced a different value.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    /**
     * A stored failure is rethrown on each access, so a cell never goes from failed to linked.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Calls the bootstrap with the given lookup, name and type. The result must be a CallSite
     * whose target type equals arguments[2]; otherwise a ClassCastException or
     * WrongMethodTypeException is raised and wrapped in BootstrapMethodError. Errors pass through
     * unwrapped, and any other Throwable is wrapped.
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
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Rejects a bootstrap with fewer than two parameters or without a Lookup first, then passes
     * the bootstrap's result through an identity handle for the class in arguments[2]. The invoke
     * applies the usual conversions toward that class and fails if they do not apply.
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
     * Maps a reflective exception to its linkage counterpart. A cause that is already a
     * LinkageError is returned as is; NoSuchMethodException, for example, becomes
     * NoSuchMethodError, and unmatched types fall back to IncompatibleClassChangeError.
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
      // The original exception, or its cause when there is one, is attached so the underlying
      // reason stays in the stack trace.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    /**
     * Same unchecked rethrow as the outer rethrow, used so that invokeExact's Throwable reaches
     * callers without being wrapped.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
