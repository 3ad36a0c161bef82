/*
 * Holds a module's name, version, entry list and optional path, and builds its text form by
 * joining those values with pieces of text produced at run time. Each piece comes from one of five
 * helpers that link a CallSite once through a shared bootstrap handle, cache the link in a
 * six-slot atomic array, and invoke the site's target with an index and a long key. The bootstrap
 * binds each site to a decoder that DES-decrypts a Base64 entry from a static table and caches the
 * result per slot. The static initializer must run first, because it sizes both tables and fills
 * the encrypted one.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ModuleInfo {

  /**
   * The seed and mask fields are set once in the static initializer and are only combined into the
   * (index, key) pairs that toString passes to the text helpers.
   */
  private static long seedA;
  private static int rotMask;
  private static int maskB;
  private static long seedB;
  private static int maskD;
  private static long seedC;
  private static long seedD;
  private static int maskC;
  private static long seedE;
  private static long seedF;
  private static int maskA;
  private static long seedG;
  /**
   * Both counts come out as 5 (the reversed bits 31 and 29 land on bits 0 and 2), so slots 0 to 4
   * are valid.
   */
  private static int decodedCount;
  private static int encodedCount;
  /**
   * Cache of decrypted text per slot; a null entry means that slot has not been decrypted yet.
   */
  private static String[] decodedStrings;
  /**
   * Base64 cipher text per slot, filled by initStrings before any decoding.
   */
  private static String[] encodedStrings;
  private static long cipherKey;
  /**
   * Integer.reverse(0) is 0, so the first text helper is asked for slot 0.
   */
  private static int zeroMask = Integer.reverse(0);

  /**
   * The constructor keeps the caller's list reference without copying, so getEntries returns that
   * same list and changes made through either side are shared.
   */
  private final List<String> entries;
  private final @Nullable Path path;
  private final String name;
  private final String version;

  /**
   * Stores the arguments without checks; a null path is allowed and prints as null in toString
   * through string concatenation.
   */
  public ModuleInfo(String name, String version, List<String> entries, @Nullable Path path) {
    this.name = name;
    this.version = version;
    this.entries = entries;
    this.path = path;
  }

  public String getName() {
    return this.name;
  }

  public String getVersion() {
    return this.version;
  }

  public List<String> getEntries() {
    return this.entries;
  }

  public @Nullable Path getPath() {
    return this.path;
  }

  @Override
  public String toString() {
    // Pieces are evaluated left to right, so the first call here links the call sites. The slot
    // indices trace as 0, 1 (rotMask is 1 because 159 and -159 reduce to shifts of 31 and 1, and
    // maskB is -1), 2, 3 and 4. Any linking or decryption failure escapes unchecked from toString.
    return namePrefix(zeroMask, seedA) + this.getName() + versionPrefix(rotMask & maskB, seedB) + this.getVersion() + entriesPrefix(maskD, seedC ^ seedD) + this.getEntries() + pathPrefix(maskC, seedE ^ seedF) + this.getPath() + closingText(maskA, seedG);
  }

  // Decrypts and caches the string in the given slot; looked up by name from the call-site bootstrap.
  private static String a(int n, long l) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // The per-call key is the caller's long XORed with two constants; only the key that matches a
    // slot's encryption yields readable text.
    long l2 = l ^ 34L ^ 0x2f276e0c52e70f22L;
    // Decryption runs only on the first request for a slot. Two threads may both decrypt, but they
    // write the same text, so the cache stays consistent.
    if (decodedStrings[n] == null) {
      Cipher cipher;
      SecretKeyFactory secretKeyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      }
      catch (Exception exception) {
        // A failure to obtain the cipher or key factory becomes an unchecked exception instead of
        // the declared checked ones.
        throw new RuntimeException(ErrorMessages.unpack("", (byte) 117, 70));
      }
      // Splits the 64-bit key big-endian into 8 bytes: byte 0 is the top 8 bits, and byte n is the
      // key shifted left by n*8 and then right by 56, so n=7 gives the lowest byte.
      byte[] byArray = new byte[8];
      byArray[0] = (byte)(l2 >>> 56);
      int n2 = 1;
      while (n2 < 8) {
        byArray[n2] = (byte)(l2 << n2 * 8 >>> 56);
        ++n2;
      }
      // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
      cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
      // Decoding is Base64 first, then decryption, then UTF-8 to text.
      decodedStrings[n] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[n])), StandardCharsets.UTF_8);
    }
    return decodedStrings[n];
  }

  // Bootstrap for the string call sites; links them to the decoder method above.
  private static Object c(MethodHandles.Lookup lookup, String s, MethodType type) {
    try {
      // Finds the decoder by name with the descriptor from Descriptors, then adapts it with asType
      // to the type the site requests, so invokeExact later matches exactly.
      return new MutableCallSite(lookup.findStatic(ModuleInfo.class,
          new String(new byte[]{97}, StandardCharsets.UTF_8),
          MethodType.fromMethodDescriptorString(Descriptors.unshift("", (byte) 83, 67), ModuleInfo.class.getClassLoader())).asType(type));
    }
    catch (Exception e) {
      // The error text includes the site name and requested type to identify which link failed.
      throw new RuntimeException(ErrorMessages.unpack("", (byte) 83, 70) + s
          + ErrorDetails.unpack("", (byte) 83, 70)
          + type.toString(), e);
    }
  }

  static {
    seedA = Long.reverse(-8757555544415970770L);
    rotMask = Integer.MIN_VALUE >>> '\u009f' | Integer.MIN_VALUE << -159;
    maskB = Integer.reverse(-1);
    seedB = Long.reverse(-8757555544415970770L);
    maskD = Integer.reverse(0x40000000);
    seedC = Long.reverse(-4434099902140294610L);
    seedD = Long.reverse(4899916394579099648L);
    maskC = Integer.reverse(0xC0000000);
    seedE = Long.reverse(-4434099902140294610L);
    seedF = Long.reverse(4899916394579099648L);
    maskA = Integer.reverse(536870912);
    seedG = Long.reverse(-8757555544415970770L);
    decodedCount = Integer.reverse(-1610612736);
    encodedCount = Integer.reverse(-1610612736);
    // Both tables are allocated before initStrings runs, because it writes into encodedStrings.
    decodedStrings = new String[decodedCount];
    encodedStrings = new String[encodedCount];
    ModuleInfo.initStrings();
  }

  // Fills the table of encrypted strings.
  private static void initStrings() {
    try {
      long l = 8384200863284424259L;
      // Keeps the key in a static field; the decryption key below is derived from it by XOR.
      cipherKey = l;
      long l2 = cipherKey ^ 0x2f276e0c52e70f22L;
      Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      // Same big-endian byte split as in the decoder.
      byte[] byArray = new byte[8];
      byArray[0] = (byte)(l2 >>> 56);
      int n = 1;
      while (n < 8) {
        byArray[n] = (byte)(l2 << n * 8 >>> 56);
        ++n;
      }
      cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
      n = 1;
      int n2 = 0;
      while (n2 < n) {
        switch (n2) {
          case 0: {
            // Fills slots 0 to 4, the same slots that the text helpers request.
            encodedStrings[0] = CipherChunks.unswap("", (byte) 23, 69);
            encodedStrings[1] = CipherBlocks.unmask("", (byte) 23, 66);
            encodedStrings[2] = CipherSegments.unrotate("", (byte) 23, 68);
            encodedStrings[3] = CipherBlocks.unswap("", (byte) 23, 69);
            encodedStrings[4] = CipherSegments.unshift("", (byte) 23, 67);
            break;
          }
          case 1: {
            encodedStrings[0] = CipherParts.unswap("", (byte) 23, 69);
            encodedStrings[1] = CipherChunks.unrotate("", (byte) 23, 68);
            encodedStrings[2] = CipherPieces.unpack("", (byte) 23, 70);
            encodedStrings[3] = CipherFragments.unscramble("", (byte) 23, 65);
            encodedStrings[4] = CipherSlices.unshift("", (byte) 23, 67);
            break;
          }
          case 2: {
            encodedStrings[0] = CipherRecords.unmask("", (byte) 23, 66);
            break;
          }
          case 4: {
            encodedStrings[0] = CipherEntries.unshift("", (byte) 23, 67);
          }
        }
        ++n2;
      }
    }
    catch (Throwable throwable) {
      // Any Throwable, including checked crypto exceptions, is rethrown unchanged, so it surfaces
      // from class initialization.
      throw ModuleInfo.rethrow(throwable);
    }
  }

  /**
   * The cast to T is erased, so a checked exception leaves without being declared; the return type
   * lets callers write throw rethrow(t) to satisfy flow analysis.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Links cell 0 only once; if linking fails, the error is stored, so every later call rethrows
   * the same error instead of retrying.
   */
  private static String namePrefix(int index, long key) {
    CallSiteLink linked = CallSiteLink.cells.get(0);
    if (linked == null) {
      try {
        // keep uses compareAndSet, so under a race the first stored link wins and both threads
        // continue with it.
        linked = CallSiteLink.keep(0, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      }
      catch (LinkageError error) {
        linked = CallSiteLink.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs exactly (int, long)String, which site() checked against the target type.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown) {
      throw CallSiteLink.pass(thrown);
    }
  }

  /**
   * Cell 1 holds the bootstrap handle shared by all five helpers; reflective failures are
   * converted to a LinkageError and cached like link failures.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteLink linked = CallSiteLink.cells.get(1);
    if (linked == null) {
      try {
        linked = CallSiteLink.keep(1,
            MethodHandles.lookup().findStatic(ModuleInfo.class, "", bootstrapType()), null);
      }
      catch (ReflectiveOperationException error) {
        linked = CallSiteLink.keep(1, null, CallSiteLink.failure(error));
      }
      catch (LinkageError error) {
        linked = CallSiteLink.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    // Matches the bootstrap signature (Lookup, String, MethodType) returning Object.
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodType siteType() {
    // The (int, long)String shape matches the decoder and the helpers' invokeExact calls.
    Class<?>[] parameters = {int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }

  /**
   * Same scheme as namePrefix, using cell 2.
   */
  private static String versionPrefix(int index, long key) {
    CallSiteLink linked = CallSiteLink.cells.get(2);
    if (linked == null) {
      try {
        linked = CallSiteLink.keep(2, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      }
      catch (LinkageError error) {
        linked = CallSiteLink.keep(2, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown) {
      throw CallSiteLink.pass(thrown);
    }
  }

  /**
   * Same scheme, using cell 3.
   */
  private static String entriesPrefix(int index, long key) {
    CallSiteLink linked = CallSiteLink.cells.get(3);
    if (linked == null) {
      try {
        linked = CallSiteLink.keep(3, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      }
      catch (LinkageError error) {
        linked = CallSiteLink.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown) {
      throw CallSiteLink.pass(thrown);
    }
  }

  /**
   * Same scheme, using cell 4.
   */
  private static String pathPrefix(int index, long key) {
    CallSiteLink linked = CallSiteLink.cells.get(4);
    if (linked == null) {
      try {
        linked = CallSiteLink.keep(4, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      }
      catch (LinkageError error) {
        linked = CallSiteLink.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown) {
      throw CallSiteLink.pass(thrown);
    }
  }

  /**
   * Same scheme, using cell 5.
   */
  private static String closingText(int index, long key) {
    CallSiteLink linked = CallSiteLink.cells.get(5);
    if (linked == null) {
      try {
        linked = CallSiteLink.keep(5, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
      }
      catch (LinkageError error) {
        linked = CallSiteLink.keep(5, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown) {
      throw CallSiteLink.pass(thrown);
    }
  }

  /**
   * Holds either a linked value or the LinkageError from linking it; in the array, cell 1 is the
   * bootstrap handle and the other five are the helpers' call sites.
   */
  private static final class CallSiteLink {
    final LinkageError error;
    static final AtomicReferenceArray<CallSiteLink> cells = new AtomicReferenceArray<CallSiteLink>(6);
    final Object value;

    /**
     * Calls the bootstrap with (lookup, name, type); arguments[2] is the expected type, and Errors
     * pass through while other throwables become BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object ... arguments) {
      try {
        Object value = bootstrap.invokeWithArguments(arguments);
        if (value instanceof CallSite) {
          if (!((CallSite)value).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
          return value;
        }
        throw new ClassCastException();
      }
      catch (Error error) {
        throw error;
      }
      catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    CallSiteLink(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * Returns whatever ends up in the cell, which may be another thread's earlier entry rather
     * than the one passed in.
     */
    static CallSiteLink keep(int cell, Object value, LinkageError error) {
      CallSiteLink.cells.compareAndSet(cell, null, new CallSiteLink(value, error));
      return (CallSiteLink)CallSiteLink.cells.get(cell);
    }

    /**
     * Maps the reflective exception to the matching LinkageError subtype. For example, a
     * NoSuchMethodException without a cause becomes a NoSuchMethodError whose cause is that
     * exception.
     */
    static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
      if (reflectiveOperationException.getCause() instanceof LinkageError) return (LinkageError)reflectiveOperationException.getCause();
      LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
      if (reflectiveOperationException instanceof IllegalAccessException) {
        linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
      }
      if (reflectiveOperationException instanceof NoSuchMethodException) {
        linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
      }
      if (reflectiveOperationException instanceof NoSuchFieldException) {
        linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
      }
      linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
      return linkageError;
    }

    /**
     * Same erased-cast trick as rethrow, so checked throwables from invokeExact pass through
     * unchanged.
     */
    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      throw (T) throwable;
    }

    Object get() {
      // A cached failure is thrown on every access, so a failed link never retries.
      if (this.error != null) throw this.error;
      return this.value;
    }

    /**
     * Requires a bootstrap whose first parameter is Lookup and which takes at least two
     * parameters. The result passes through identity on the class in arguments[2], which casts it
     * or fails.
     */
    static Object constant(MethodHandle bootstrap, Object ... arguments) {
      try {
        MethodType target = bootstrap.type();
        if (target.parameterCount() < 2 || target.parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
        Object value = bootstrap.invokeWithArguments(arguments);
        return MethodHandles.identity((Class)arguments[2]).invoke(value);
      }
      catch (Error error) {
        throw error;
      }
      catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }
  }
}
