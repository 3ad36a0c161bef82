/*
 * Produces random strings and integers: randomString picks each character from a given alphabet
 * with a SecureRandom, while randomInt and randomIntInRange draw from a shared java.util.Random.
 * The static initializer sets numeric constants, allocates the string caches and fills
 * encodedStrings before the two generators are created. Error messages for invalid ranges come
 * from message0 to message2, which link a MutableCallSite through bootstrap to the decrypting
 * method a. CallSiteCache keeps each linked site or linkage failure in a shared atomic array, so
 * every slot is stored once and reused.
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
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RandomTextUtil {

  private static int errorMaskC;

  private static long errorKeyC;

  /**
   * Shared generator behind randomInt, also handed out by getRandom.
   */
  private static final Random random;

  private static long errorKeyD;

  /**
   * Used only by randomString to pick characters.
   */
  private static final SecureRandom secureRandom;

  /**
   * Set in initStrings and XORed there with a fixed constant to derive the key bytes.
   */
  private static long desKey;

  /**
   * Base64 text per index, decrypted on demand by a into decodedStrings at the same index.
   */
  private static String[] encodedStrings;

  /**
   * Cache of decrypted strings; a null entry means that index has not been decoded yet.
   */
  private static String[] decodedStrings;

  private static int errorSiteC;

  /**
   * Passed unchanged as the index argument to message0.
   */
  private static int errorSiteA;

  private static int encodedCount;

  /**
   * XORed with errorKeyB to form the key argument of message0.
   */
  private static long errorKeyA;

  private static long errorKeyB;

  /**
   * First loop index in randomString, so a call yields length minus startIndex characters when
   * length is larger.
   */
  private static int startIndex;

  private static int errorSiteB;

  private static int decodedCount;

  private static int errorMaskB;

  /**
   * Returned by randomInt for a max of 0, because Random.nextInt rejects a bound of 0.
   */
  private static int zeroResult;

  static {
    RandomTextUtil.zeroResult = (0x0 >>> 252 | 0x0 << ~252 + 1) & ~0x0;
    RandomTextUtil.errorSiteA = 0x0 >>> 71 | 0x0 << ~71 + 1;
    RandomTextUtil.errorKeyA = Long.reverse(-8364109032472182511L);
    RandomTextUtil.errorKeyB = Long.reverse(7782220156096217088L);
    RandomTextUtil.errorSiteB = Integer.reverse(Integer.MIN_VALUE);
    RandomTextUtil.errorMaskB = -1 >>> 63 | -1 << ~63 + 1;
    RandomTextUtil.errorKeyC = Long.reverse(-1734810380982812399L);
    RandomTextUtil.errorSiteC = (0x40 >>> 37 | 0x40 << ~37 + 1) & ~0x0;
    RandomTextUtil.errorMaskC = (-1 >>> 88 | -1 << ~88 + 1) & ~0x0;
    RandomTextUtil.errorKeyD = Long.reverse(-1734810380982812399L);
    RandomTextUtil.startIndex = (0x0 >>> 118 | 0x0 << -118) & ~0x0;
    RandomTextUtil.decodedCount = Integer.reverse(-1073741824);
    RandomTextUtil.encodedCount = Integer.reverse(-1073741824);
    // Both caches must exist before initStrings runs, since it writes into encodedStrings.
    RandomTextUtil.decodedStrings = new String[RandomTextUtil.decodedCount];
    RandomTextUtil.encodedStrings = new String[RandomTextUtil.encodedCount];
    initStrings();
    // The generators are created after initStrings, so nothing it calls may use them.
    random = new Random();
    secureRandom = new SecureRandom();
  }

  // Named "a" because the bootstrap method looks it up by that name.
  private static String a(final int index, final long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // The caller's key is XORed with two fixed constants to give the 64-bit value whose bytes
    // become the DES key.
    final long key2 = key ^ 0x36L ^ 0x8ac586e408c12010L;
    // Decryption happens once per index; later calls return the cached string, so the key only
    // matters on the first call for that index.
    if (RandomTextUtil.decodedStrings[index] == null) {
      final Cipher cipher;
      final SecretKeyFactory skf;
      try  {
        cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      }
      catch (Exception e) {
        // A failed cipher or key factory lookup becomes an unchecked exception.
        throw new RuntimeException(MethodTypeDecoder.E("", (byte)13, 69));
      }
      byte[] bytes = new byte[8];
      // Splits key2 into eight bytes, most significant first: shifting left by 8 times i and then
      // right by 56 keeps byte i, e.g. i of 1 keeps bits 55 to 48.
      bytes[0] = (byte)(key2 >>> 56);
      for (int i = 1; i < 8; ++i) {
        bytes[i] = (byte)(key2 << i * 8 >>> 56);
      }
      // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, the DES block size.
      cipher.init(2, skf.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
      RandomTextUtil.decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(RandomTextUtil.encodedStrings[index])), StandardCharsets.UTF_8);
    }
    return RandomTextUtil.decodedStrings[index];
  }

  public static String randomStringFrom(final String text, final int length) {
    // The text's characters form the alphabet; a null text throws NullPointerException from
    // toCharArray.
    return randomString(text.toCharArray(), length);
  }

  public static int randomIntInRange(final int min, int max) {
    // Checks run in order: equal bounds, negative min, then non-positive max, each with its own
    // message; so a min of 0 is allowed but a max of 0 is not.
    if (min == max) {
      throw new IllegalArgumentException(message0(RandomTextUtil.errorSiteA, RandomTextUtil.errorKeyA ^ RandomTextUtil.errorKeyB));
    }
    if (min < 0) {
      throw new IllegalArgumentException(message1(RandomTextUtil.errorSiteB & RandomTextUtil.errorMaskB, RandomTextUtil.errorKeyC));
    }
    if (max <= 0) {
      throw new IllegalArgumentException(message2(RandomTextUtil.errorSiteC & RandomTextUtil.errorMaskC, RandomTextUtil.errorKeyD));
    }
    int realMin = min;
    // Bounds may come in either order; e.g. min 7 and max 3 swap to 3 and 7, giving 3 plus
    // randomInt(4), so 3 to 6 with the larger bound excluded.
    if (min > max) {
      realMin = max;
      max = min;
    }
    return realMin + randomInt(max - realMin);
  }

  public static int randomInt(final int max) {
    // A negative max reaches nextInt and throws IllegalArgumentException.
    return (max == 0) ? RandomTextUtil.zeroResult : RandomTextUtil.random.nextInt(max);
  }

  public static Random getRandom() {
    // Callers share this instance and its state with randomInt.
    return RandomTextUtil.random;
  }

  private static void initStrings() {
    try {
      RandomTextUtil.desKey = -8610817588883277871L;
      // Same derivation as in a: XOR with the shared constant, then eight bytes most significant
      // first.
      final long key3 = RandomTextUtil.desKey ^ 0x8ac586e408c12010L;
      final Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      final SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      final byte[] bytes = new byte[8];
      bytes[0] = (byte)(key3 >>> 56);
      for (int j = 1; j < 8; ++j) {
        bytes[j] = (byte)(key3 << j * 8 >>> 56);
      }
      cipher.init(2, skf.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
      // Fills encodedStrings slot by slot; each entry is later decrypted by a when first
      // requested.
      for (int STRING_COUNT = 1, i = 0; i < STRING_COUNT; ++i) {
        switch (i) {
          case 0: {
            RandomTextUtil.encodedStrings[0] = StringDecoder12.E("", (byte)85, 69);
            RandomTextUtil.encodedStrings[1] = StringDecoder18.E("", (byte)85, 69);
            RandomTextUtil.encodedStrings[2] = StringDecoder12.F("", (byte)85, 70);
            break;
          }
          case 1: {
            RandomTextUtil.encodedStrings[0] = MethodTypeDecoder.B("", (byte)85, 66);
            RandomTextUtil.encodedStrings[1] = StringDecoderM.B("", (byte)85, 66);
            RandomTextUtil.encodedStrings[2] = StringDecoder07.E("", (byte)85, 69);
            break;
          }
          case 2: {
            RandomTextUtil.encodedStrings[0] = StringDecoderQ.E("", (byte)85, 69);
            break;
          }
          case 4: {
            RandomTextUtil.encodedStrings[0] = MethodTypeDecoder.B("", (byte)85, 66);
            break;
          }
        }
      }
    }
    catch (Throwable t) {
      // Any failure, checked or not, escapes unchanged and so surfaces through class
      // initialization.
      throw $rethrow(t);
    }
  }

  public static String randomString(final char[] characters, final int length) {
    final StringBuilder sb = new StringBuilder();
    // Each character is drawn independently, with repeats allowed; an empty alphabet throws
    // IllegalArgumentException once the loop runs, and a length not above startIndex gives an
    // empty string.
    for (int i = RandomTextUtil.startIndex; i < length; ++i) {
      sb.append(characters[RandomTextUtil.secureRandom.nextInt(characters.length)]);
    }
    return sb.toString();
  }

  private static Object bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType methodType) {
    try {
      // Finds a static method of this class whose descriptor comes from DefaultKeys.F, then adapts
      // it with asType to the requested type inside a MutableCallSite.
      return new MutableCallSite(lookup.findStatic(RandomTextUtil.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DefaultKeys.F("", (byte)46, 70), RandomTextUtil.class.getClassLoader())).asType(methodType));
    }
    catch (Exception e) {
      // The message carries the requested name and type, and the original exception stays as the
      // cause.
      throw new RuntimeException(StringDecoder28.E("", (byte)46, 69) + name + MethodTypeDecoder.E("", (byte)46, 69) + methodType.toString(), e);
    }
  }

  public static String decodeFrom(final StringKeyI key, final int length) {
    // Uses the text field of key as the alphabet.
    return randomStringFrom(key.text, length);
  }

  private static <T extends Throwable> RuntimeException $rethrow(final Throwable t) throws T {
    // The cast is erased, so t is thrown as is and a checked exception needs no throws clause at
    // the caller.
    throw (T)t;
  }

  private static String message0(final int arg0, final long arg1) {
    // Slot 0 holds the linked site; on first use the bootstrap handle runs with this class's
    // lookup and messageType, and a LinkageError is cached so later calls rethrow it instead of
    // relinking.
    CallSiteCache linked = CallSiteCache.cells.get(0);
    if (linked == null) {
      try  { linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null); }
      catch (LinkageError error) { linked = CallSiteCache.keep(0, null, error); }  }
    // invokeExact needs the target type to be exactly (int, long) to String, which site has
    // already checked against messageType.
    try  { return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1); }
    catch (Throwable thrown) { throw CallSiteCache.pass(thrown); }
  }

  private static MethodHandle bootstrapHandle() {
    // Slot 1 caches the handle shared by all three message methods; reflective failures are turned
    // into a matching LinkageError before caching.
    CallSiteCache linked = CallSiteCache.cells.get(1);
    if (linked == null) {
      try  { linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(RandomTextUtil.class, "", bootstrapType()), null); }
      catch (ReflectiveOperationException error) { linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error)); }
      catch (LinkageError error)                 { linked = CallSiteCache.keep(1, null, error); }  }
    return (MethodHandle)linked.get();
  }

  private static MethodType bootstrapType() {
    // Lookup, name and type, returning Object: the shape bootstrap has.
    final Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodType messageType() {
    // The (int, long) to String shape shared by a and each message method.
    final Class<?>[] parameters = {int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }

  private static String message1(final int arg0, final long arg1) {
    // Same pattern as message0, using slot 2.
    CallSiteCache linked = CallSiteCache.cells.get(2);
    if (linked == null) {
      try  { linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null); }
      catch (LinkageError error) { linked = CallSiteCache.keep(2, null, error); }  }
    try  { return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1); }
    catch (Throwable thrown) { throw CallSiteCache.pass(thrown); }
  }

  private static String message2(final int arg0, final long arg1) {
    // Same pattern as message0, using slot 3.
    CallSiteCache linked = CallSiteCache.cells.get(3);
    if (linked == null) {
      try  { linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null); }
      catch (LinkageError error) { linked = CallSiteCache.keep(3, null, error); }  }
    try  { return (String)((CallSite)linked.get()).getTarget().invokeExact(arg0, arg1); }
    catch (Throwable thrown) { throw CallSiteCache.pass(thrown); }
  }

  /**
   * Holds either a linked value or the LinkageError from linking it; once stored, an entry is
   * never replaced.
   */
  private static final class CallSiteCache
  {
    /**
     * Slots 0, 2 and 3 serve message0 to message2; slot 1 holds the bootstrap handle.
     */
    static final AtomicReferenceArray<CallSiteCache> cells;
    final Object value;
    final LinkageError error;

    CallSiteCache(final Object value, final LinkageError error) {
      super();
      this.value = value;
      this.error = error;
    }

    static CallSiteCache keep(final int index, final Object value, final LinkageError error) {
      // compareAndSet keeps the first entry when threads race, so every caller reads the same site
      // or error.
      CallSiteCache.cells.compareAndSet(index, null, new CallSiteCache(value, error));
      return CallSiteCache.cells.get(index);
    }

    Object get() {
      // A cached failure is thrown again on each use.
      if (this.error != null) {
        throw this.error;
      }
      return this.value;
    }

    static Object site(final MethodHandle bootstrap, final Object... args) {
      try {
        final Object made = bootstrap.invokeWithArguments(args);
        // The result must be a CallSite whose target type equals the requested type in args[2];
        // any other failure becomes a BootstrapMethodError.
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite)made).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return made;
      }
      catch (Error error) {
        // Errors, LinkageError included, pass through unwrapped.
        throw error;
      }
      catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static {
      // Four slots, matching the indexes used by the message methods and bootstrapHandle.
      cells = new AtomicReferenceArray<>(4);
    }

    static Object constant(final MethodHandle bootstrap, final Object... args) {
      try {
        // Rejects a bootstrap that cannot take a Lookup first, then casts its result to the class
        // in args[2] through an identity handle.
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
      }
      catch (Error error) {
        throw error;
      }
      catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static LinkageError failure(final ReflectiveOperationException reflective) {
      // A LinkageError already inside the reflective exception is reused; otherwise its kind picks
      // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
      // IncompatibleClassChangeError as the default.
      if (reflective.getCause() instanceof LinkageError) {
        return (LinkageError)reflective.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(reflective.getMessage());
      if (reflective instanceof IllegalAccessException) {
        error = new IllegalAccessError(reflective.getMessage());
      }
      if (reflective instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(reflective.getMessage());
      }
      if (reflective instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(reflective.getMessage());
      }
      // The new error's cause is the underlying cause when there is one, otherwise the reflective
      // exception itself.
      error.initCause((reflective.getCause() == null) ? reflective : reflective.getCause());
      return error;
    }

    static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
      // Same erased-cast rethrow as $rethrow; the declared RuntimeException return lets callers
      // write throw pass(thrown) while any Throwable from invokeExact leaves unchanged.
      throw (T)t;
    }
  }
}
