/*
 * Starts and stops the chat plug-in on a Bukkit-style server and hands out its parts to the rest
 * of the program. onStart opens the API, writes a banner, builds the cooldown cache, channels,
 * hooks, tags and database, then registers commands, listeners and proxy channels. onPause closes
 * the database and uninjects; onUnload injects. Most log texts and names come from decodeSiteN
 * calls: each links a call site once, lazily, through the bootstrap method and CallSiteCache, and
 * that call site leads to a, which decrypts one Base64 entry of encodedStrings and caches the
 * text. siteXInit fills every static value and both string tables in the static initializer,
 * before any constructor or decoder runs.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.nChatAPIHolder;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.prisarel.chat.loader.platform.BukkitLoader;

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
import java.sql.SQLException;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The single instance is created with a loader; all components are built in onStart, so every
 * getter returns null until onStart has reached the matching assignment.
 */
public class nChat extends BukkitChatBootstrap {

  /**
   * Created near the end of onStart, after commands, listeners and proxy channels are in place.
   */
  private ChatDispatcher chatListener;
  /**
   * Created after the first setEnabled call, so that call runs before this field is set.
   */
  private ChannelManager playerListener;
  /**
   * Must be assigned before setEnabled is first called, because setEnabled calls reloadChannels on
   * it when ChannelRegistry.apply returns true.
   */
  private ChannelSaver channelRegistry;
  /**
   * Stays null if onStart fails before or while opening the database; onPause checks for that
   * case.
   */
  private DatabaseStorage database;
  private PluginHooks messageManager;
  /** The global tags other plug-ins set through the API; each is registered with ChannelManager by its key. */
  private GlobalTagRegistry globalTags;
  /**
   * Wraps a Caffeine cache whose entries expire a fixed time after they are written.
   */
  private CooldownChecker cacheHolder;
  /**
   * Only set when ChannelRegistry.isProxyEnabled() is true at startup, so getMessageListener
   * returns null otherwise.
   */
  private ChatMessageListener channelManager;
  /**
   * Base64 cipher texts filled by initEncryptedStrings, indexed by the same id that a receives.
   */
  private static String[] encodedStrings;
  /**
   * Plain texts decrypted by a, kept in the slot of the same index so each entry is decrypted at
   * most once while it stays set.
   */
  private static String[] decodedStrings;
  /**
   * Each siteN Seed, Mask or Key field below is set only in siteXInit and passed to one
   * decodeSiteN call; where a pair exists, the two halves are combined with ^ or & at the call
   * site.
   */
  private static int site0Seed;
  private static long site0KeyA;
  private static long site0KeyB;
  private static int site1Seed;
  private static long site1KeyA;
  private static long site1KeyB;
  private static int site2Seed;
  private static long site2Key;
  private static int site3MaskA;
  private static int site3MaskB;
  private static long site3Key;
  private static int site4Seed;
  private static long site4KeyA;
  private static long site4KeyB;
  private static int site5Seed;
  private static long site5Key;
  private static int site6Seed;
  private static long site6KeyA;
  private static long site6KeyB;
  private static int site7Seed;
  private static long site7KeyA;
  private static long site7KeyB;
  private static int site8Seed;
  private static long site8KeyA;
  private static long site8KeyB;
  private static int site9Seed;
  private static long site9KeyA;
  private static long site9KeyB;
  private static int site10Seed;
  private static long site10KeyA;
  private static long site10KeyB;
  /**
   * Passed to expireAfterWrite in milliseconds when the cooldown cache is built.
   */
  private static long cacheExpireMillis;
  /**
   * Any value other than zero makes onStart call setEnabled with true.
   */
  private static int startupFlag;
  private static int site11Seed;
  private static long site11Key;
  /**
   * Size of the helper array for the first registerCommands call; initTaskZero and initTaskOne are
   * the two slots written into it.
   */
  private static int initTaskCount;
  private static int initTaskZero;
  private static int initTaskOne;
  /**
   * Array size and slot for the private message command group.
   */
  private static int secondTaskCount;
  private static int secondTaskZero;
  /**
   * Array size and slot for the ignore command group.
   */
  private static int thirdTaskCount;
  private static int thirdTaskZero;
  /**
   * Size of the empty MessageHandler2 array passed when BukkitPlayerListener is registered.
   */
  private static int lateTaskSlot;
  /**
   * Any value other than zero is passed as true to the scheduler for the delayed ChatListener
   * registration.
   */
  private static int lateInitFlag;
  private static int site12MaskA;
  private static int site12MaskB;
  private static long site12Key;
  private static int site13Seed;
  private static long site13Key;
  private static int site14Seed;
  private static long site14Key;
  private static int site15MaskA;
  private static int site15MaskB;
  private static long site15Key;
  private static int site16Seed;
  private static long site16Key;
  /**
   * isReloadEnabled passes this to setEnabled as a boolean: true when it is not zero.
   */
  private static int reloadOnStartFlag;
  private static int site17Seed;
  private static long site17KeyA;
  private static long site17KeyB;
  private static int site18Seed;
  private static long site18KeyA;
  private static long site18KeyB;
  private static int site19Seed;
  private static long site19KeyA;
  private static long site19KeyB;
  private static int site20Seed;
  private static long site20KeyA;
  private static long site20KeyB;
  private static int site21Seed;
  private static long site21Key;
  private static int site22Seed;
  private static long site22KeyA;
  private static long site22KeyB;
  private static int site23Seed;
  private static long site23KeyA;
  private static long site23KeyB;
  private static int site24Seed;
  private static long site24KeyA;
  private static long site24KeyB;
  /**
   * Size of the argument array given to the reload message format; every element of the new array
   * is null.
   */
  private static int emptyArgCount;
  /**
   * Id passed to sendById by getFilters.
   */
  private static int reloadFlag;
  /**
   * setEnabled returns true from the success branch only when this is not zero; reloadFailFlag
   * plays the same part for the other branch.
   */
  private static int reloadSuccessFlag;
  private static int reloadFailFlag;
  /**
   * Size of the MessageHandler2 array passed when ChatListener is registered.
   */
  private static int lateTaskIndex;
  private static int encodedStringCount;
  private static int decodedStringCount;
  /**
   * Read once by initEncryptedStrings and mixed with a fixed constant to form the DES key.
   */
  private static long decryptKeyCache;

