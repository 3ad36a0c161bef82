/*
 * Serves as the chat plugin's main class. ChatPlugin's lifecycle hooks build and tear down the
 * chat services here, and getters hand those instances to the rest of the plugin. preEnable
 * creates the tracker cache, channel service, managers, database, commands and listeners in a
 * fixed order, because reloadState needs channelManager and each getter returns null until its
 * field is assigned. Text used by the lifecycle methods comes from stringSiteN methods. Each one
 * links a CallSite once into a CallSiteLinkage cell, then invokes it with a string index and a
 * long. Method a turns such an index into text by decrypting a Base64 entry of encryptedStrings
 * and caching the result in decryptedStrings.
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
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Holds the plugin's service instances as fields, assigned during preEnable and released in
 * preDisable.
 */
public class nChat extends ChatPlugin {

  /**
   * Base64 ciphertexts, one per string index 0 to 24, filled once by loadStrings from the static
   * initializer and read by a.
   */
  private static String[] encryptedStrings;
  /**
   * Plaintext cache parallel to encryptedStrings. A slot stays null until a decrypts that index,
   * after which a returns it without using the cipher again.
   */
  private static String[] decryptedStrings;
  private static long cipherKey;

    /**
     * Caffeine-backed tracker created in preEnable with entries expiring 250 ms after write; null
     * before then.
     */
    private FirstSeenTracker cache;
    /**
     * Channel service. It must exist before reloadState runs, because a successful rule load calls
     * reloadChannels on it.
     */
    private ChatService channelManager;
    /**
     * ChatManager built in preEnable right after the first rule load.
     */
    private ChatManager stateC;
    /**
     * Dispatcher created near the end of preEnable, after commands and listeners are registered.
     */
    private ChatMessageDispatcher stateB;
    /**
     * Hook manager built in preEnable just before the database is opened.
     */
    private PluginHookManager stateA;
    /**
     * Listener for proxy channel messages. It is assigned only when
     * ChannelFormatRules.isProxyEnabled() is true at enable time, so it can stay null.
     */
    private ChannelMessageListener stateD;
    /**
     * Database opened in preEnable and closed in preDisable; stays null if its constructor threw.
     */
    private ChatDatabase database;

    static {
        // Both tables get 25 slots, matching indices 0 to 24 written by loadStrings and passed to
        // a; a larger index would throw ArrayIndexOutOfBoundsException.
        decryptedStrings = new String[25];
        encryptedStrings = new String[25];
        loadStrings();
    }

