/*
 * Supplies clan-related chat placeholders by looking up a player's SimpleClans membership and
 * returning clan data for three recognised keys. The placeholder keys, the source name and a
 * reflected method name are not literals; each comes from a small static accessor that links a
 * call site once and invokes its target with an index and a key. The static initializer has to run
 * first: it sizes the decoded and encoded string tables, fills the encoded table, then resolves
 * bootstrapName through the same accessor path. CallSiteLinker's shared atomic cells keep each
 * linked site, or its link failure, so later calls reuse it.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.sacredlabyrinth.phaed.simpleclans.Clan;
import net.sacredlabyrinth.phaed.simpleclans.ClanPlayer;
import net.sacredlabyrinth.phaed.simpleclans.SimpleClans;

import org.bukkit.entity.Player;

/**
 * Every lookup returns null when the player has no clan record or no clan, so callers of
 * formatMessage must handle null.
 */
public class ClanPlaceholders implements WordSource {

  /**
   * Plaintext cache, one slot per index; a null slot means that index has not been decrypted yet.
   */
  private static String[] decodedStrings;
  /**
   * Base64 ciphertexts filled by initEncodedStrings. With both counts at 9, the valid indices for
   * a are 0 to 8.
   */
  private static String[] encodedStrings;
  private static int decodedCount;
  private static int encodedCount;

  /**
   * Resolved once in the static initializer through cell 0, using index 8, the last valid slot.
   */
  private static final String bootstrapName;
  private static long bootstrapKey;
  private static int bootstrapIndex;

  static {
    // The counts must be set before the arrays are created, and the arrays must exist before
    // initEncodedStrings writes into them and before bootstrapName is resolved.
    bootstrapIndex = 8;
    // Long.reverse mirrors the bit order of the constant. The same reversed value is passed as the
    // key to most of the accessors below.
    bootstrapKey = Long.reverse(-8171177261181819024L);
    decodedCount = 9;
    encodedCount = 9;

    decodedStrings = new String[decodedCount];
    encodedStrings = new String[encodedCount];
    initEncodedStrings();

    bootstrapName = decodeBootstrapName(bootstrapIndex, bootstrapKey);
  }

  @Override
  public String[] getPlaceholders() {
    // Fixed order: decoded indices 4, 5 and 6 fill slots 0, 1 and 2.
    final String[] placeholders = new String[3];
    // The key is the XOR of two bit-reversed constants. getName builds the same key for index 7.
    placeholders[0x0] = decodeZeroIndex(4, Long.reverse(-100726728933890192L) ^ Long.reverse(8070450532247928832L));
    placeholders[0x1] = decodeTwoIndex(5, Long.reverse(-100726728933890192L) ^ Long.reverse(8070450532247928832L));
    placeholders[0x2] = decodeThreeIndex(6, Long.reverse(-8171177261181819024L));
    return placeholders;
  }

  @Override
  public String formatMessage(final Player player, final String s) {
    // Returns null when SimpleClans has no record for the player, before any clan data is read.
    final ClanPlayer clanPlayer = SimpleClans.getInstance().getClanManager().getClanPlayer(player);
    if (clanPlayer == null) {
      return null;
    }

    final Clan clan = clanPlayer.getClan();
    if (clan == null) {
      return null;
    }
    // -1 marks an unrecognised key, which falls through to default and returns null.
    int option = -1;
    // Matching on hashCode first and then equals is needed because distinct strings can share a
    // hash. A key with a matching hash but different text leaves option at -1.
    switch (s.hashCode()) {
      case -1332700098:
        // Decoded index 2 selects option 2, the clan's total KDR.
        if (!s.equals(decodeTagAction(2, Long.reverse(-8171177261181819024L)))) {
          break;
        }
        option = 2;
        break;
      case -170551596:
        // Decoded index 1 selects option 1, the clan name.
        if (!s.equals(decodeMemberAction(1, Long.reverse(-8171177261181819024L)))) {
          break;
        }
        option = 1;
        break;
      case 687240753:
        // Decoded index 0 selects option 0, the tag text.
        if (!s.equals(decodeLeadersAction(0, Long.reverse(-8171177261181819024L)))) {
          break;
        }
        option = 0;
        break;
    }

    switch (option) {
      case 0: {
        // Newer SimpleClans versions take a leader flag; fall back to the plain tag label otherwise
        try {
          // The method name comes from decoded index 3, and the method must take exactly one
          // primitive boolean.
          final Method method = Clan.class.getMethod(decodeReflectKey(3, Long.reverse(-8171177261181819024L)), new Class[]{Boolean.TYPE});
          // The boolean argument is true only when the clan's leader collection contains this
          // ClanPlayer.
          return (String) (method.invoke(clan, new Object[]{clan.getLeaders().contains(clanPlayer)}));
        }
        catch (NoSuchMethodError | NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
          try {
            // The fallback passes the raw tag label through ChatText.decodeAndTranslate. If
            // getTagLabel itself is missing at runtime, the placeholder yields null.
            return ChatText.decodeAndTranslate(clan.getTagLabel());
          }
          catch (NoSuchMethodError error) {
            return null;
          }
        }
      }

      case 1: {
        return clan.getName();
      }

      case 2: {
        // No rounding happens here; formatting of the KDR is left to TextFormatter.formatFixed.
        return TextFormatter.formatFixed(clan.getTotalKDR(), 2);
      }

      default: {
      }
    }

    return null;
  }

