/*
 * Implements a chat command that lists the members of the caller's group, taking each piece of
 * text it prints from an encrypted string table. Static setup fills encodedStrings from helper
 * classes. Each stringSiteN helper links once, through Linkage and the bootstrap method, to method
 * a. Method a DES-decrypts the entry at an index with a key derived from a long, and caches the
 * result in decodedStrings. Linkage cells keep either the linked object or the error, so each site
 * links once and a failed link fails the same way on every later call.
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
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * All state is static; an instance holds only what the constructor hands to AbstractChatCommand.
 */
public class GroupListCommand extends AbstractChatCommand<nChat> {

  // Binds a call site to the static method named "a" of this class.
  private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    // The target type is parsed from a descriptor with this class's loader, and the handle is
    // adapted with asType to the type the site asks for, so a signature mismatch fails here rather
    // than at call time.
    try {
      return new MutableCallSite(lookup.findStatic(GroupListCommand.class,
          new String(new byte[]{97}, StandardCharsets.UTF_8),
          MethodType.fromMethodDescriptorString(ChatStringsHelper.part("",  (byte) 101, 65),
          GroupListCommand.class.getClassLoader())).asType(type));
    } catch (Exception exception) {
      // Any failure (missing method, bad descriptor, asType mismatch) becomes a RuntimeException
      // naming the site; since that is not an Error, linkSite wraps it in BootstrapMethodError.
      throw new RuntimeException(BootstrapStrings.chunk("",  (byte) 101, 67) + name
          + BootstrapStrings.part("",  (byte) 101, 65) + type.toString(), exception);
    }
  }

  // Looked up by name from bootstrap; decrypts and caches the string at the given index.
  private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
      InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // The caller's key is mixed with fixed constants; initEncryptedStrings uses the same second
    // constant, so both derive key bytes the same way.
    long l = key ^ 0x43L ^ 0x5b718fd2bbda71cfL;
    // Decryption happens only on the first request for an index, and later calls return the cached
    // string; there is no lock, so two threads may both decrypt a slot and the last write stands.
    if (decodedStrings[index] == null) {
      Cipher cipher;
      SecretKeyFactory secretKeyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      } catch (Exception exception) {
        // Failing to obtain the cipher or key factory ends the lookup with an unchecked exception.
        throw new RuntimeException(ConfigStrings.fragment("",  (byte) 124, 69));
      }
      // The long is split big-endian into eight key bytes: byte b is l shifted left by b*8, then
      // right by 56, so for b=1 the top byte is dropped and the next one is kept.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (int) (l >>> 56);
      for (byte b = 1; b < 8; b++) {
        keyBytes[b] = (byte) (int) (l << b * 8 >>> 56);
      }
      SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(keyBytes));
      // Mode 2 is Cipher.DECRYPT_MODE, used with a fixed IV of eight zero bytes.
      cipher.init(2, secretKey, new IvParameterSpec(new byte[] {
          0, 0, 0, 0, 0, 0, 0, 0
        }));
      // The slot's text is Base64-decoded, decrypted and read as UTF-8; an index outside 0..11
      // throws ArrayIndexOutOfBoundsException.
      decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
    }
    return decodedStrings[index];
  }

  /**
   * Called once from the static block, after both arrays exist; it sets keyE and fills
   * encodedStrings.
   */
  private static void initEncryptedStrings() {
    try {
      keyE = 4900613508996775046L;
      long l = keyE ^ 0x5b718fd2bbda71cfL;
      Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (int) (l >>> 56);
      for (byte b = 1; b < 8; b++) {
        keyBytes[b] = (byte) (int) (l << b * 8 >>> 56);
      }
      SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(keyBytes));
      cipher.init(2, secretKey, new IvParameterSpec(new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0
          }));
      // The loop runs while i < b1; with b1 = 1 it runs once with i = 0, so the case 0 assignments
      // fill slots 0 to 11.
      int b1 = 1, i = 0;
      while (i < b1) {
        switch (i) {
          case 0:
            encodedStrings[0] = ChatStringsHelper.part("",  (byte) 72, 65);
            encodedStrings[1] = DescriptorDecoder2.slice("",  (byte) 72, 70);
            encodedStrings[2] = ChatStringsHelper.fragment("",  (byte) 72, 69);
            encodedStrings[3] = HelpStrings.part("",  (byte) 72, 65);
            encodedStrings[4] = ChatStringsHelper.piece("",  (byte) 72, 66);
            encodedStrings[5] = DescriptorDecoder.chunk("",  (byte) 72, 67);
            encodedStrings[6] = ErrorMessageDecoder.slice("",  (byte) 72, 70);
            encodedStrings[7] = Base64Util.fragment("",  (byte) 72, 69);
            encodedStrings[8] = MessageFormatterHelper.part("",  (byte) 72, 65);
            encodedStrings[9] = ExceptionMessages2.part("",  (byte) 72, 65);
            encodedStrings[10] = ExceptionMessages.slice("",  (byte) 72, 70);
            encodedStrings[11] = StringDecoderM.fragment("",  (byte) 72, 69);
            break;
          case 1:
            encodedStrings[0] = ConfigStrings.fragment("",  (byte) 72, 69);
            encodedStrings[1] = CommandStrings.segment("",  (byte) 72, 68);
            encodedStrings[2] = Base64Util.piece("",  (byte) 72, 66);
            encodedStrings[3] = CommandStrings.piece("",  (byte) 72, 66);
            encodedStrings[4] = PermissionStrings.part("",  (byte) 72, 65);
            encodedStrings[5] = NoticeStrings.fragment("",  (byte) 72, 69);
            encodedStrings[6] = ErrorMessageDecoder.piece("",  (byte) 72, 66);
            encodedStrings[7] = PlayerStrings.segment("",  (byte) 72, 68);
            encodedStrings[8] = MessageFormatterHelper.slice("",  (byte) 72, 70);
            encodedStrings[9] = StringDecoderEHelper.chunk("",  (byte) 72, 67);
            encodedStrings[10] = ChatChannelStrings.segment("",  (byte) 72, 68);
            encodedStrings[11] = ChatStringsHelper.chunk("",  (byte) 72, 67);
            break;
          case 2:
            encodedStrings[0] = StringDecoderEHelper.fragment("",  (byte) 72, 69);
            break;
          case 4:
            encodedStrings[0] = StringDecoderM.part("",  (byte) 72, 65);
            break;
        }
        i++;
      }
    } catch (Throwable throwable) {
      // Checked exceptions from the crypto calls escape unwrapped; thrown during class
      // initialization, a non-Error throwable surfaces as ExceptionInInitializerError.
      throw rethrow(throwable);
    }
  }

  /**
   * The command name comes from string site 0 and the usage text from site 1; class initialization
   * has already set every key field these calls read.
   */
  public GroupListCommand() {
    super(stringSite0(keyA, keyB ^ keyHighBits));
    enableAsync();
    setUsage(stringSite1(flagI & flagL, keyM));
  }

  @Override
  protected void execute(CommandSender2 sender, String label, String[] args) {
    // Only a RemoteChatPeer can be looked up through ChannelManager.of. Any other sender gets
    // PLAYER_ONLY, formatted with an empty argument array, because emptyArgs evaluates to 0.
    if (!(sender instanceof RemoteChatPeer)) {
      sender.sendMessage(Messages.PLAYER_ONLY.format(new Object[emptyArgs]));
      return;
    }
    RemoteChatPeer player = (RemoteChatPeer)sender;
    // The map is raw, and its values are cast to ChatPlayerRecord without a check, so a value of
    // another type throws ClassCastException inside the loop.
    Map members = ChannelManager.of(player).group().members();
    sender.sendMessage(stringSite2(flagQ, keyR ^ keyS));
    // The count line puts members.size() between a prefix and a suffix; with three members it
    // shows 3.
    sender.sendMessage(stringSite3(flagT & flagU, keyV) + members.size() + stringSite4(flagX, keyY ^ keyZ));
    for (ChatPlayerRecord se : (Collection<ChatPlayerRecord>) members.values()) {
      String playerName = se.getName();
      // A member with no name gets fallback text, so the line never prints "null".
      if (playerName == null)
        playerName = stringSite5(flagAd & flagAe, maskAf); 
      // In the server's toString text, one substring is replaced with another before the text is
      // framed by the prefix and suffix.
      sender.sendMessage(stringSite6(flagAg, keyAi) + playerName + stringSite7(maskAj, keyAk ^ keyAm) + se.getServer().toString()
          .replace(stringSite8(offsetA, keyAq ^ keyAr), stringSite9(flagAs, keyAt)) + stringSite10(flagAu, keyAv ^ maskA));
    } 
    // The closing line is sent even when the map is empty, giving header, count 0 and footer.
    sender.sendMessage(stringSite11(maskAx, keyAy ^ keyAz));
  }

  /**
   * The cast to T is erased, so the original throwable is thrown unchanged; the return type lets
   * callers write throw rethrow(...), which keeps the compiler's flow analysis satisfied.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Integer.reverse moves bits 29 and 28 of 805306368 to bits 2 and 3, giving 12, which sizes both
   * arrays for indices 0..11.
   */
  private static int decodedSize = Integer.reverse(805306368);

  private static int encodedSize = Integer.reverse(805306368);

  /**
   * Holds the cache of decrypted strings; a slot stays null until method a first decrypts it.
   */
  private static String[] decodedStrings = new String[decodedSize];

  /**
   * Holds the Base64 ciphertext for each index, filled by initEncryptedStrings.
   */
  private static String[] encodedStrings = new String[encodedSize];

  private static long keyE;

  static {
    // Static initializers run in textual order, so this block runs after the arrays above are
    // created; moving it above them would leave the arrays null when initEncryptedStrings writes
    // to them.
    initEncryptedStrings();
  }

  /**
   * Each int field below is an index argument and each long field, often XORed with another, a key
   * argument to one string site; all are set before any instance exists, because class
   * initialization finishes first.
   */
  private static int keyA = (0 >>> 241 | 0 << -241) & ~0;

  private static long keyB = Long.reverse(7006999147636998178L);

  private static long keyHighBits = Long.reverse(-4467570830351532032L);

  /**
   * On the first call, cell 0 is empty, so the site is linked through the bootstrap handle and
   * stored, or the LinkageError is stored instead. The call then goes through invokeExact, which
   * needs the exact (int,long)String shape that stringSiteType gives.
   */
  private static String stringSite0(int index, long key) {
    Linkage linkage;
    if ((linkage = Linkage.cells.get(0)) == null)
      try {
        linkage = Linkage.keep(0, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",  stringSiteType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(0, null, error);
      }
    try {
      return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
    } catch (Throwable throwable) {
      // Any throwable from the target passes through unwrapped.
      throw Linkage.pass(throwable);
    } 
  }

  private static int flagI = Integer.reverse(Integer.MIN_VALUE);

  private static int flagL = (-1 >>> 174 | -1 << -174) & ~0;

  private static long keyM = Long.reverse(-6683943719569309662L);

  private static int emptyArgs = 0 >>> 76 | 0 << ~76 + 1;

  private static int flagQ = (1073741824 >>> 189 | 1073741824 << -189) & ~0;

  private static long keyR = Long.reverse(7006999147636998178L);

  private static long keyS = Long.reverse(-4467570830351532032L);

  private static int flagT = Integer.reverse(-1073741824);

  private static int flagU = Integer.reverse(-1);

  private static long keyV = Long.reverse(-6683943719569309662L);

  private static int flagX = Integer.reverse(536870912);

  private static long keyY = Long.reverse(7006999147636998178L);

  private static long keyZ = Long.reverse(-4467570830351532032L);

  private static int flagAd = Integer.reverse(-1610612736);

  private static int flagAe = Integer.reverse(-1);

  private static long maskAf = Long.reverse(-6683943719569309662L);

  private static int flagAg = Integer.reverse(1610612736);

  private static long keyAi = Long.reverse(-6683943719569309662L);

  private static int maskAj = (917504 >>> 17 | 917504 << -17) & ~0;

  private static long keyAk = Long.reverse(7006999147636998178L);

  private static long keyAm = Long.reverse(-4467570830351532032L);

  private static int offsetA = 16777216 >>> 181 | 16777216 << ~181 + 1;

  private static long keyAq = Long.reverse(7006999147636998178L);

  private static long keyAr = Long.reverse(-4467570830351532032L);

  private static int flagAs = Integer.reverse(-1879048192);

  private static long keyAt = Long.reverse(-6683943719569309662L);

  private static int flagAu = (1342177280 >>> 91 | 1342177280 << ~91 + 1) & ~0;

  private static long keyAv = Long.reverse(7006999147636998178L);

  private static long maskA = Long.reverse(-4467570830351532032L);

  private static int maskAx = 369098752 >>> 57 | 369098752 << ~57 + 1;

  private static long keyAy = Long.reverse(7006999147636998178L);

  private static long keyAz = Long.reverse(-4467570830351532032L);

  /**
   * Follows the same pattern as stringSite0 but uses cell 2; cell 1 holds the bootstrap handle, so
   * the string sites use cells 0 and 2 to 12.
   */
  private static String stringSite1(int index, long key) {
    Linkage linkage;
    if ((linkage = Linkage.cells.get(2)) == null)
      try {
        linkage = Linkage.keep(2, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",  stringSiteType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(2, null, error);
      }
    try {
      return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    } 
  }

  /**
   * Same linking and invocation as stringSite0, using cell 3.
   */
  private static String stringSite2(int index, long key) {
    Linkage linkage;
    if ((linkage = Linkage.cells.get(3)) == null)
      try {
        linkage = Linkage.keep(3, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",  stringSiteType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(3, null, error);
      }
    try {
      return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    } 
  }

  /**
   * Same pattern, using cell 4.
   */
  private static String stringSite3(int index, long key) {
    Linkage linkage;
    if ((linkage = Linkage.cells.get(4)) == null)
      try {
        linkage = Linkage.keep(4, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",  stringSiteType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(4, null, error);
      }
    try {
      return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    } 
  }

  /**
   * Same pattern, using cell 5.
   */
  private static String stringSite4(int index, long key) {
    Linkage linkage;
    if ((linkage = Linkage.cells.get(5)) == null)
      try {
        linkage = Linkage.keep(5, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",  stringSiteType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(5, null, error);
      }
    try {
      return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    } 
  }

  /**
   * Same pattern, using cell 6.
   */
  private static String stringSite5(int index, long key) {
    Linkage linkage;
    if ((linkage = Linkage.cells.get(6)) == null)
      try {
        linkage = Linkage.keep(6, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",  stringSiteType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(6, null, error);
      }
    try {
      return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    } 
  }

  /**
   * Same pattern, using cell 7.
   */
  private static String stringSite6(int index, long key) {
    Linkage linkage;
    if ((linkage = Linkage.cells.get(7)) == null)
      try {
        linkage = Linkage.keep(7, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",  stringSiteType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(7, null, error);
      }
    try {
      return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    } 
  }

  /**
   * Same pattern, using cell 8.
   */
  private static String stringSite7(int index, long key) {
    Linkage linkage;
    if ((linkage = Linkage.cells.get(8)) == null)
      try {
        linkage = Linkage.keep(8, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",  stringSiteType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(8, null, error);
      }
    try {
      return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    } 
  }

  /**
   * Same pattern, using cell 9.
   */
  private static String stringSite8(int index, long key) {
    Linkage linkage;
    if ((linkage = Linkage.cells.get(9)) == null)
      try {
        linkage = Linkage.keep(9, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",  stringSiteType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(9, null, error);
      }
    try {
      return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    } 
  }

  /**
   * Same pattern, using cell 10.
   */
  private static String stringSite9(int index, long key) {
    Linkage linkage;
    if ((linkage = Linkage.cells.get(10)) == null)
      try {
        linkage = Linkage.keep(10, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",  stringSiteType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(10, null, error);
      }
    try {
      return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    } 
  }

  /**
   * Same pattern, using cell 11.
   */
  private static String stringSite10(int index, long key) {
    Linkage linkage;
    if ((linkage = Linkage.cells.get(11)) == null)
      try {
        linkage = Linkage.keep(11, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",  stringSiteType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(11, null, error);
      }
    try {
      return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    } 
  }

  /**
   * Same pattern, using cell 12, the last of the thirteen cells.
   */
  private static String stringSite11(int index, long key) {
    Linkage linkage;
    if ((linkage = Linkage.cells.get(12)) == null)
      try {
        linkage = Linkage.keep(12, Linkage.linkSite(bootstrapHandle(), MethodHandles.lookup(), "",  stringSiteType()), null);
      } catch (LinkageError error) {
        linkage = Linkage.keep(12, null, error);
      }
    try {
      return (String)((CallSite)linkage.get()).getTarget().invokeExact(index, key);
    } catch (Throwable throwable) {
      throw Linkage.pass(throwable);
    } 
  }

  /**
   * Caches the bootstrap handle in cell 1; a reflective failure is turned into a LinkageError by
   * failure, so it can be stored and rethrown the same way on each call.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linkage;
    if ((linkage = Linkage.cells.get(1)) == null)
      try {
        linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(GroupListCommand.class,  "", bootstrapType()), null);
      } catch (ReflectiveOperationException reflectiveOperationException) {
        linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
      } catch (LinkageError error) {
        linkage = Linkage.keep(1, null, error);
      }  
    return (MethodHandle)linkage.get();
  }

  /**
   * Gives (Lookup, String, MethodType)Object, which matches the signature of bootstrap.
   */
  private static MethodType bootstrapType() {
    Class<?>[] parameterTypes = { MethodHandles.Lookup.class, String.class,
        MethodType.class };
    return MethodType.methodType(Object.class, parameterTypes);
  }

  /**
   * Gives (int, long)String, which matches method a and the invokeExact calls; linkSite compares
   * each site's target type against it.
   */
  private static MethodType stringSiteType() {
    Class<?>[] parameterTypes = { int.class, long.class };
    return MethodType.methodType(String.class, parameterTypes);
  }

  /**
   * An immutable pair that holds either a linked value or the error that linking raised.
   */
  private static final class Linkage {
    final Object value;

    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * Thirteen slots, one for each string site plus cell 1 for the bootstrap handle.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(13);

    /**
     * compareAndSet fills only an empty cell, so when threads race, the first stored Linkage wins
     * and every caller gets that same one back.
     */
    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    /**
     * Rethrows the stored error on each call instead of returning a value.
     */
    Object get() {
      if (this.error != null)
        throw this.error; 
      return this.value;
    }

    /**
     * The arguments are lookup, name and type; the result must be a CallSite whose target type
     * equals arguments[2].
     */
    static Object linkSite(MethodHandle bootstrap, Object... arguments) {
      try {
        Object object = bootstrap.invokeWithArguments(arguments);
        if (object instanceof CallSite == false)
          throw new ClassCastException(); 
        if (!((CallSite)object).getTarget().type().equals(arguments[2]))
          throw new WrongMethodTypeException(); 
        return object;
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      } 
    }

    /**
     * The bootstrap must take at least two parameters with Lookup first. Its result passes through
     * an identity handle of the class in arguments[2], which checks or converts it to that type.
     */
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap
          .type().parameterType(0) != MethodHandles.Lookup.class)
          throw new BootstrapMethodError(); 
        return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      } 
    }

    /**
     * A cause that is already a LinkageError is reused. Otherwise the exception maps to
     * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with IncompatibleClassChangeError
     * as the default, keeping the original cause.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
      if (thrown.getCause() instanceof LinkageError)
        return (LinkageError)thrown.getCause(); 
      LinkageError linkageError = new IncompatibleClassChangeError(thrown.getMessage());
      if (thrown instanceof IllegalAccessException)
        linkageError = new IllegalAccessError(thrown.getMessage()); 
      if (thrown instanceof NoSuchMethodException)
        linkageError = new NoSuchMethodError(thrown.getMessage()); 
      if (thrown instanceof NoSuchFieldException)
        linkageError = new NoSuchFieldError(thrown.getMessage()); 
      linkageError.initCause((thrown.getCause() != null) ? thrown
          .getCause() : thrown);
      return linkageError;
    }

    /**
     * Throws its argument unchanged, with the erased cast to T hiding checked types, just like
     * rethrow.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T)thrown;
    }
  }
}