    // Fills the encrypted string table read by the call sites.
    private static void loadStrings() {
        // Any failure, checked or not, is rethrown unchanged through sneakyThrow. Because this
        // runs from the static initializer, the JVM reports it as a failed class initialization
        // and nChat cannot be used afterwards.
        try {
            cipherKey = 3846904149696328543L;
            long key = cipherKey ^ 0x58711451a3eb9417L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int idx = 1; idx < 8; idx++) {
                keyBytes[idx] = (byte) ((key << (idx * 8)) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // passes bounds the loop. At 1 the loop runs once with pass 0, whose case fills every
            // slot from 0 to 24.
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        // The slot index written here is the index later given to a, so reordering
                        // these assignments changes which text each string site returns.
                        encryptedStrings[0] = BirchStrings.restore("", (byte) 124, 70);
                        encryptedStrings[1] = LiteralDecoder.restore("", (byte) 124, 70);
                        encryptedStrings[2] = ConstantDecoder.decipher("", (byte) 124, 68);
                        encryptedStrings[3] = SymbolDecoder.decipher("", (byte) 124, 68);
                        encryptedStrings[4] = TokenDecoder.decode("", (byte) 124, 65);
                        encryptedStrings[5] = TokenDecoder.unscramble("", (byte) 124, 67);
                        encryptedStrings[6] = BirchStrings.restore("", (byte) 124, 70);
                        encryptedStrings[7] = TokenDecoder.decode("", (byte) 124, 65);
                        encryptedStrings[8] = LabelDecoder.unscramble("", (byte) 124, 67);
                        encryptedStrings[9] = NameDecoder.restore("", (byte) 124, 70);
                        encryptedStrings[10] = PhraseDecoder.unscramble("", (byte) 124, 67);
                        encryptedStrings[11] = CharDeobfuscator.decipher("", (byte) 124, 68);
                        encryptedStrings[12] = StringDecoderD3.restore("", (byte) 124, 70);
                        encryptedStrings[13] = StringDecoderF2.decode("", (byte) 124, 65);
                        encryptedStrings[14] = WordDecoder.unscramble("", (byte) 124, 67);
                        encryptedStrings[15] = KeyDecoder.restore("", (byte) 124, 70);
                        encryptedStrings[16] = BirchStrings.restore("", (byte) 124, 70);
                        encryptedStrings[17] = PathDecoder.decipher("", (byte) 124, 68);
                        encryptedStrings[18] = StringDecoderG.reveal("", (byte) 124, 69);
                        encryptedStrings[19] = FieldDecoder.decipher("", (byte) 124, 68);
                        encryptedStrings[20] = KeyDecoder.reveal("", (byte) 124, 69);
                        encryptedStrings[21] = StringDecoderD3.decode("", (byte) 124, 65);
                        encryptedStrings[22] = KeyDecoder.decode("", (byte) 124, 65);
                        encryptedStrings[23] = AltEncodedFirstEntry.decode("", (byte) 124, 65);
                        encryptedStrings[24] = TitleDecoder.decipher("", (byte) 124, 68);
                        break;
                    case 1:
                        encryptedStrings[0] = LiteralDecoder.unmask("", (byte) 124, 66);
                        encryptedStrings[1] = KeyDecoder.reveal("", (byte) 124, 69);
                        encryptedStrings[2] = StringDecoderF2.decipher("", (byte) 124, 68);
                        encryptedStrings[3] = BirchStrings.restore("", (byte) 124, 70);
                        encryptedStrings[4] = BlockSource.unscramble("", (byte) 124, 67);
                        encryptedStrings[5] = PatternDecoder.unmask("", (byte) 124, 66);
                        encryptedStrings[6] = AltEncodedFirstEntry.decode("", (byte) 124, 65);
                        encryptedStrings[7] = StringDecoderG.reveal("", (byte) 124, 69);
                        encryptedStrings[8] = FormatDecoder.decode("", (byte) 124, 65);
                        encryptedStrings[9] = TermDecoder.decipher("", (byte) 124, 68);
                        encryptedStrings[10] = SymbolDecoder.restore("", (byte) 124, 70);
                        encryptedStrings[11] = TermDecoder.reveal("", (byte) 124, 69);
                        encryptedStrings[12] = LabelDecoder.decode("", (byte) 124, 65);
                        encryptedStrings[13] = ConstantDecoder.decode("", (byte) 124, 65);
                        encryptedStrings[14] = PromptDecoder.reveal("", (byte) 124, 69);
                        encryptedStrings[15] = TitleDecoder.unmask("", (byte) 124, 66);
                        encryptedStrings[16] = PromptDecoder.reveal("", (byte) 124, 69);
                        encryptedStrings[17] = AlderStrings.reveal("", (byte) 124, 69);
                        encryptedStrings[18] = NoticeDecoder.decipher("", (byte) 124, 68);
                        encryptedStrings[19] = TermDecoder.restore("", (byte) 124, 70);
                        encryptedStrings[20] = LabelDecoder.unscramble("", (byte) 124, 67);
                        encryptedStrings[21] = NoticeDecoder.unscramble("", (byte) 124, 67);
                        encryptedStrings[22] = TitleDecoder.decipher("", (byte) 124, 68);
                        encryptedStrings[23] = CaptionDecoder.reveal("", (byte) 124, 69);
                        encryptedStrings[24] = TokenDecoder.decipher("", (byte) 124, 68);
                        break;
                    case 2:
                        encryptedStrings[0] = HeaderDecoder.unscramble("", (byte) 124, 67);
                        break;
                    case 4:
                        encryptedStrings[0] = CharDeobfuscator.decipher("", (byte) 124, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only tells the compiler that this path
            // ends here.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected void preDisable() {
        // database is null when preEnable never reached it or ChatDatabase construction failed, so
        // the guard keeps shutdown from throwing NullPointerException.
        if (database != null) {
            try {
                database.close();
            } catch (SQLException e) {
                // A close failure is logged rather than rethrown, so the uninject call below still
                // runs.
                ChatLog.error(stringSite0(23, Long.reverse(-8589483807008143700L)), e);
            }
        }

        // Undoes the ProxyContext.inject done in postEnable.
        ProxyContext.uninject(this);
    }

    /**
     * Returns null until preEnable assigns the tracker.
     */
    public FirstSeenTracker getCache() {
        return cache;
    }

    public ChatService getChannelManager() {
        return channelManager;
    }

    /**
     * Returns null until preEnable creates the manager after the first rule load.
     */
    public ChatManager getStateC() {
        return stateC;
    }

    /**
     * Returns null until preEnable reaches the hook manager step.
     */
    public PluginHookManager getStateA() {
        return stateA;
    }

    /**
     * Returns null before preEnable opens the database, or if opening it threw.
     */
    public ChatDatabase getDatabase() {
        return database;
    }

    /**
     * Returns null for anything that runs before the end of preEnable, including the constructors
     * of the commands and listeners built there.
     */
    public ChatMessageDispatcher getStateB() {
        return stateB;
    }

  // Looked up by name from the call-site bootstrap.
  private static String a(int i, long k0)
      throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
          BadPaddingException, IllegalBlockSizeException {
    // The caller's long is mixed by XOR with 0x4E and a fixed 64-bit constant, so the key depends
    // on both the call-site argument and these constants.
    long k = k0 ^ 0x4EL ^ 0x58711451A3EB9417L;
    // Only the first call for an index decrypts. Later calls return the cached text even if they
    // pass a different long, and an index outside 0 to 24 throws ArrayIndexOutOfBoundsException
    // here.
    if (decryptedStrings[i] == null) {
      Cipher cipher;
      SecretKeyFactory factory;
      // Failures to obtain the cipher or key factory become an unchecked RuntimeException, while
      // failures from init and doFinal below leave through the declared checked exceptions.
      try {
        cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(StringDecoderD3.unscramble("", (byte) 22, 67));
      }
      // Splits k into eight bytes, most significant first. Byte 0 is k >>> 56, and byte idx is
      // shifted to the top and then down again. For k = 0x0102030405060708 the array is 01 02 03
      // 04 05 06 07 08.
      byte[] keyb = new byte[8];
      keyb[0] = (byte) (k >>> 56);
      for (int idx = 1; idx < 8; idx++) {
        keyb[idx] = (byte) ((k << (idx * 8)) >>> 56);
      }
      // Prepares decryption with a DESKeySpec built from those eight bytes and a fresh eight-byte
      // IV array.
      cipher.init(
          Cipher.DECRYPT_MODE,
          factory.generateSecret(new DESKeySpec(keyb)),
          new IvParameterSpec(new byte[8]));
      // The stored entry is Base64-decoded, decrypted in a single doFinal call and read as UTF-8
      // before being cached under the same index.
      decryptedStrings[i] =
          new String(
              cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[i])),
              StandardCharsets.UTF_8);
    }
    return decryptedStrings[i];
  }

    @Override
    protected void preLoad() {
        // On a normal start nothing loads here, since preEnable performs the first
        // reloadState(true). Only a reload or late load reads the rules this early.
        if (LoadState.isReload() || LoadState.isLateLoad()) {
            reloadState(true);
        }
    }

    private boolean reloadState(boolean reload) {
        // load receives the data directory and the flag. Only when it reports success are channels
        // rebuilt and the console told, and the same boolean goes back to the caller.
        if (ChannelFormatRules.load(getDataDirectory(), reload)) {
            // Channels are rebuilt from the newly loaded rules, so this call has to follow load.
            channelManager.reloadChannels();
            // The reload message is formatted with an empty argument array, so no values are
            // substituted into it here.
            getPlatform().getConsole().send(stringSite1(24, Long.reverse(-374918086684358996L) ^ Long.reverse(8214565720323784704L)), ChannelFormatRules.RELOAD_MESSAGE.format(new Object[0]));
            return true;
        }
        return false;
    }

    public nChat(BukkitLoader loader) {
        // Hands the loader, one string and a ChatOptions2 of six strings to ChatPlugin. String
        // indices 0 to 6 are consumed here, each through its own string site, and the second
        // argument of each is computed at the call with Long.reverse.
        super(loader, stringSite2(0, Long.reverse(-8589483807008143700L)), new ChatOptions2(stringSite3(1, Long.reverse(-374918086684358996L) ^ Long.reverse(8214565720323784704L)), stringSite4(2, Long.reverse(-8589483807008143700L)), stringSite5(3, Long.reverse(-374918086684358996L) ^ Long.reverse(8214565720323784704L)), stringSite6(4, Long.reverse(-8589483807008143700L)), stringSite7(5, Long.reverse(-374918086684358996L) ^ Long.reverse(8214565720323784704L)), stringSite8(6, Long.reverse(-8589483807008143700L))));
    }

    public boolean reload() {
        // Public reload entry. It passes false where startup passes true, and returns whether
        // ChannelFormatRules.load succeeded.
        return reloadState(false);
    }

    @Override
    protected void postEnable() {
        // Injects this instance into ProxyContext only after enabling has finished; preDisable
        // removes it.
        ProxyContext.inject(this);
    }

    @Override
    protected void preEnable() {
        // The API holder is initialised before any service field is assigned, so the ChatAPIImpl
        // receives this instance while its getters still return null.
        nChatAPIHolder.init(new ChatAPIImpl(this));
        // The settings only shape the version line. Anything other than ChatSettings.DEFAULT is
        // printed after one string, and otherwise a different string is printed in its place.
        ChatSettings cs = getPlatform().getServer().getSettings();

        // pre is prefixed to each banner line below, but not to the final line printed after them.
        String pre = stringSite9(7, Long.reverse(-374918086684358996L) ^ Long.reverse(8214565720323784704L));
        ChatLog.print(pre + stringSite10(8, Long.reverse(-8589483807008143700L)));
        ChatLog.print(pre + stringSite11(9, Long.reverse(-374918086684358996L) ^ Long.reverse(8214565720323784704L)));
        ChatLog.print(pre + stringSite12(10, Long.reverse(-374918086684358996L) ^ Long.reverse(8214565720323784704L)));
        ChatLog.print(pre + stringSite13(11, Long.reverse(-374918086684358996L) ^ Long.reverse(8214565720323784704L)));
        ChatLog.print(pre + stringSite14(12, Long.reverse(-8589483807008143700L)));
        ChatLog.print(pre + stringSite15(13, Long.reverse(-8589483807008143700L)));
        ChatLog.print(pre + stringSite16(14, Long.reverse(-8589483807008143700L)) + getVersion() + (cs != ChatSettings.DEFAULT ? stringSite17(15, Long.reverse(-8589483807008143700L)) + cs : stringSite18(16, Long.reverse(-8589483807008143700L))));
        ChatLog.print(stringSite19(17, Long.reverse(-374918086684358996L) ^ Long.reverse(8214565720323784704L)));

        // Entries in the Caffeine cache expire 250 milliseconds after they were last written.
        cache = new FirstSeenTracker(Caffeine.newBuilder().expireAfterWrite(250L, TimeUnit.MILLISECONDS).build());
        // channelManager is created before reloadState, which calls reloadChannels on it when the
        // rules load.
        channelManager = new ChatService(this);
        // The first rule load passes true, the same flag preLoad uses.
        reloadState(true);

        stateC = new ChatManager(this);
        stateA = new PluginHookManager(this);

        // A database failure aborts enabling with an unchecked exception wrapping the
        // SQLException. The later steps, such as commands, listeners, stateB and stateD, then
        // never happen.
        try {
            database = new ChatDatabase(this);
        } catch (SQLException e) {
            throw new RuntimeException(stringSite20(18, Long.reverse(-374918086684358996L) ^ Long.reverse(8214565720323784704L)), e);
        }

        // The channel command is always registered with two delegate commands. The private message
        // and request commands below are registered only if their flags in ChannelFormatRules are
        // enabled.
        ChatCommandHandler channel = new ChatCommandHandler();
        ChatCommandBase[] channelDelegates = new ChatCommandBase[2];
        channelDelegates[0] = new ChannelSwitchCommand();
        channelDelegates[1] = new ChannelFocusCommand();

        register(channel, channelDelegates);
        if (ChannelFormatRules.PRIVATE_MESSAGE_COMMAND.isEnabled()) {
            PrivateMessageCommand pm = new PrivateMessageCommand();
            ChatCommandBase[] pmDelegates = new ChatCommandBase[1];
            pmDelegates[0] = new ChatCommand();
            register(pm, pmDelegates);
        }

        if (ChannelFormatRules.REQUEST_COMMAND.isEnabled()) {
            ChatRequestCommand request = new ChatRequestCommand();
            ChatCommandBase[] requestDelegates = new ChatCommandBase[1];
            requestDelegates[0] = new ChatListCommand();
            register(request, requestDelegates);
        }

        // The player listener is registered at once. The message listener is built now but
        // registered inside a task handed to schedule with false as its first argument.
        register(new BukkitPlayerListener(this), new Argument[0]);
        ChatMessageListener messageListener = new ChatMessageListener(this);
        getChatPluginInstance().schedule(false, () -> register(messageListener, new Argument[0]));

        // Proxy messaging is wired only when enabled: a single listener instance is registered for
        // both channels, and otherwise stateD stays null.
        if (ChannelFormatRules.isProxyEnabled()) {
            PluginChannelHandler getConfig = getConfig();
            stateD = new ChannelMessageListener(this);
            getConfig.handleEvent(stringSite21(19, Long.reverse(-374918086684358996L) ^ Long.reverse(8214565720323784704L)), stateD);
            getConfig.handleEvent(stringSite22(20, Long.reverse(-8589483807008143700L)), stateD);
        }

        // stateB is created after the listeners and commands, so their constructors would see null
        // from getStateB.
        stateB = new ChatMessageDispatcher(this);
        // UserChatState.start runs after every other service field has been assigned, apart from
        // stateD when proxy support is off.
        UserChatState.start(this);
        // The closing log line places ComponentFactory.getName() between string indices 21 and 22.
        ChatLog.info(stringSite23(21, Long.reverse(-374918086684358996L) ^ Long.reverse(8214565720323784704L)) + ComponentFactory.getName() + stringSite24(22, Long.reverse(-374918086684358996L) ^ Long.reverse(8214565720323784704L)));
    }

  /**
   * Builds a MutableCallSite whose target is a static method of nChat. The method is found by a
   * name built from a byte array and a descriptor returned by a decoder call, then adapted with
   * asType to the type the caller asked for. Any lookup or adaptation failure becomes a
   * RuntimeException whose message includes the requested name and type.
   */
  private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
    try {
      return new MutableCallSite(
          caller
              .findStatic(
                  nChat.class,
                  new String(new byte[] {0x61}, StandardCharsets.UTF_8),
                  MethodType.fromMethodDescriptorString(
                      BirchStrings.restore("", (byte) 79, 70), nChat.class.getClassLoader()))
              .asType(type));
    } catch (Exception e) {
      throw new RuntimeException(
          StringDecoderF2.decode("", (byte) 79, 65)
              + name
              + StringDecoderG.unscramble("", (byte) 79, 67)
              + type.toString(),
          e);
    }
  }