  @Override
  public String getName() {
    // Uses index 7 with the same XOR-built key as the first two placeholders.
    return (decodeName(7, Long.reverse(-100726728933890192L) ^ Long.reverse(8070450532247928832L)));
  }

  /**
   * The unchecked cast to T is erased at runtime, so any throwable, checked or not, leaves
   * unchanged without a throws clause. The RuntimeException return type lets callers write throw
   * rethrow(t).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable x)
      throws T {
    throw (T) x;
  }

  /**
   * Takes the standard bootstrap arguments (lookup, name, type). It finds a static method of this
   * class by name and a descriptor from ErrorCodec, adapts it to the requested type, and wraps it
   * in a MutableCallSite.
   */
  private static Object findBootstrap(MethodHandles.Lookup caller, String name,
      MethodType type) {
    try {
      Class<?> clazz = ClanPlaceholders.class;
      String methodName = new String(new byte[] { (byte) 97 },
          StandardCharsets.UTF_8);
      String methodTypeStr = ErrorCodec.decrypt("", (byte) 23, 66);
      MethodType mt = MethodType.fromMethodDescriptorString(
          methodTypeStr, clazz.getClassLoader());
      // findStatic fails if the descriptor does not match a static method here. asType then fails
      // if the requested type cannot be adapted, and both failures reach the catch below.
      MethodHandle real = caller.findStatic(clazz, methodName, mt);
      return new MutableCallSite(real.asType(type));
    } catch (Exception e) {
      // The message includes the requested name and type so a failed link shows which site was
      // asked for.
      String a = StringDecoder10.decode("", (byte) 23, 65) + name +
          StringDecoderThree.decrypt("", (byte) 23, 66) + type.toString();
      throw new RuntimeException(a, e);
    }
  }

