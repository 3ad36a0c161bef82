/*
 * Implements the channel-manager bridge by handing each lookup, existence check, load, create and
 * delete to the nChatAPI singleton, and wrapping any channel it finds through the channel store's
 * cachedChannel. The texts it needs (error messages, the channel file suffix and the permission
 * prefix) are stored as encrypted entries. The static initializer sets the index and key fields
 * and fills the encrypted table. Each resolver method then links a MutableCallSite through the
 * bootstrap c to the decrypting method a, and keeps that link per cell in CallSiteLinkage.
 * Decrypted texts are cached by index and reused on later calls.
 */
package com.prisarel.chat;

import br.com.valnono.legendchat.channels.types.Channel;

import com.prisarel.chat.api.lc.bridge.ChannelManagerBridge;
import com.prisarel.chat.api.nChatAPI;
import com.prisarel.chat.channel.PublicChannel;

import java.io.File;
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
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class ChannelManagerImpl implements ChannelManagerBridge {

  private static int encryptedCount;
  private static long shortNameKey;
  private static long wrongSuffixKey;
  private static int permissionMask;
  private static long key;
  private static long suffixKey;
  private static int permissionIndex;
  /**
   * Store shared with the bridge; supplies the wrapper map for channels(), the cachedChannel
   * mapping for lookups, and the default channel.
   */
  final LCBridgeImpl channelStore;
  private static int wrongSuffixIndex;
  private static int shortNameIndex;
  /**
   * Cache of plaintexts, indexed like encryptedStrings; a null slot means that entry has not been
   * decrypted yet.
   */
  private static String[] decryptedStrings;
  private static long permissionKey;
  private static int wrongSuffixMask;
  private static int nullFileIndex;
  private static int decryptedCount;
  /**
   * Base64 ciphertexts that method a decrypts on demand; filled by initEncryptedStrings.
   */
  private static String[] encryptedStrings;
  private static int minNameLength;
  private static int suffixIndex;
  private static long nullFileKey;
  private static long shortNameKeyMask;

  static {
    // Each index/key pair set here is later passed to one resolver method, which forwards it to a;
    // the pairs must stay matched to the table slots they address.
    permissionIndex = (0 >>> 169 | 0 << ~169 + 1) & ~0;
    permissionMask = Integer.reverse(-1);
    permissionKey = Long.reverse(35797562434179790L);
    nullFileIndex = Integer.reverse(Integer.MIN_VALUE);
    nullFileKey = Long.reverse(35797562434179790L);
    minNameLength = Integer.reverse(536870912);
    shortNameIndex = (2048 >>> 42 | 2048 << -42) & ~0;
    shortNameKey = Long.reverse(-5296464396372487474L);
    shortNameKeyMask = Long.reverse(-5332261958806667264L);
    suffixIndex = 1536 >>> 9 | 1536 << ~9 + 1;
    suffixKey = Long.reverse(35797562434179790L);
    wrongSuffixIndex = Integer.reverse(536870912);
    wrongSuffixMask = (-1 >>> 136 | -1 << -136) & ~0;
    wrongSuffixKey = Long.reverse(35797562434179790L);
    decryptedCount = 5242880 >>> 148 | 5242880 << ~148 + 1;
    encryptedCount = 10485760 >>> 21 | 10485760 << ~21 + 1;
    // Both tables must be sized before initEncryptedStrings runs, because it writes into
    // encryptedStrings directly.
    decryptedStrings = new String[decryptedCount];
    encryptedStrings = new String[encryptedCount];
    // Runs last so that the static key field and the arrays already exist when the table is
    // filled.
    initEncryptedStrings();
  }

  ChannelManagerImpl(LCBridgeImpl channelStore) {
    this.channelStore = channelStore;
  }

  public List<Channel> channels() {
    // Returns a new list holding the store's current wrapper values, so adding to or removing from
    // it does not change the store's map.
    return new ArrayList<>(channelStore.channelWrappers.values());
  }

  public Channel channelByNameOrNickname(String name) {
    // Looks the name up as either a channel name or a command; an empty result becomes null, and a
    // match becomes the store's cached wrapper.
    return (Channel) nChatAPI.getApi().getChannelByNameAndCommand(name).map(channelStore::cachedChannel).orElse(null);
  }

  public Channel channelByName(String name) {
    // Same as the lookup above but matches only the channel name; returns null when nothing
    // matches.
    return (Channel) nChatAPI.getApi().getChannelByName(name).map(channelStore::cachedChannel).orElse(null);
  }

  public Channel channelByNickname(String nickname) {
    // Treats the nickname as a channel command; returns null when no channel has that command.
    return (Channel) nChatAPI.getApi().getChannelByCommand(nickname).map(channelStore::cachedChannel).orElse(null);
  }

  public boolean existsChannelByNameOrNickname(String name) {
    // Answers from the API directly, without going through the wrapper cache.
    return nChatAPI.getApi().hasChannelByNameAndCommand(name);
  }

  public boolean existsChannelByName(String name) {
    return nChatAPI.getApi().hasChannelByName(name);
  }

  public void loadChannels() {
    // Reloads every channel through the API instead of loading a single file.
    nChatAPI.getApi().reloadChannels();
  }

  public void loadChannel(File channel) {
    // The null check must come before getName, which would otherwise throw a NullPointerException.
    if (channel == null) throw new IllegalArgumentException(nullFileMessage(nullFileIndex, nullFileKey));
    String fileName = channel.getName();
    // Rejects names whose length is at most minNameLength; the suffix check below needs a name
    // that is long enough to end with the suffix.
    if (fileName.length() <= minNameLength) throw new IllegalArgumentException(shortNameMessage(shortNameIndex, shortNameKey ^ shortNameKeyMask));
    // The suffix and all three error messages are decrypted on first use through their call sites;
    // a failure to link a site is rethrown here instead of an IllegalArgumentException.
    if (!fileName.endsWith(channelFileSuffix(suffixIndex, suffixKey))) throw new IllegalArgumentException(wrongSuffixMessage(wrongSuffixIndex & wrongSuffixMask, wrongSuffixKey));

    // The file is copied into the API's channel storage first, and the full reload afterwards is
    // what makes the copied channel visible.
    nChatAPI.getApi().internal().copyChannel(channel);
    loadChannels();
  }

  public void createChannel(Channel channel) {
    // Maps the bridge channel's settings onto a new public channel. Mentions are always on and
    // highlighting is always off, whatever the source channel holds.
    PublicChannel nChatChannel = PublicChannel.builder()
        .name(channel.getName())
        // a command with the channel name always exists
        .commands(new String[] { channel.getName(), channel.getNickname() })
        .format(channel.getFormat())
        .permission(permissionPrefix(permissionIndex & permissionMask, permissionKey) + channel.getName().toLowerCase())
        .distance(channel.getMaxDistance())
        .messageCost(channel.getCostPerMessage())
        .delayMessage(channel.getDelayPerMessage())
        .showMessageCost(channel.showCostMessage())
        .mentionable(true)
        .highlight(false)
        .build();

    nChatAPI api = nChatAPI.getApi();

    // Registers the channel with the API first and only then writes it to storage.
    api.createChannel(nChatChannel);
    api.saveChannel(nChatChannel);
  }

  @Override
  public void deleteChannel(Channel channel) {
    // Matches by name only; when no channel has that name nothing is deleted, but the reload below
    // still runs.
    nChatAPI.getApi().getChannelByName(channel.getName())
        .ifPresent(nChannel -> nChatAPI.getApi().deleteChannel(nChannel));

    nChatAPI.getApi().reloadChannels();
  }

  @Override
  public Channel defaultChannel() {
    // Returns the store's field as it is, which may be null if the store never set it.
    return channelStore.defaultChannel;
  }

  // Bootstrap for the string call sites: links them to the static method "a".
  private static Object c(MethodHandles.Lookup lookup, String name, MethodType mt) {
    try {
      // The descriptor is decrypted at link time and resolved against this class's loader, so the
      // types it names must be visible to that loader.
      MethodType type = MethodType.fromMethodDescriptorString(StringCipher.decrypt("\u0419\u043b\u043d\u041d\u0441\u0460\u0458\u046e\u045a\u0429\u0467\u045d\u046b\u0465\u042e\u0453\u0475\u0474\u046c\u0472\u046c\u0441", (byte) 20, 67), ChannelManagerImpl.class.getClassLoader());
      MethodHandle extractor = lookup.findStatic(ChannelManagerImpl.class, new String(new byte[] {97}, StandardCharsets.UTF_8), type);
      // A mutable site is returned with its target adapted to the requested type mt, which
      // CallSiteLinkage.site then compares with siteType.
      return new MutableCallSite(extractor.asType(mt));
    } catch (Exception e) {
      // Any failure to find or adapt the target is wrapped with the requested name and type
      // appended, so the message shows which site failed.
      throw new RuntimeException(ExceptionMessages.decode("\u010a\u0117\u0116\u00d9\u0119\u0115\u0110\u0119\u0124\u0113\u00e0\u0115\u011b\u0115\u0129\u00e5\u046e\u0481\u0473\u0481\u0475\u0480\u0458\u0470\u0465\u047d\u0488\u047f\u0485\u0484\u048b\u0100", (byte) 20, 65) + name + StringTable1.decode("\u00e1", (byte) 20, 65) + mt.toString(), e);
    }
  }

  /**
   * Decrypts the string at the given index with a key derived from the given value.
   *
   * @param index The index of the encrypted string.
   * @param key   The value the DES key is derived from.
   * @return The decrypted string.
   */
  private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
      InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // The key actually used is the caller's value XOR-ed with two constants; a given index
    // decrypts correctly only with the key value its caller pairs with it.
    long secretKey = key ^ 0x6dL ^ 0xa7e5920a7fc0d14bL;

    // Decrypt and cache the value if it is not cached yet.
    if (decryptedStrings[index] == null) {
      Cipher cipher;
      SecretKeyFactory factory;
      try {
        // Create a cipher.
        cipher = Cipher.getInstance(new String(new byte[]{(byte) (30 + 38), 69, (byte) (44 + 39), (byte) (45 + 2), (byte) (25 + 42), (byte) (7 + 59), (byte) (6 + 61), 47, (byte) (74 + 6), (byte) (4 + 71), (byte) (43 + 24), (byte) (48 + 35), (byte) (3 + 50), (byte) (51 + 29), (byte) (52 + 45), (byte) (27 + 73), (byte) (67 + 33), (byte) (103 + 2), (byte) (95 + 15), (byte) (3 + 100)}, StandardCharsets.UTF_8));

        // Create a secret key factory.
        factory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (14 + 54), 69, (byte) (26 + 57)}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        // A provider that lacks the requested cipher or key factory is reported as a
        // RuntimeException without the original cause attached.
        throw new RuntimeException(SoundStrings.unmask("\u0457\u0464\u0463\u0426\u0466\u0462\u045d\u0466\u0471\u0460\u042d\u0462\u0468\u0462\u0476\u0432\u07bb\u07ce\u07c0\u07ce\u07c2\u07cd\u07a5\u07bd\u07b2\u07ca\u07d5\u07cc\u07d2\u07d1\u07d8", (byte) 21, 68));
      }

      // Split the key into 8 bytes, most significant byte first.
      byte[] theKey = new byte[8];
      // Byte 0 is the top eight bits; for a key of 0x0102030405060708 the array becomes {1, 2, 3,
      // 4, 5, 6, 7, 8}.
      theKey[0] = (byte) (secretKey >>> 56);
      for (int i = 1; i < 8; i++) {
        // Shifting left by i*8 drops the i higher bytes, and the unsigned shift by 56 then leaves
        // byte i alone; for i = 1 with the key above, that gives 2.
        theKey[i] = (byte) (secretKey << i * 8 >>> 56);
      }

      // A new Cipher is built and initialised on each cache miss, so no cipher state is shared
      // between calls.
      cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(theKey)), new IvParameterSpec(new byte[8]));
      // The entry is Base64-decoded, decrypted, and read as UTF-8; a wrong key usually shows up as
      // a BadPaddingException thrown out of a.
      decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
    }

    // Return decrypted value.
    return decryptedStrings[index];
  }

  private static void initEncryptedStrings() {
    try {
      // Sets the static key field that the XOR below uses; a later change to key would not affect
      // this local secretKey.
      key = 8307853791054855789L;
      long secretKey = key ^ 0xa7e5920a7fc0d14bL;
      Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (36 + 32), (byte) (65 + 4), (byte) (59 + 24), (byte) (38 + 9), (byte) (53 + 14), (byte) (11 + 55), 67, (byte) (28 + 19), (byte) (51 + 29), (byte) (73 + 2), (byte) (34 + 33), (byte) (52 + 31), (byte) (41 + 12), (byte) (12 + 68), 97, (byte) (60 + 40), (byte) (43 + 57), (byte) (12 + 93), (byte) (21 + 89), (byte) (79 + 24)}, StandardCharsets.UTF_8));
      SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (17 + 52), 83}, StandardCharsets.UTF_8));
      byte[] theKey = new byte[8];
      theKey[0] = (byte) (secretKey >>> 56);
      for (int i = 1; i < 8; i++) {
        theKey[i] = (byte) (secretKey << i * 8 >>> 56);
      }
      cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(theKey)), new IvParameterSpec(new byte[8]));
      int size = 1;
      // The loop bound is size, so only the branches whose index falls below it ever run.
      for (int index = 0; index < size; index++) {
        switch (index) {
          case 0:
            // Each entry is unscrambled by a helper with its own arguments before it is stored,
            // and a later Base64-decodes the stored text.
            encryptedStrings[0] = ActionStrings.unscramble("\u01a0\u0179\u0176\u01a9\u017a\u0196\u0183\u01a3\u01ad\u01a1\u019c\u01a0\u0170\u017f\u01a9\u01a4\u016a\u01b0\u01a8\u01a7\u017b\u01bb\u0182\u0183", (byte) 88, 66);
            encryptedStrings[1] = ChatChannelStrings.unscramble("\u0167\u01a5\u019a\u01a4\u016a\u01a8\u0185\u0179\u0179\u018f\u01a8\u01a3\u01a7\u0181\u016d\u01b3\u01b2\u0197\u0184\u0179\u0190\u01ad\u0191\u0179\u01b5\u019d\u01bc\u01a4\u01ba\u019b\u01af\u01af\u017e\u0197\u01bc\u0188\u01b9\u01b5\u01a8\u019e\u01a6\u01ad\u019a\u0197", (byte) 88, 66);
            encryptedStrings[2] = MessageFormatter.restore("\u054c\u058a\u057f\u0589\u054f\u058d\u056a\u055e\u055e\u0574\u058d\u0556\u054f\u0594\u0556\u0556\u058d\u0555\u059c\u055d\u0574\u057c\u057f\u058c\u057b\u0562\u058f\u059c\u0573\u0574\u055d\u0586\u0595\u0582\u056d\u0568\u057a\u05ae\u0582\u0586\u058f\u0574\u0570\u0596\u058e\u0587\u0592\u0585\u0587\u05b8\u05bd\u05a8\u057b\u057e\u05ba\u059f\u05b0\u0582\u05a0\u05c1\u05bd\u05ab\u059e\u05c4", (byte) 88, 69);
            encryptedStrings[3] = NoticeStrings.unmask("\u052c\u0502\u0500\u050c\u0513\u04fa\u052f\u04fb\u04f7\u0518\u053a\u0505", (byte) 88, 68);
            encryptedStrings[4] = ChannelStrings.reveal("\u054c\u058a\u057f\u0589\u054f\u058d\u056a\u055e\u055e\u0574\u058d\u0556\u054f\u0594\u0556\u0556\u058d\u0555\u059c\u055d\u0574\u057e\u059b\u0575\u0597\u0590\u05a0\u055a\u059a\u0563\u0577\u0578\u05a2\u0597\u059e\u057c\u059e\u0587\u05a3\u05a3\u05b6\u05b6\u0597\u057c", (byte) 88, 70);
            break;
          case 1:
            encryptedStrings[0] = MessageStrings.restore("\u0585\u055e\u055b\u058e\u055f\u057b\u0568\u0588\u0592\u0586\u0583\u0584\u0576\u0591\u0555\u0590\u0579\u0578\u059f\u058d\u0573\u057a\u0599\u058f\u059a\u0561\u055f\u059b\u055f\u0567\u0588\u059e", (byte) 88, 69);
            encryptedStrings[1] = NoticeStrings.unscramble("\u0167\u01a5\u019a\u01a4\u016a\u01a8\u0185\u0179\u0179\u018f\u01a8\u01a3\u01a7\u0181\u016d\u01b3\u01b2\u0197\u0184\u0179\u0190\u01ad\u0191\u0179\u01b5\u019d\u01bc\u01a4\u01ba\u019b\u01af\u01af\u019c\u01c1\u01b4\u0189\u01ca\u01ae\u01a2\u0198\u01ab\u0189\u01cc\u0197", (byte) 88, 66);
            encryptedStrings[2] = MessageStrings.restore("\u054c\u058a\u057f\u0589\u054f\u058d\u056a\u055e\u055e\u0574\u058d\u0556\u054f\u0594\u0556\u0556\u058d\u0555\u059c\u055d\u0574\u057c\u057f\u058c\u057b\u0562\u058f\u059c\u0573\u0574\u055d\u0586\u0595\u0582\u056d\u0568\u057a\u05ae\u0582\u0586\u058f\u0574\u0570\u0596\u058e\u0587\u0592\u0585\u0587\u05b8\u05bd\u05a8\u057b\u057a\u059f\u05be\u0580\u0580\u05a2\u05be\u057b\u0589\u057d\u059d\u05ac\u05c9\u05a0\u05c8\u05c6\u058a\u0585\u05a4\u05d3\u05c6\u05cd\u059c", (byte) 88, 69);
            encryptedStrings[3] = ActionStrings.unmask("\u04fe\u04f5\u04f6\u0531\u0537\u04f7\u04f8\u0527\u0534\u0519\u0532\u0505", (byte) 88, 68);
            encryptedStrings[4] = NoticeStrings.reveal("\u054c\u058a\u057f\u0589\u054f\u058d\u056a\u055e\u055e\u0574\u058d\u0556\u054f\u0594\u0556\u0556\u058d\u0555\u059c\u055d\u0574\u057e\u059b\u0575\u0597\u0590\u05a0\u055a\u059a\u0563\u0577\u0578\u058b\u057f\u0584\u058f\u0579\u05b0\u05a8\u057c\u058a\u058d\u05b5\u056e\u0571\u05a2\u05b8\u0592\u058f\u058f\u057e\u05ad\u0578\u058a\u0587\u0588", (byte) 88, 70);
            break;
          case 2:
            encryptedStrings[0] = ErrorMessageDecoder.unmask("\u0502\u0512\u0534\u0506\u050d\u0504\u04ee\u051a\u0532\u04ff\u051f\u0539\u0543\u0536\u04fd\u0532\u052f\u0530\u0536\u054a\u052b\u0549\u0510\u0511", (byte) 88, 68);
            break;
          case 4:
            encryptedStrings[0] = PermissionStrings.decode("\u0180\u0183\u01a4\u017e\u0168\u01aa\u0165\u01af\u01a6\u018d\u01a1\u0192\u018a\u01aa\u0175\u0196\u018e\u0183\u01b7\u0175\u0190\u019d\u018c\u0194\u01bb\u0190\u019a\u01c3\u019a\u0181\u019c\u01a0", (byte) 88, 65);
            break;
          default:
            break;
        }
      }
    } catch (Throwable thrown) {
      // Rethrows any failure unchanged, so a problem during static setup fails class
      // initialisation with the original throwable as its cause.
      throw sneakyThrow(thrown);
    }
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast to T is erased at runtime, so the original throwable is thrown as is and
    // no checked exception has to be declared. The return type only lets callers write throw.
    throw (T) thrown;
  }

  // Each of the following resolves one encrypted string through a call site bootstrapped by c.
  private static String permissionPrefix(int index, long key) {
    // Cell 0 holds this method's linked call site. On the first call the site is built and stored,
    // and later calls reuse whatever the cell holds.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
    if (linked == null) {
      try {
        // The lookup passed here is this class's, so the bootstrap can find the private method a.
        linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
      } catch (LinkageError error) {
        // A link failure is stored as well, so every later call rethrows the same error instead of
        // trying to link again.
        linked = CallSiteLinkage.keep(0, null, error);
      }
    }
    try {
      // invokeExact requires the exact (int, long) to String shape; the target's type was checked
      // against siteType when the site was built.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      // Errors thrown by a or stored link errors pass through unchanged, without being wrapped.
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle() {
    // Cell 1 is kept for the bootstrap handle and shared by all five resolvers; only the first
    // lookup that stores a result counts.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChannelManagerImpl.class, "c", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        // A reflective failure is turned into the matching LinkageError and stored, so callers see
        // an Error rather than a checked exception.
        linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    // Matches the (Lookup, String, MethodType) to Object signature of c; if the two differ,
    // findStatic fails.
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodType siteType() {
    Class<?>[] parameters = {int.class, long.class};
    // The (int, long) to String shape shared by a and every resolver's call site.
    return MethodType.methodType(String.class, parameters);
  }

  private static String nullFileMessage(int index, long key) {
    // Cell 2, same pattern as permissionPrefix; the site name passed to c only appears in its
    // error message.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(2, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static String shortNameMessage(int index, long key) {
    // Cell 3; the caller XORs two key fields before passing the key in.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", siteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static String channelFileSuffix(int index, long key) {
    // Cell 4 supplies the suffix that loadChannel requires file names to end with.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", siteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static String wrongSuffixMessage(int index, long key) {
    // Cell 5; the caller masks the index with wrongSuffixMask before passing it in.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", siteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(5, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Holds either a linked value or the LinkageError from trying to link it, one per cell; a cell
   * never changes once it is set.
   */
  private static final class CallSiteLinkage {
    /**
     * Six cells: cell 1 holds the bootstrap handle, and cells 0 and 2 to 5 hold the call sites of
     * the five resolvers.
     */
    static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(6);
    final Object value;
    final LinkageError error;
    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
    static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet keeps the first result stored. Reading the cell back, rather than returning
      // the new object, makes threads that race here all use the same value.
      cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
      return cells.get(cell);
    }
    Object get() {
      if (error != null) {
        // Stored failures are rethrown on each access, which matches how a failed link behaves
        // when it is resolved again.
        throw error;
      }
      return value;
    }
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        // Calls the bootstrap with the lookup, name and type; args[2] must be the expected
        // MethodType.
        Object callSite = bootstrap.invokeWithArguments(args);
        if (!(callSite instanceof CallSite)) {
          throw new ClassCastException();
        }
        // Rejects a site whose target type differs from the requested type, so the invokeExact
        // calls later cannot fail with a type mismatch.
        if (!((CallSite)callSite).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return callSite;
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }
    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        // Requires the bootstrap to take at least two parameters with a Lookup first; otherwise it
        // fails before invoking it.
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        // Passes the bootstrap's result through an identity handle typed by args[2], which casts
        // the value to that class.
        return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }
    static LinkageError failure(ReflectiveOperationException exception) {
      // A LinkageError that is already the cause is returned as it is instead of being wrapped.
      if (exception.getCause() instanceof LinkageError) {
        return (LinkageError)exception.getCause();
      }
      // IncompatibleClassChangeError is the fallback. The exception type checks below each replace
      // it, and at most one of them can match, since the three exception types are distinct.
      LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
      if (exception instanceof IllegalAccessException) {
        error = new IllegalAccessError(exception.getMessage());
      }
      if (exception instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(exception.getMessage());
      }
      if (exception instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(exception.getMessage());
      }
      // Sets the underlying cause, or the reflective exception itself when it has none, so the
      // error keeps its origin.
      error.initCause(exception.getCause() == null ? exception : exception.getCause());
      return error;
    }
    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      // Same erased-cast rethrow as sneakyThrow, used to pass failures out of the resolvers
      // unchanged.
      throw (T) throwable;
    }
  }
}