    /**
     * Returns null when proxy support was off at enable time, or when enabling stopped before the
     * proxy step.
     */
    public ChannelMessageListener getStateD() {
        return stateD;
    }

    /**
     * Rethrows any Throwable without the compiler requiring a declaration: the cast to T is
     * unchecked and erased. The RuntimeException return type lets callers write throw
     * sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links cell 0 on first use. It calls the handle from bootstrapHandle with a fresh lookup, an
     * empty name and the (int, long) to String type, and stores the resulting site or its
     * LinkageError through keep so later calls reuse it. It then invokes the site's target; any
     * throwable, including a stored LinkageError raised by get, is rethrown unchanged through
     * pass.
     */
    private static String stringSite0(int site, long def) {
        CallSiteLinkage cs0 = CallSiteLinkage.cells.get((int) 0);
        if (cs0 == null) {
            try {
                cs0 = CallSiteLinkage.keep((int) 0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs0 = CallSiteLinkage.keep((int) 0, null, linkage);
            }
        }
        try {
            // invokeExact needs the static types to be exactly int, long and String, as in
            // stringSiteType; any other shape would throw WrongMethodTypeException.
            return (String) ((CallSite) cs0.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Caches the bootstrap MethodHandle in cell 1, which is why every string site after
     * stringSite0 uses a cell one past its number. A failed lookup is stored as a LinkageError and
     * thrown again by every later get.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage bootstrap = CallSiteLinkage.cells.get((int) 1L);
        if (bootstrap == null) {
            try {
                bootstrap = CallSiteLinkage.keep((int) 1L, (MethodHandle) MethodHandles.lookup().findStatic(nChat.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflective) {
                // Reflective exceptions are converted into the matching LinkageError before being
                // stored, so callers only ever receive errors from this cell.
                bootstrap = CallSiteLinkage.keep((int) 1L, null, CallSiteLinkage.failure(reflective));
            } catch (LinkageError linkage) {
                bootstrap = CallSiteLinkage.keep((int) 1L, null, linkage);
            }
        }
        return (MethodHandle) bootstrap.get();
    }

    /**
     * Describes (Lookup, String, MethodType) returning Object, the same parameters and return type
     * that bootstrap declares.
     */
    private static MethodType bootstrapType() {
        Class arg0 = MethodHandles.Lookup.class;
        Class arg1 = String.class;
        Class[] types = new Class[]{arg0, arg1, MethodType.class};
        return MethodType.methodType(Object.class, types);
    }

    /**
     * The (int, long) to String shape shared by every string site. site checks the linked target
     * against it, and invokeExact depends on it.
     */
    private static MethodType stringSiteType() {
        Class arg0 = Integer.TYPE;
        Class arg1 = Long.TYPE;
        Class[] types = new Class[]{arg0, arg1};
        return MethodType.methodType(String.class, types);
    }


    /**
     * Same linking scheme as stringSite0, but stored in cell 2, because cell 1 holds the bootstrap
     * handle.
     */
    private static String stringSite1(int site, long def) {
        CallSiteLinkage cs1 = CallSiteLinkage.cells.get((int) 2L);
        if (cs1 == null) {
            try {
                cs1 = CallSiteLinkage.keep((int) 2L, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs1 = CallSiteLinkage.keep((int) 2L, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) cs1.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }


    private static String stringSite2(int site, long def) {
        CallSiteLinkage cs2 = CallSiteLinkage.cells.get((int) 3L);
        if (cs2 == null) {
            try {
                cs2 = CallSiteLinkage.keep((int) 3L, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs2 = CallSiteLinkage.keep((int) 3L, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) cs2.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }


    private static String stringSite3(int site, long def) {
        CallSiteLinkage cs3 = CallSiteLinkage.cells.get((int) 4L);
        if (cs3 == null) {
            try {
                cs3 = CallSiteLinkage.keep((int) 4L, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs3 = CallSiteLinkage.keep((int) 4L, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) cs3.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }


    private static String stringSite4(int site, long def) {
        CallSiteLinkage cs4 = CallSiteLinkage.cells.get((int) 5L);
        if (cs4 == null) {
            try {
                cs4 = CallSiteLinkage.keep((int) 5L, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs4 = CallSiteLinkage.keep((int) 5L, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) cs4.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }


    private static String stringSite5(int site, long def) {
        CallSiteLinkage cs5 = CallSiteLinkage.cells.get((int) 6L);
        if (cs5 == null) {
            try {
                cs5 = CallSiteLinkage.keep((int) 6L, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs5 = CallSiteLinkage.keep((int) 6L, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) cs5.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }


    private static String stringSite6(int site, long def) {
        CallSiteLinkage cs6 = CallSiteLinkage.cells.get((int) 7L);
        if (cs6 == null) {
            try {
                cs6 = CallSiteLinkage.keep((int) 7L, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs6 = CallSiteLinkage.keep((int) 7L, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) cs6.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }


    private static String stringSite7(int site, long def) {
        CallSiteLinkage cs7 = CallSiteLinkage.cells.get((int) 8L);
        if (cs7 == null) {
            try {
                cs7 = CallSiteLinkage.keep((int) 8L, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs7 = CallSiteLinkage.keep((int) 8L, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) cs7.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }


    private static String stringSite8(int site, long def) {
        CallSiteLinkage cs8 = CallSiteLinkage.cells.get((int) 9L);
        if (cs8 == null) {
            try {
                cs8 = CallSiteLinkage.keep((int) 9L, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs8 = CallSiteLinkage.keep((int) 9L, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) cs8.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }


    private static String stringSite9(int site, long def) {
        CallSiteLinkage cs9 = CallSiteLinkage.cells.get((int) 10L);
        if (cs9 == null) {
            try {
                cs9 = CallSiteLinkage.keep((int) 10L, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs9 = CallSiteLinkage.keep((int) 10L, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) cs9.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }


    private static String stringSite10(int site, long def) {
        CallSiteLinkage cs10 = CallSiteLinkage.cells.get((int) 11L);
        if (cs10 == null) {
            try {
                cs10 = CallSiteLinkage.keep((int) 11L, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs10 = CallSiteLinkage.keep((int) 11L, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) cs10.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }


    private static String stringSite11(int site, long def) {
        CallSiteLinkage cs11 = CallSiteLinkage.cells.get((int) 12L);
        if (cs11 == null) {
            try {
                cs11 = CallSiteLinkage.keep((int) 12L, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs11 = CallSiteLinkage.keep((int) 12L, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) cs11.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }


    private static String stringSite12(int site, long def) {
        CallSiteLinkage cs12 = CallSiteLinkage.cells.get((int) 13L);
        if (cs12 == null) {
            try {
                cs12 = CallSiteLinkage.keep((int) 13L, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs12 = CallSiteLinkage.keep((int) 13L, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) cs12.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }


    private static String stringSite13(int site, long def) {
        CallSiteLinkage cs13 = CallSiteLinkage.cells.get((int) 14L);
        if (cs13 == null) {
            try {
                cs13 = CallSiteLinkage.keep((int) 14L, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs13 = CallSiteLinkage.keep((int) 14L, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) cs13.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }


    private static String stringSite14(int site, long def) {
        CallSiteLinkage cs14 = CallSiteLinkage.cells.get((int) 15L);
        if (cs14 == null) {
            try {
                cs14 = CallSiteLinkage.keep((int) 15L, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs14 = CallSiteLinkage.keep((int) 15L, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) cs14.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }


    private static String stringSite15(int site, long def) {
        CallSiteLinkage cs15 = CallSiteLinkage.cells.get((int) 16L);
        if (cs15 == null) {
            try {
                cs15 = CallSiteLinkage.keep((int) 16L, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs15 = CallSiteLinkage.keep((int) 16L, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) cs15.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }


    private static String stringSite16(int site, long def) {
        CallSiteLinkage cs16 = CallSiteLinkage.cells.get((int) 17L);
        if (cs16 == null) {
            try {
                cs16 = CallSiteLinkage.keep((int) 17L, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs16 = CallSiteLinkage.keep((int) 17L, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) cs16.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }


    private static String stringSite17(int site, long def) {
        CallSiteLinkage cs17 = CallSiteLinkage.cells.get((int) 18L);
        if (cs17 == null) {
            try {
                cs17 = CallSiteLinkage.keep((int) 18L, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs17 = CallSiteLinkage.keep((int) 18L, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) cs17.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }


    private static String stringSite18(int site, long def) {
        CallSiteLinkage cs18 = CallSiteLinkage.cells.get((int) 19L);
        if (cs18 == null) {
            try {
                cs18 = CallSiteLinkage.keep((int) 19L, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs18 = CallSiteLinkage.keep((int) 19L, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) cs18.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }


    private static String stringSite19(int site, long def) {
        CallSiteLinkage cs19 = CallSiteLinkage.cells.get((int) 20L);
        if (cs19 == null) {
            try {
                cs19 = CallSiteLinkage.keep((int) 20L, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs19 = CallSiteLinkage.keep((int) 20L, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) cs19.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }


    private static String stringSite20(int site, long def) {
        CallSiteLinkage cs20 = CallSiteLinkage.cells.get((int) 21L);
        if (cs20 == null) {
            try {
                cs20 = CallSiteLinkage.keep((int) 21L, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs20 = CallSiteLinkage.keep((int) 21L, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) cs20.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }


    private static String stringSite21(int site, long def) {
        CallSiteLinkage cs21 = CallSiteLinkage.cells.get((int) 22L);
        if (cs21 == null) {
            try {
                cs21 = CallSiteLinkage.keep((int) 22L, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs21 = CallSiteLinkage.keep((int) 22L, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) cs21.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }


    private static String stringSite22(int site, long def) {
        CallSiteLinkage cs22 = CallSiteLinkage.cells.get((int) 23L);
        if (cs22 == null) {
            try {
                cs22 = CallSiteLinkage.keep((int) 23L, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs22 = CallSiteLinkage.keep((int) 23L, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) cs22.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }


    private static String stringSite23(int site, long def) {
        CallSiteLinkage cs23 = CallSiteLinkage.cells.get((int) 24L);
        if (cs23 == null) {
            try {
                cs23 = CallSiteLinkage.keep((int) 24L, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs23 = CallSiteLinkage.keep((int) 24L, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) cs23.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }


    /**
     * The last string site uses cell 25, the final slot of the 26-cell array.
     */
    private static String stringSite24(int site, long def) {
        CallSiteLinkage cs24 = CallSiteLinkage.cells.get((int) 25L);
        if (cs24 == null) {
            try {
                cs24 = CallSiteLinkage.keep((int) 25L, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkage) {
                cs24 = CallSiteLinkage.keep((int) 25L, null, linkage);
            }
        }
        try {
            return (String) ((CallSite) cs24.get()).getTarget().invokeExact(site, def);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }


    /**
     * Write-once holder for either a linked value or the LinkageError raised while linking it,
     * shared across threads through the cells array.
     */
    private static final class CallSiteLinkage {
        /**
         * 26 slots: cell 0 for stringSite0, cell 1 for the bootstrap handle, and cells 2 to 25 for
         * stringSite1 to stringSite24.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(26);
        /**
         * Every keep call passes either a value with a null error or a null value with an error,
         * so at most one of the two is set in each holder.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty cell. When two threads link the same cell at
         * once, the first stored result wins and both return it; the other freshly built holder is
         * dropped.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is thrown again on every access, so a cell that failed to link never
         * retries.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with the given arguments and checks that the result is a CallSite
         * whose target type equals args[2]. Errors pass through unchanged, and any other throwable
         * is wrapped in a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object ... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] must be the requested MethodType; the string sites pass lookup, name and
                // type in that order.
                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters, the first being a Lookup. It invokes
         * the bootstrap and passes the result through MethodHandles.identity for the class in
         * args[2], which converts the value to that class or fails. Non-error failures are wrapped
         * in BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object ... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError. A LinkageError cause is returned as is.
         * Otherwise IllegalAccessException, NoSuchMethodException and NoSuchFieldException get
         * their matching error, and anything else an IncompatibleClassChangeError. The new error's
         * cause is the original cause, or the exception itself when it has none. For example, a
         * NoSuchMethodException without a cause becomes a NoSuchMethodError caused by that
         * exception.
         */
        static LinkageError failure(ReflectiveOperationException reflective) {
            if (reflective.getCause() instanceof LinkageError) {
                return (LinkageError) reflective.getCause();
            }
            LinkageError linkage = new IncompatibleClassChangeError(reflective.getMessage());
            if (reflective instanceof IllegalAccessException) {
                linkage = new IllegalAccessError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchMethodException) {
                linkage = new NoSuchMethodError(reflective.getMessage());
            }
            if (reflective instanceof NoSuchFieldException) {
                linkage = new NoSuchFieldError(reflective.getMessage());
            }
            linkage.initCause(reflective.getCause() == null ? reflective : reflective.getCause());
            return linkage;
        }

        /**
         * Same unchecked rethrow as sneakyThrow; the string sites use it so throwables from
         * invokeExact need no throws clause.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

}