  /**
   * Builds a DES key and cipher, then fills encodedStrings through a step loop.
   */
  private static void initEncodedStrings() {
    Cipher cipher = null;
    SecretKeyFactory keyFactory = null;
  
    try {
      long cipherKeyBits = 1073054608993311103L;
      // The same XOR constant is also mixed into the key in a.
      long obf = cipherKeyBits ^ 0x468dbb901fcca0ddL;
  
      cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
  
      keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
  
      byte[] keyData = new byte[8];
      // Splits the 64-bit value into 8 big-endian bytes. For example, 0x0102030405060708 gives
      // bytes 01 through 08: the shift left moves byte i to the top, and the unsigned shift right
      // brings it down to the low byte.
      keyData[0] = (byte)(obf >>> 56);
  
      for (int i = 1; i < 8; i++) {
        keyData[i] = (byte)(obf << (i * 8) >>> 56);
      }
  
      byte[] iv = new byte[8];
      DESKeySpec keySpec = new DESKeySpec(keyData);
      SecretKey key = keyFactory.generateSecret(keySpec);
  
      cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
  
      // With stepCount at 1 the loop makes a single pass with step 0, so case 0 fills all nine
      // slots.
      int stepCount = 1;
      int step = 0;
  
      while (step < stepCount) {
        switch (step) {
  
          case 0x0:
  
            encodedStrings[0x0] = StringDecoderB.unscramble("", (byte) 21, 69);
  
            encodedStrings[0x1] = DescriptorDecoder.unscramble("", (byte) 21, 69);
  
            encodedStrings[0x2] = StringDecoder9.decode("", (byte) 21, 65);
  
            encodedStrings[0x3] = PhraseCodec.unmask("", (byte) 21, 68);
  
            encodedStrings[0x4] = StringDecoder18.decrypt("", (byte) 21, 66);
  
            encodedStrings[0x5] = MessageFormatter.reveal("", (byte) 21, 70);
  
            encodedStrings[0x6] = StringDecoder9.decode("", (byte) 21, 65);
  
            encodedStrings[0x7] = DescriptorCodec.unscramble("", (byte) 21, 69);
  
            encodedStrings[0x8] = StringDecoder18.reveal("", (byte) 21, 70);
  
            break;
  
          case 0x2:
  
            encodedStrings[0x0] = StringDecoder9.decrypt("", (byte) 21, 66);
  
            break;
  
          case 0x1:
  
            encodedStrings[0x0] = StringDecoder17.decode("", (byte) 21, 65);
  
            encodedStrings[0x1] = ByteStringDecoder.unscramble("", (byte) 21, 69);
  
            encodedStrings[0x2] = StringDecoder5.unscramble("", (byte) 21, 69);
  
            encodedStrings[0x3] = StringDecoder18.unmask("", (byte) 21, 68);
  
            encodedStrings[0x4] = StringDecoderF.unscramble("", (byte) 21, 69);
  
            encodedStrings[0x5] = MessageFormatter.decode("", (byte) 21, 65);

            encodedStrings[0x6] = StringDecoderF.decode("", (byte) 21, 65);

            encodedStrings[0x7] = ErrorCodec.reveal("", (byte) 21, 70);

            encodedStrings[0x8] = StringDecoder16.unscramble("", (byte) 21, 69);

            break;
  
          case 0x4:
  
            encodedStrings[0x0] = StringDecoder4.unscramble("", (byte) 21, 69);
  
            break;
  
          default:
  
            break;
        }
        step++;
      }
  
    } catch (Throwable t) {
      // Any failure, checked or not, leaves the static initializer. A non-Error therefore surfaces
      // as ExceptionInInitializerError and the class cannot be used.
      throw rethrow(t);
    }
  }
  