  @Override
  protected void onStart() {
    // The API holder is set up first, so code reached from the later steps can already reach this
    // plug-in through it.
    nChatAPIHolder.init(new ApiProvider(this));
    // The mode chooses which of two texts closes the version line: DEFAULT takes decodeSite9, any
    // other mode takes decodeSite8 followed by the mode itself.
    ConfigMode mode = this.getChatRefresher().getName2().getMode();
    // Decoded once and put in front of each banner line below.
    String s = decodeSite0(site0Seed, site0KeyA ^ site0KeyB);
    DebugLog.info(s + decodeSite1(site1Seed, site1KeyA ^ site1KeyB));
    DebugLog.info(s + decodeSite2(site2Seed, site2Key));
    DebugLog.info(s + decodeSite3(site3MaskA & site3MaskB, site3Key));
    DebugLog.info(s + decodeSite4(site4Seed, site4KeyA ^ site4KeyB));
    DebugLog.info(s + decodeSite5(site5Seed, site5Key));
    DebugLog.info(s + decodeSite6(site6Seed, site6KeyA ^ site6KeyB));
    DebugLog.info(s
        + decodeSite7(site7Seed, site7KeyA ^ site7KeyB)
        + getVersion()
        + (mode != ConfigMode.DEFAULT
            ? decodeSite8(site8Seed, site8KeyA ^ site8KeyB) + mode
            : decodeSite9(site9Seed, site9KeyA ^ site9KeyB)));
    DebugLog.info(decodeSite10(site10Seed, site10KeyA ^ site10KeyB));
    // Caffeine removes each cooldown entry cacheExpireMillis milliseconds after it was written, so
    // a cooldown ends without an explicit removal.
    this.cacheHolder = new CooldownChecker(Caffeine.newBuilder()
        .expireAfterWrite(cacheExpireMillis, TimeUnit.MILLISECONDS).build());
    this.channelRegistry = new ChannelSaver(this);
    // This call can reload channels through channelRegistry, which is why channelRegistry is built
    // on the line above and not later.
    this.setEnabled(startupFlag != 0);
    this.playerListener = new ChannelManager(this);
    this.messageManager = new PluginHooks(this);
    this.globalTags = new GlobalTagRegistry(this);
    try {
      // Opening the database may throw SQLException; it is wrapped in a RuntimeException with a
      // decoded message, so startup stops here and the components after this point are never
      // built.
      this.database = new DatabaseStorage(this);
    } catch (SQLException e) {
      throw new RuntimeException(decodeSite11(site11Seed, site11Key), e);
    }
    // The first command group is always registered, with two helpers placed in an array sized by
    // initTaskCount.
    ChatCommandHandler __strs = new ChatCommandHandler();
    ChatBaseHelper[] __arr = new ChatBaseHelper[initTaskCount];
    __arr[initTaskZero] = new ChatFormatHandler();
    __arr[initTaskOne] = new MessageHandler3();
    registerCommands(__strs, __arr);
    // The private message and reply commands are registered only if that feature is enabled in the
    // current configuration.
    if (ChannelRegistry.privateMessages.isEnabled()) {
      PrivateMessageCommand __strs2 = new PrivateMessageCommand();
      ChatBaseHelper[] __arr2 = new ChatBaseHelper[secondTaskCount];
      __arr2[secondTaskZero] = new ReplyCommand();
      registerCommands(__strs2, __arr2);
    }
    // The ignore and channels commands are registered only if the ignore feature is enabled.
    if (ChannelRegistry.ignoreCommand.isEnabled()) {
      IgnoreCommand __strs3 = new IgnoreCommand();
      ChatBaseHelper[] __arr3 = new ChatBaseHelper[thirdTaskCount];
      __arr3[thirdTaskZero] = new ChannelsCommand();
      registerCommands(__strs3, __arr3);
    }
    // The player listener is registered at once, while ChatListener is handed to the runtime
    // scheduler below and registered later.
    registerHandlers(new BukkitPlayerListener(this), new MessageHandler2[lateTaskSlot]);
    ChatListener __strs4 = new ChatListener(this);
    this.getRuntime().schedule((lateInitFlag != 0),
        () -> registerHandlers(__strs4, new MessageHandler2[lateTaskIndex]));
    // With a proxy enabled, one ChatMessageListener receives both incoming channels: the first is
    // the same channel name it is created with, the second comes from decodeSite13.
    if (ChannelRegistry.isProxyEnabled()) {
      PluginChannelRegistrar channelSubChannel = this.getCoreSettings();
      String proxyChannel = decodeSite12(site12MaskA & site12MaskB, site12Key);
      this.channelManager = new ChatMessageListener(this, proxyChannel);
      channelSubChannel.forward(proxyChannel,
          this.channelManager);
      channelSubChannel.forward(decodeSite13(site13Seed, site13Key),
          this.channelManager);
      // the players are told again every 5 seconds, so that a server that starts later learns them
      this.getRuntime().schedule(false, () -> this.channelManager.sendPlayers(null), 5L, 5L, TimeUnit.SECONDS);
    }
    this.chatListener = new ChatDispatcher(this);
    // Starts the periodic cleanup in MoneyCharge, which is given this plug-in.
    MoneyCharge.scheduleCleanup(this);
    // The startup notice joins two decoded texts around the name reported by VersionSupport.
    DebugLog.notice(decodeSite14(site14Seed, site14Key)
        + VersionSupport.getName() + decodeSite15(site15MaskA & site15MaskB, site15Key));
  }

  @Override
  protected void onPause() {
    // The database is null if onStart failed before it was opened, so the close step is skipped in
    // that case.
    if (this.database != null) {
      try {
        this.database.close();
      } catch (SQLException throwables) {
        // A failure while closing is logged and not rethrown, so BridgePlugin.uninject below still
        // runs.
        DebugLog.error(decodeSite16(site16Seed, site16Key), throwables);
      }
    }
    BridgePlugin.uninject(this);
  }

  // Binds each call site to the static string decoder named "a".
  private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      // The descriptor string is turned into a MethodType with this class's loader; asType then
      // adapts the handle found to the exact type the caller asked for, and a mismatch that cannot
      // be adapted ends in the catch block.
      MethodHandle handle = lookup.findStatic(nChat.class, new String(new byte[]{97}, StandardCharsets.UTF_8),
          MethodType.fromMethodDescriptorString(StringDecoderN.reveal("", (byte) 38, 69), nChat.class.getClassLoader()));
      // A MutableCallSite is returned, so its target can be swapped later without linking again;
      // CallSiteCache.site checks that the target type equals the requested type.
      return new MutableCallSite(handle.asType(type));
    } catch (Exception e) {
      // Any lookup or conversion failure is rethrown unchecked, with the call site name and
      // requested type added to the message.
      throw new RuntimeException(StringCipherB.reveal("", (byte) 38, 69) + name
          + StringDecoderSix.reveal("", (byte) 38, 69) + type.toString(), e);
    }
  }

  static {
    // Runs before any instance exists, so the string tables and site values are ready when the
    // constructor calls decodeSite17 to decodeSite23.
    siteXInit();
  }

  /**
   * The plug-in name and the six ConfigStore values are decoded texts; the decodes run while the
   * superclass constructor arguments are being built, which is allowed because they are static.
   */
  public nChat(final BukkitLoader loader) {
    super(loader,
        decodeSite17(site17Seed, site17KeyA ^ site17KeyB),
        new ConfigStore(
            decodeSite18(site18Seed, site18KeyA ^ site18KeyB),
            decodeSite19(site19Seed, site19KeyA ^ site19KeyB),
            decodeSite20(site20Seed, site20KeyA ^ site20KeyB),
            decodeSite21(site21Seed, site21Key),
            decodeSite22(site22Seed, site22KeyA ^ site22KeyB),
            decodeSite23(site23Seed, site23KeyA ^ site23KeyB)));
  }

  /**
   * Returns null when the proxy was not enabled at startup or onStart has not yet reached that
   * step.
   */
  public ChatMessageListener getMessageListener() {
    return this.channelManager;
  }

  /**
   * Fills encodedStrings; it is called by siteXInit after both arrays have been allocated.
   */
  private static void initEncryptedStrings() {
    try {
      final long key = decryptKeyCache;
      // The same fixed constant is used in a, so both places derive their DES key from a value
      // mixed with it.
      final long keyXor = key ^ 0x9C9E7C8DD5342A70L;
      Cipher cipher;
      SecretKeyFactory skf;
      cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

      // The long is split into eight bytes, most significant first: shifting left by i*8 and then
      // right by 56 keeps byte i, so 0x0102030405060708 gives bytes 01 through 08.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (keyXor >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (keyXor << (i * 8) >>> 56);
      }
      SecretKey secretKey = skf.generateSecret(new DESKeySpec(keyBytes));
      // An IV of eight zero bytes is used, which matches the eight-byte block size of DES.
      cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));

      // The loop makes one pass with index 0, so the case 0 assignments write entries 0 to 24 of
      // the table.
      int __total = 1; for (int __i = 0; __i < __total; __i++) {
    switch(__i) {
      case 0:
        // Each entry comes from a static decoder in another class, called with an empty text, a
        // byte and a number.
        encodedStrings[0] = StringDecoderH2.reveal("", (byte) 98, 69);
        encodedStrings[1] = StringDecoderM.decode("", (byte) 98, 65);
        encodedStrings[2] = ByteStringCodecSix.decode("", (byte) 98, 65);
        encodedStrings[3] = StringDecoderH3.unmask("", (byte) 98, 67);
        encodedStrings[4] = StringDecoderB.decrypt("", (byte) 98, 66);
        encodedStrings[5] = ModeStrings.decode("", (byte) 98, 65);
        encodedStrings[6] = StringCipherM.restore("", (byte) 98, 70);
        encodedStrings[7] = StringDecoderA.decode("", (byte) 98, 65);
        encodedStrings[8] = StringDecoder14.unscramble("", (byte) 98, 68);
        encodedStrings[9] = ByteStringCodecSix.unmask("", (byte) 98, 67);
        encodedStrings[10] = StringCipherC.unmask("", (byte) 98, 67);
        encodedStrings[11] = StringDecoder5.restore("", (byte) 98, 70);
        encodedStrings[12] = StringDecoderSix.restore("", (byte) 98, 70);
        encodedStrings[13] = StringDecoderC.reveal("", (byte) 98, 69);
        encodedStrings[14] = ModeStrings.unscramble("", (byte) 98, 68);
        encodedStrings[15] = StringDecoderN.unscramble("", (byte) 98, 68);
        encodedStrings[16] = StringDecoderF.decode("", (byte) 98, 65);
        encodedStrings[17] = StringDecoderSeven.reveal("", (byte) 98, 69);
        encodedStrings[18] = StringCipherF.unmask("", (byte) 98, 67);
        encodedStrings[19] = StringDecoderN.decode("", (byte) 98, 65);
        encodedStrings[20] = StringCipherF.decrypt("", (byte) 98, 66);
        encodedStrings[21] = StringDecoderN.unmask("", (byte) 98, 67);
        encodedStrings[22] = StringCipherL.reveal("", (byte) 98, 69);
        encodedStrings[23] = StringDecoderH2.decode("", (byte) 98, 65);
        encodedStrings[24] = StringDecoderH2.decode("", (byte) 98, 65);
        break;
      case 1:
        encodedStrings[0] = StringDecoderA.decrypt("", (byte) 98, 66);
        encodedStrings[1] = StringDecoderB.reveal("", (byte) 98, 69);
        encodedStrings[2] = StringDecoder12Helper6.unscramble("", (byte) 98, 68);
        encodedStrings[3] = StringDecoderB.decode("", (byte) 98, 65);
        encodedStrings[4] = StringDecoderB.decode("", (byte) 98, 65);
        encodedStrings[5] = StringDecoder5.restore("", (byte) 98, 70);
        encodedStrings[6] = StringDecoderN.decode("", (byte) 98, 65);
        encodedStrings[7] = StringDecryptorE.reveal("", (byte) 98, 69);
        encodedStrings[8] = StringDecoderC.unmask("", (byte) 98, 67);
        encodedStrings[9] = StringCipherC.decode("", (byte) 98, 65);
        encodedStrings[10] = StringDecoder12Helper6.unscramble("", (byte) 98, 68);
        encodedStrings[11] = StringDecoderH3.unmask("", (byte) 98, 67);
        encodedStrings[12] = StringDecoder10Helper6.unmask("", (byte) 98, 67);
        encodedStrings[13] = ByteStringCodecSix.decrypt("", (byte) 98, 66);
        encodedStrings[14] = StringCipherB.unscramble("", (byte) 98, 68);
        encodedStrings[15] = StringCipherC.reveal("", (byte) 98, 69);
        encodedStrings[16] = StringDecoderM.reveal("", (byte) 98, 69);
        encodedStrings[17] = ErrorMessageDecoderOne.restore("", (byte) 98, 70);
        encodedStrings[18] = StringCipherE.restore("", (byte) 98, 70);
        encodedStrings[19] = StringDecoderB.reveal("", (byte) 98, 69);
        encodedStrings[20] = StringDecoderN.unscramble("", (byte) 98, 68);
        encodedStrings[21] = StringDecoderN.reveal("", (byte) 98, 69);
        encodedStrings[22] = StringDecoderFive.unscramble("", (byte) 98, 68);
        encodedStrings[23] = StringDecryptorE.restore("", (byte) 98, 70);
        encodedStrings[24] = StringDecoderSeven.decrypt("", (byte) 98, 66);
        break;
      case 2:
        encodedStrings[0] = StringCipherI.reveal("", (byte) 98, 69);
        break;
      case 4:
        encodedStrings[0] = StringCipherF.unscramble("", (byte) 98, 68);
        break;
      }
    }
    } catch (Throwable throwable) {
      // Every failure, checked or not, is rethrown as is through rethrow; since this runs in the
      // static initializer, the class then fails to initialize.
      throw rethrow(throwable);
    }
  }

  /**
   * Returns the dispatcher built near the end of onStart, or null before that point.
   */
  public ChatDispatcher getChatListener() {
    return this.chatListener;
  }

  public ChannelManager getPlayerListener() {
    return this.playerListener;
  }

  public ChannelSaver getChannelRegistry() {
    return this.channelRegistry;
  }

  public GlobalTagRegistry getGlobalTags() {
    return this.globalTags;
  }

  public PluginHooks getMessageManager() {
    return this.messageManager;
  }

  public DatabaseStorage getDatabase() {
    return this.database;
  }

  /**
   * Runs setEnabled with false while reloadOnStartFlag is zero; when ChannelRegistry.apply
   * succeeds, channels are reloaded as a side effect of this check.
   */
  public boolean isReloadEnabled() {
    return this.setEnabled(reloadOnStartFlag != 0);
  }

  @Override
  protected void getFilters() {
    // sendById is called only when at least one of the two ServerBridge checks holds.
    if (ServerBridge.isLegacyFlagSet() || ServerBridge.isConfigEnabled()) {
      this.sendById(reloadFlag);
    }
  }

  private boolean setEnabled(boolean reloadList) {
    // Applies the loaded messages to ChannelRegistry; only on success are channels reloaded and
    // the reload message logged.
    if (ChannelRegistry.apply(this.getMessages(), reloadList)) {
      this.channelRegistry.reloadChannels();
      // The reload message is formatted with an array of emptyArgCount elements, each of them
      // null.
      this.getChatRefresher().getPluginFile().log(decodeSite24(site24Seed,
              site24KeyA ^ site24KeyB),
          ChannelRegistry.reloadMessage.format(new Object[emptyArgCount]));
      // Returns a flag instead of a literal, so both branches depend on values set by siteXInit.
      return reloadSuccessFlag != 0;
    }
    return reloadFailFlag != 0;
  }

  @Override
  protected void onUnload() {
    // onUnload injects the bridge, while onPause uninjects it.
    BridgePlugin.inject(this);
  }

  // Looked up by name from the bootstrap; decrypts the string at the given index once and caches it.
  private static String a(int id, long keyPart2) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // The key is rebuilt from the caller's value, the number 101 and the same constant used in
    // initEncryptedStrings; callers pass the combined siteN key values.
    final long key = keyPart2 ^ 101L ^ 0x9C9E7C8DD5342A70L;
    // Decryption runs only while the slot is null; after the first success the cached text is
    // returned without any crypto work.
    if (decodedStrings[id] == null) {
      Cipher cipher;
      SecretKeyFactory skf;
      try {
        cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        // A failure to obtain the cipher or key factory becomes an unchecked exception with a
        // decoded message, without the original cause attached.
        throw new RuntimeException(StringCipherM.restore("", (byte) 120, 70));
      }
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (key >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (key << (i * 8) >>> 56);
      }
      SecretKey secretKey = skf.generateSecret(new DESKeySpec(keyBytes));
      cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
      // Base64 is decoded first, then DES decrypts it and the bytes are read as UTF-8; an id
      // outside either array throws ArrayIndexOutOfBoundsException before anything is cached.
      decodedStrings[id] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[id])), StandardCharsets.UTF_8);
    }
    return decodedStrings[id];
  }

  /**
   * Returns null until onStart has built the Caffeine-backed cooldown checker.
   */
  public CooldownChecker getCacheHolder() {
    return this.cacheHolder;
  }

  /**
   * Generic erasure lets any Throwable, including a checked one, leave without being declared; the
   * declared return type only lets callers write throw rethrow(x).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Order matters here: the arrays are sized and allocated and decryptKeyCache is set before
   * initEncryptedStrings reads them; all other fields are fixed before any decodeSiteN call can
   * run.
   */
  private static void siteXInit() {
    site17Seed = Integer.reverse(0);
    site17KeyA = Long.reverse(-2550829936895570008L);
    site17KeyB = Long.reverse(-6485183463413514240L);
    // Integer rotations use only the low five bits of the distance, so rotateRight(x, 36) gives
    // the same result as rotateRight(x, 4).
    site18Seed = Integer.rotateRight(16, 36);
    site18KeyA = Long.reverse(-2550829936895570008L);
    site18KeyB = Long.reverse(-6485183463413514240L);
    site19Seed = Integer.rotateLeft(131072, 80);
    site19KeyA = Long.reverse(-2550829936895570008L);
    site19KeyB = Long.reverse(-6485183463413514240L);
    site20Seed = Integer.reverse(-1073741824);
    site20KeyA = Long.reverse(-2550829936895570008L);
    site20KeyB = Long.reverse(-6485183463413514240L);
    site21Seed = Integer.reverse(536870912);
    site21Key = Long.reverse(8834269921097043880L);
    site22Seed = Integer.rotateRight(163840, 47);
    site22KeyA = Long.reverse(-2550829936895570008L);
    site22KeyB = Long.reverse(-6485183463413514240L);
    site23Seed = Integer.reverse(1610612736);
    site23KeyA = Long.reverse(-2550829936895570008L);
    site23KeyB = Long.reverse(-6485183463413514240L);
    reloadFlag = Integer.rotateRight(512, 72);
    site0Seed = Integer.reverse(-536870912);
    site0KeyA = Long.reverse(-2550829936895570008L);
    site0KeyB = Long.reverse(-6485183463413514240L);
    site1Seed = Integer.reverse(268435456);
    site1KeyA = Long.reverse(-2550829936895570008L);
    site1KeyB = Long.reverse(-6485183463413514240L);
    site2Seed = Integer.reverse(-1879048192);
    site2Key = Long.reverse(8834269921097043880L);
    site3MaskA = Integer.rotateRight(1310720, 209);
    site3MaskB = Integer.reverse(-1);
    site3Key = Long.reverse(8834269921097043880L);
    site4Seed = Integer.reverse(-805306368);
    site4KeyA = Long.reverse(-2550829936895570008L);
    site4KeyB = Long.reverse(-6485183463413514240L);
    site5Seed = Integer.rotateRight(1572864, 81);
    site5Key = Long.reverse(8834269921097043880L);
    site6Seed = Integer.reverse(-1342177280);
    site6KeyA = Long.reverse(-2550829936895570008L);
    site6KeyB = Long.reverse(-6485183463413514240L);
    site7Seed = Integer.reverse(1879048192);
    site7KeyA = Long.reverse(-2550829936895570008L);
    site7KeyB = Long.reverse(-6485183463413514240L);
    site8Seed = Integer.rotateRight(3932160, 18);
    site8KeyA = Long.reverse(-2550829936895570008L);
    site8KeyB = Long.reverse(-6485183463413514240L);
    site9Seed = Integer.rotateRight(128, 35);
    site9KeyA = Long.reverse(-2550829936895570008L);
    site9KeyB = Long.reverse(-6485183463413514240L);
    site10Seed = Integer.reverse(-2013265920);
    site10KeyA = Long.reverse(-2550829936895570008L);
    site10KeyB = Long.reverse(-6485183463413514240L);
    cacheExpireMillis = Long.reverse(6845471433603153920L);
    startupFlag = Integer.rotateRight(Integer.MIN_VALUE, 255);
    site11Seed = Integer.reverse(1207959552);
    site11Key = Long.reverse(8834269921097043880L);
    initTaskCount = Integer.reverse(1073741824);
    initTaskZero = Integer.reverse(0);
    initTaskOne = Integer.reverse(Integer.MIN_VALUE);
    secondTaskCount = Integer.reverse(Integer.MIN_VALUE);
    secondTaskZero = Integer.reverse(0);
    thirdTaskCount = Integer.reverse(Integer.MIN_VALUE);
    thirdTaskZero = Integer.reverse(0);
    lateTaskSlot = Integer.reverse(0);
    lateInitFlag = 0 >>> (0 << Integer.MIN_VALUE);
    site12MaskA = Integer.reverse(-939524096);
    site12MaskB = Integer.reverse(-1);
    site12Key = Long.reverse(8834269921097043880L);
    site13Seed = Integer.rotateRight(20, 64);
    site13Key = Long.reverse(8834269921097043880L);
    site14Seed = Integer.rotateRight(1376256, 112);
    site14Key = Long.reverse(8834269921097043880L);
    site15MaskA = Integer.rotateRight(5632, 40);
    site15MaskB = Integer.rotateRight(-1, 218);
    site15Key = Long.reverse(8834269921097043880L);
    site16Seed = Integer.rotateRight(184, 195);
    site16Key = Long.reverse(8834269921097043880L);
    reloadOnStartFlag = Integer.reverse(0);
    site24Seed = Integer.reverse(402653184);
    site24KeyA = Long.reverse(-2550829936895570008L);
    site24KeyB = Long.reverse(-6485183463413514240L);
    emptyArgCount = Integer.reverse(0);
    reloadSuccessFlag = Integer.rotateRight(8388608, 215);
    reloadFailFlag = Integer.reverse(0);
    lateTaskIndex = 0 >>> 255 & -1 >> 32;
    decodedStringCount = Integer.reverse(-1744830464);
    encodedStringCount = Integer.rotateRight(400, 4);
    // decodedStrings is indexed by the ids passed to a, and encodedStrings by the slots
    // initEncryptedStrings writes, so each must be large enough for its highest index.
    decodedStrings = new String[decodedStringCount];
    encodedStrings = new String[encodedStringCount];
    decryptKeyCache = 1581351776471587131L;
    // Runs last, after both arrays and the key value exist.
    initEncryptedStrings();
  }

  // Holds each linked call site, or the error raised while linking it.
  private static final class CallSiteCache {
    /**
     * Has 26 slots: slot 1 holds the bootstrap handle, slot 0 holds decodeSite0's call site, and
     * slots 2 to 25 hold decodeSite1 to decodeSite24.
     */
    static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(26);
    /**
     * Either value or error is set, and value is null whenever error is not.
     */
    final Object value;
    final LinkageError error;

    CallSiteCache(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet stores the entry only if the slot is still empty; the slot is read back
     * afterwards, so threads that race on the first link all end up using the first stored entry.
     */
    static CallSiteCache keep(int slot, Object value, LinkageError error) {
      cells.compareAndSet(slot, null, new CallSiteCache(value, error));
      return cells.get(slot);
    }

    /**
     * A stored link error is thrown again on every call, so a site that failed once fails the same
     * way each time instead of being linked again.
     */
    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * args are the lookup, name and requested type, so args[2] is the MethodType the caller
     * expects; a site whose target type differs is rejected here, before an invokeExact call could
     * fail.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object site = bootstrap.invokeWithArguments(args);
        if (!(site instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) site).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return site;
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        // The bootstrap must take at least two parameters with a Lookup first; otherwise a
        // BootstrapMethodError is thrown at once.
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        // The result is passed through an identity handle for the class in args[2], which throws
        // if the value cannot be converted to that class.
        return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    /**
     * A LinkageError already present as the cause is returned as it is; otherwise the reflective
     * exception becomes the matching error: IllegalAccessError, NoSuchMethodError or
     * NoSuchFieldError, and IncompatibleClassChangeError for any other kind.
     */
    static LinkageError failure(ReflectiveOperationException cause) {
      if (cause.getCause() instanceof LinkageError) {
        return (LinkageError) cause.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
      if (cause instanceof IllegalAccessException) {
        error = new IllegalAccessError(cause.getMessage());
      }
      if (cause instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(cause.getMessage());
      }
      if (cause instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(cause.getMessage());
      }
      // The new error keeps the inner cause if there is one, or else the reflective exception
      // itself.
      error.initCause(cause.getCause() == null ? cause : cause.getCause());
      return error;
    }

    /**
     * Throws any throwable unchanged through the same erasure trick as rethrow; the decoders use
     * it so exceptions from invokeExact leave without being wrapped.
     */
    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      throw (T) throwable;
    }
  }

  /**
   * Produces the prefix shown before each banner line: the slot is linked on first use, then its
   * target is called with the two values.
   */
  private static String decodeSite0(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(0);
    // Only the first caller links; if linking throws a LinkageError, the error is cached so later
    // calls fail the same way.
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs an exact (int, long) to String type; site has already checked that the
      // target matches decodeType.
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  /**
   * Resolves the bootstrap method handle once and caches it in slot 1, which every decodeSiteN
   * link uses.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteCache cached = CallSiteCache.cells.get(1);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(nChat.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        // Reflective lookup failures are converted by failure into a LinkageError before being
        // cached.
        cached = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(1, null, error);
      }
    }
    return (MethodHandle) cached.get();
  }

  /**
   * Lookup, String and MethodType to Object, which is the parameter list of the bootstrap method
   * declared above.
   */
  private static MethodType bootstrapType() {
    Class<?>[] types = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(Object.class, types);
  }

  /**
   * int and long to String, which is the signature of a.
   */
  private static MethodType decodeType() {
    Class<?>[] types = {int.class, long.class};
    return MethodType.methodType(String.class, types);
  }

  /**
   * Same steps as decodeSite0 on slot 2; onStart uses it for the first banner line after the
   * prefix.
   */
  private static String decodeSite1(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(2);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(2, null, error);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  /**
   * Same steps on slot 3, for the second banner line.
   */
  private static String decodeSite2(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(3);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  /**
   * Same steps on slot 4; its first argument comes from site3MaskA & site3MaskB instead of a
   * single seed.
   */
  private static String decodeSite3(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(4);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  /**
   * Same steps on slot 5, for a banner line.
   */
  private static String decodeSite4(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(5);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(5, null, error);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  /**
   * Same steps on slot 6, for a banner line.
   */
  private static String decodeSite5(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(6);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(6, null, error);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  /**
   * Same steps on slot 7, for the last line before the version line.
   */
  private static String decodeSite6(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(7);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(7, null, error);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  /**
   * Same steps on slot 8; its text sits just before getVersion() on the version line.
   */
  private static String decodeSite7(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(8);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(8, null, error);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  /**
   * Same steps on slot 9; used only when the config mode is not DEFAULT, with the mode appended
   * after it.
   */
  private static String decodeSite8(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(9);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(9, null, error);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  /**
   * Same steps on slot 10; used only when the config mode is DEFAULT.
   */
  private static String decodeSite9(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(10);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(10, null, error);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  /**
   * Same steps on slot 11, for the line logged after the banner.
   */
  private static String decodeSite10(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(11);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(11, null, error);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  /**
   * Same steps on slot 12; becomes the message of the RuntimeException thrown when the database
   * cannot be opened.
   */
  private static String decodeSite11(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(12);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(12, null, error);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  /**
   * Same steps on slot 13; its text is the proxy channel name given to ChatMessageListener and
   * forwarded to it.
   */
  private static String decodeSite12(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(13);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(13, null, error);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  /**
   * Same steps on slot 14, for the second proxy channel forwarded to the same listener.
   */
  private static String decodeSite13(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(14);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(14, null, error);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  /**
   * Same steps on slot 15, for the text before the VersionSupport name in the startup notice.
   */
  private static String decodeSite14(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(15);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(15, null, error);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  /**
   * Same steps on slot 16, for the text after the VersionSupport name.
   */
  private static String decodeSite15(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(16);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(16, null, error);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  /**
   * Same steps on slot 17; the message logged when closing the database fails in onPause.
   */
  private static String decodeSite16(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(17);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(17, null, error);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  /**
   * Same steps on slot 18; the first text passed to the superclass constructor.
   */
  private static String decodeSite17(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(18);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(18, null, error);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  /**
   * Same steps on slot 19; the first of the six ConfigStore values.
   */
  private static String decodeSite18(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(19);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(19, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(19, null, error);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  /**
   * Same steps on slot 20; the second ConfigStore value.
   */
  private static String decodeSite19(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(20);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(20, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(20, null, error);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  /**
   * Same steps on slot 21; the third ConfigStore value.
   */
  private static String decodeSite20(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(21);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(21, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(21, null, error);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  /**
   * Same steps on slot 22; the fourth ConfigStore value, built from a single key instead of a
   * pair.
   */
  private static String decodeSite21(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(22);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(22, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(22, null, error);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  /**
   * Same steps on slot 23; the fifth ConfigStore value.
   */
  private static String decodeSite22(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(23);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(23, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(23, null, error);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  /**
   * Same steps on slot 24; the sixth ConfigStore value.
   */
  private static String decodeSite23(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(24);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(24, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(24, null, error);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  /**
   * Same steps on slot 25, the last slot of cells; its text is the first argument of the reload
   * log in setEnabled.
   */
  private static String decodeSite24(int clue, long key) {
    CallSiteCache cached = CallSiteCache.cells.get(25);
    if (cached == null) {
      try {
        cached = CallSiteCache.keep(25, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError error) {
        cached = CallSiteCache.keep(25, null, error);
      }
    }
    try {
      return (String) ((CallSite) cached.get()).getTarget().invokeExact(clue, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

}