  // Decrypts and caches an entry of encodedStrings; bound by name ("a") in findBootstrap
  private static String a(int idx, long key)
    throws InvalidAlgorithmParameterException, InvalidKeyException,
           InvalidKeySpecException, BadPaddingException,
           IllegalBlockSizeException {

    // Mixes the caller's key with 0xe and the shared constant before splitting it into key bytes
    // the same way initEncodedStrings does.
    long obfKey = key ^ 0xeL ^ 0x468dbb901fcca0ddL;

    // Decryption happens at most once per index per cached result. Concurrent first calls may both
    // decrypt, but they store the same text. An index outside 0 to 8 throws
    // ArrayIndexOutOfBoundsException.
    if (decodedStrings[idx] == null) {

      Cipher cipher = null;
      SecretKeyFactory keyFactory = null;

      try {
        cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

        keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

      } catch (Exception ignored) {
        // A failure to obtain the cipher or key factory becomes an unchecked exception with a
        // fixed message, and the original cause is dropped.
        throw new RuntimeException(
            StringDecoder16.unmask("", (byte) 109, 68));
      }

      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte)(obfKey >>> 56);

      for (int i = 1; i < 8; i++) {
          keyBytes[i] = (byte)(obfKey << (i * 8) >>> 56);
      }

      byte[] iv = new byte[8];

      DESKeySpec keySpec = new DESKeySpec(keyBytes);

      SecretKey secretKey = keyFactory.generateSecret(keySpec);

      cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));

      // The entry is Base64-decoded first, then decrypted in one doFinal call. Bad padding or a
      // wrong block length throws the declared checked exceptions, and nothing is cached.
      byte[] decodedBytes = cipher.doFinal(
          Base64.getDecoder().decode(encodedStrings[idx]));

      decodedStrings[idx] = new String(decodedBytes, StandardCharsets.UTF_8);
    }

    return decodedStrings[idx];
  }

  // Lazily links and caches call sites and method handles, remembering link failures
  private static final class CallSiteLinker {

    /**
     * Ten cells, one per accessor: 0 for bootstrapName, 1 for the bootstrap handle, and 2 to 9 for
     * the other accessors in declaration order.
     */
    static final AtomicReferenceArray<CallSiteLinker> cells =
        new AtomicReferenceArray<>(10);

    /**
     * Exactly one of value and error is meaningful; keep is always called with one of them null.
     */
    final Object value;
    final LinkageError error;

    CallSiteLinker(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet lets only the first stored result win under a race. Returning the cell's
     * current content makes every thread use that same linker.
     */
    static CallSiteLinker keep(int id, Object value, LinkageError error) {
      cells.compareAndSet(id, null, new CallSiteLinker(value, error));
      return cells.get(id);
    }

    /**
     * A stored LinkageError is rethrown on every call, so a failed link fails the same way each
     * time and is never retried.
     */
    Object get() {
      if (error != null) {
        throw error;
      } else {
        return value;
      }
    }

    /**
     * Invokes the bootstrap with (lookup, name, type) and requires a CallSite whose target type
     * equals args[2], the requested type. Errors pass through, and any other throwable is wrapped
     * in BootstrapMethodError.
     */
    static Object site(MethodHandle mh, Object... args) {
      try {
        Object result = mh.invokeWithArguments(args);
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        } else if (!((CallSite) result).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        } else {
          return result;
        }
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Requires a handle whose first of at least two parameters is a Lookup. Running the result
     * through identity of the class in args[2] forces it to that type.
     */
    static Object constant(MethodHandle mh, Object... args) {
      try {
        if (mh.type().parameterCount() < 2 ||
          mh.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }

        return MethodHandles.identity((Class<?>) args[2])
            .invoke(mh.invokeWithArguments(args));
      }
      catch (Error e) {
        throw e;
      }
      catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Maps a reflective exception to the matching LinkageError. For example, NoSuchMethodException
     * becomes NoSuchMethodError with the same message. A cause that is already a LinkageError is
     * returned as is.
     */
    static LinkageError failure(ReflectiveOperationException e) {
      if (e.getCause() instanceof LinkageError)
        return (LinkageError) e.getCause();

      LinkageError error =
          new IncompatibleClassChangeError(e.getMessage());

      if (e instanceof IllegalAccessException)
        error = new IllegalAccessError(e.getMessage());

      if (e instanceof NoSuchMethodException)
        error = new NoSuchMethodError(e.getMessage());

      if (e instanceof NoSuchFieldException)
        error = new NoSuchFieldError(e.getMessage());

      // Keeps the underlying cause when there is one, otherwise the reflective exception itself,
      // so the stack trace still shows the origin.
      error.initCause(e.getCause() == null ? e : e.getCause());
      return error;
    }

    /**
     * Same erased-cast technique as rethrow, letting accessors throw whatever the call-site target
     * threw.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }

  /**
   * Links cell 0 once. Later calls skip linking and go straight to the cached site.
   */
  private static String decodeBootstrapName(int i1, long key) {
    CallSiteLinker linker = CallSiteLinker.cells.get(0);
    if (linker == null) {
      try {
        MethodHandle bootstrap = bootstrapHandle();

        MethodHandles.Lookup lookup = MethodHandles.lookup();
        String name = "";
        MethodType type = stringType();

        linker = CallSiteLinker.keep(0,
            CallSiteLinker.site(bootstrap, lookup, name, type), null);
      }
      catch (LinkageError e) {
        linker = CallSiteLinker.keep(0, null, e);
      }
    }

    try {
      // invokeExact needs the call's static type to be exactly (int, long)String; the cast and the
      // int and long parameters supply that.
      return (String) ((CallSite) linker.get())
          .getTarget().invokeExact(i1, key);
    }
    catch (Throwable t) {
      throw CallSiteLinker.pass(t);
    }
  }

  /**
   * Cell 1 is shared by every accessor, so the bootstrap handle is looked up once. A reflective
   * failure is stored as the matching LinkageError.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteLinker linker = CallSiteLinker.cells.get(1);
    if (linker == null) {
      try {
        linker = CallSiteLinker.keep(1,
            MethodHandles.lookup().findStatic(ClanPlaceholders.class,
                "", bootstrapType()), null);

      } catch (ReflectiveOperationException e) {
        linker = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));

      } catch (LinkageError e) {
        linker = CallSiteLinker.keep(1, null, e);
      }
    }

    return (MethodHandle) linker.get();
  }

  /**
   * Shape (Lookup, String, MethodType) returning Object, matching the three arguments site passes.
   */
  private static MethodType bootstrapType() {
    Class<?>[] parameterTypes = new Class[3];
    parameterTypes[0] = MethodHandles.Lookup.class;
    parameterTypes[1] = String.class;
    parameterTypes[2] = MethodType.class;

    return MethodType.methodType(Object.class, parameterTypes);
  }

  /**
   * Shape (int, long) returning String, matching every accessor's invokeExact call.
   */
  private static MethodType stringType() {
    Class<?>[] parameterTypes = new Class[2];
    parameterTypes[0] = int.class;
    parameterTypes[1] = long.class;

    return MethodType.methodType(String.class, parameterTypes);
  }

  /**
   * Cell 2, used for the first placeholder (index 4).
   */
  private static String decodeZeroIndex(int i1, long key) {
    CallSiteLinker linker = CallSiteLinker.cells.get(2);

    if (linker == null) {
      try {
        MethodHandle bootstrap = bootstrapHandle();

        MethodHandles.Lookup lookup = MethodHandles.lookup();
        String name = "";
        MethodType type = stringType();

        linker = CallSiteLinker.keep(2,
            CallSiteLinker.site(bootstrap, lookup, name, type), null);
      }
      catch (LinkageError e) {
        linker = CallSiteLinker.keep(2, null, e);
      }
    }

    try {
      return (String) ((CallSite) linker.get())
          .getTarget().invokeExact(i1, key);
    }
    catch (Throwable t) {
      throw CallSiteLinker.pass(t);
    }
  }

  /**
   * Cell 3, used for the second placeholder (index 5).
   */
  private static String decodeTwoIndex(int i1, long key) {
    CallSiteLinker linker = CallSiteLinker.cells.get(3);

    if (linker == null) {
      try {
        MethodHandle bootstrap = bootstrapHandle();

        MethodHandles.Lookup lookup = MethodHandles.lookup();
        String name = "";
        MethodType type = stringType();

        linker = CallSiteLinker.keep(3,
            CallSiteLinker.site(bootstrap, lookup, name, type), null);
      }
      catch (LinkageError e) {
        linker = CallSiteLinker.keep(3, null, e);
      }
    }

    try {
      return (String) ((CallSite) linker.get())
          .getTarget().invokeExact(i1, key);
    }
    catch (Throwable t) {
      throw CallSiteLinker.pass(t);
    }
  }

  /**
   * Cell 4, used for the third placeholder (index 6).
   */
  private static String decodeThreeIndex(int i1, long key) {
    CallSiteLinker linker = CallSiteLinker.cells.get(4);

    if (linker == null) {
      try {
        MethodHandle bootstrap = bootstrapHandle();

        MethodHandles.Lookup lookup = MethodHandles.lookup();
        String name = "";
        MethodType type = stringType();

        linker = CallSiteLinker.keep(4,
            CallSiteLinker.site(bootstrap, lookup, name, type), null);
      }
      catch (LinkageError e) {
        linker = CallSiteLinker.keep(4, null, e);
      }
    }

    try {
      return (String) ((CallSite) linker.get())
          .getTarget().invokeExact(i1, key);
    }
    catch (Throwable t) {
      throw CallSiteLinker.pass(t);
    }
  }

  /**
   * Cell 5, used to confirm the KDR key (index 2).
   */
  private static String decodeTagAction(int i1, long key) {
    CallSiteLinker linker = CallSiteLinker.cells.get(5);

    if (linker == null) {
      try {
        MethodHandle bootstrap = bootstrapHandle();

        MethodHandles.Lookup lookup = MethodHandles.lookup();
        String name = "";
        MethodType type = stringType();

        linker = CallSiteLinker.keep(5,
            CallSiteLinker.site(bootstrap, lookup, name, type), null);
      }
      catch (LinkageError e) {
        linker = CallSiteLinker.keep(5, null, e);
      }
    }

    try {
      return (String) ((CallSite) linker.get())
          .getTarget().invokeExact(i1, key);
    }
    catch (Throwable t) {
      throw CallSiteLinker.pass(t);
    }
  }

  /**
   * Cell 6, used to confirm the name key (index 1).
   */
  private static String decodeMemberAction(int i1, long key) {
    CallSiteLinker linker = CallSiteLinker.cells.get(6);

    if (linker == null) {
      try {
        MethodHandle bootstrap = bootstrapHandle();

        MethodHandles.Lookup lookup = MethodHandles.lookup();
        String name = "";
        MethodType type = stringType();

        linker = CallSiteLinker.keep(6,
            CallSiteLinker.site(bootstrap, lookup, name, type), null);
      }
      catch (LinkageError e) {
        linker = CallSiteLinker.keep(6, null, e);
      }
    }

    try {
      return (String) ((CallSite) linker.get())
          .getTarget().invokeExact(i1, key);
    }
    catch (Throwable t) {
      throw CallSiteLinker.pass(t);
    }
  }

  /**
   * Cell 7, used to confirm the tag key (index 0).
   */
  private static String decodeLeadersAction(int i1, long key) {
    CallSiteLinker linker = CallSiteLinker.cells.get(7);

    if (linker == null) {
      try {
        MethodHandle bootstrap = bootstrapHandle();

        MethodHandles.Lookup lookup = MethodHandles.lookup();
        String name = "";
        MethodType type = stringType();

        linker = CallSiteLinker.keep(7,
            CallSiteLinker.site(bootstrap, lookup, name, type), null);
      }
      catch (LinkageError e) {
        linker = CallSiteLinker.keep(7, null, e);
      }
    }

    try {
      return (String) ((CallSite) linker.get())
          .getTarget().invokeExact(i1, key);
    }
    catch (Throwable t) {
      throw CallSiteLinker.pass(t);
    }
  }

  /**
   * Cell 8, used for the reflected Clan method name (index 3).
   */
  private static String decodeReflectKey(int i1, long key) {
    CallSiteLinker linker = CallSiteLinker.cells.get(8);

    if (linker == null) {
      try {
        MethodHandle bootstrap = bootstrapHandle();

        MethodHandles.Lookup lookup = MethodHandles.lookup();
        String name = "";
        MethodType type = stringType();

        linker = CallSiteLinker.keep(8,
            CallSiteLinker.site(bootstrap, lookup, name, type), null);
      }
      catch (LinkageError e) {
        linker = CallSiteLinker.keep(8, null, e);
      }
    }

    try {
      return (String) ((CallSite) linker.get())
          .getTarget().invokeExact(i1, key);
    }
    catch (Throwable t) {
      throw CallSiteLinker.pass(t);
    }
  }

  /**
   * Cell 9, the last one, used by getName (index 7).
   */
  private static String decodeName(int i1, long key) {
    CallSiteLinker linker = CallSiteLinker.cells.get(9);

    if (linker == null) {
      try {
        MethodHandle bootstrap = bootstrapHandle();

        MethodHandles.Lookup lookup = MethodHandles.lookup();
        String name = "";
        MethodType type = stringType();

        linker = CallSiteLinker.keep(9,
            CallSiteLinker.site(bootstrap, lookup, name, type), null);
      }
      catch (LinkageError e) {
        linker = CallSiteLinker.keep(9, null, e);
      }
    }

    try {
      return (String) ((CallSite) linker.get())
          .getTarget().invokeExact(i1, key);
    }
    catch (Throwable t) {
      throw CallSiteLinker.pass(t);
    }
  }
}
