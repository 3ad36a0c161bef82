/*
 * Models a three-part server version (major, minor, patch), builds a fixed set of known versions
 * as constants, and parses the running server's version once from Bukkit.getVersion() in a static
 * initializer. The parse locates a marker, cuts the text at an end marker, drops any suffix, and
 * splits the rest into numeric parts; malformed input aborts class initialization. Every literal
 * text piece used in parsing and in toString comes from an accessor that links a call site once,
 * caches it in a CallSiteCache slot, and invokes it with an (index, key) pair to get decrypted
 * text from encryptedStrings. Static blocks must run in source order: the string tables are filled
 * first, then the constants, then the parse. Version comparison is lexicographic over major, then
 * minor, then patch.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.bukkit.Bukkit;

/**
 * Lombok generates getters for the three instance fields and equals/hashCode over them (static
 * fields are excluded), so two instances with equal parts are equal.
 */
@Getter
@EqualsAndHashCode
public class ServerVersion {

  // decrypted strings, filled on first use
  private static String[] cachedStrings = new String[167772160 >>> 120 | 167772160 << -120];
  /**
   * Holds Base64 ciphertext, filled by initEncryptedStrings; the index each accessor passes
   * selects an entry here and the matching slot in cachedStrings.
   */
  private static String[] encryptedStrings = new String[327680 >>> 207 | 327680 << -207];
  /**
   * Set inside initEncryptedStrings, not at declaration.
   */
  private static long cipherKey;

  // the string tables must be ready before any version text is read
  static {
    initEncryptedStrings();
  }

  /**
   * create only forwards to the constructor; these constants are built after the first static
   * block, so their construction never needs the string tables.
   */
  public static final ServerVersion v26_0 = create(26, 0, 0);
  public static final ServerVersion v1_21_7 = create(1, 21, 7);
  public static final ServerVersion v1_20_6 = create(1, 20, 6);
  public static final ServerVersion v1_20_2 = create(1, 20, 2);
  public static final ServerVersion v1_20 = create(1, 20, 0);
  public static final ServerVersion v1_19_4 = create(1, 19, 4);
  public static final ServerVersion v1_19_3 = create(1, 19, 3);
  public static final ServerVersion v1_19 = create(1, 19, 0);
  public static final ServerVersion v1_18 = create(1, 18, 0);
  public static final ServerVersion v1_17 = create(1, 17, 0);
  public static final ServerVersion v1_16 = create(1, 16, 0);
  public static final ServerVersion v1_15 = create(1, 15, 0);
  public static final ServerVersion v1_14 = create(1, 14, 0);
  public static final ServerVersion v1_13 = create(1, 13, 0);
  public static final ServerVersion v1_12 = create(1, 12, 0);
  public static final ServerVersion v1_11 = create(1, 11, 0);
  public static final ServerVersion v1_10 = create(1, 10, 0);
  public static final ServerVersion v1_9 = create(1, 9, 0);
  public static final ServerVersion v1_8 = create(1, 8, 0);

  /**
   * Assigned exactly once, by the second static block, and never reassigned.
   */
  private static final ServerVersion current;

  // atributos
  private final int major;
  private final int minor;
  private final int patch;

  static {
    String version = Bukkit.getVersion();
    // Most accessor calls share this key expression; the suffix and part-count separators and the
    // toString separators use a different single reversed value.
    String data = markerText(2, Long.reverse(-769042127855088338L) ^ Long.reverse(-5188146770730811392L));
    int index = version.indexOf(data);
    // A version string without the marker makes the static initializer throw, so the class fails
    // to initialize and every later use of it fails too.
    if (index == -1) {
      throw new IllegalArgumentException(missingMarkerText(3,
          Long.reverse(-769042127855088338L) ^ Long.reverse(-5188146770730811392L)) + version);
    }

    // From here on, offsets in term are relative to the start of the marker.
    String term = version.substring(index);
    int dataIndex = term.indexOf(markerEndText(4,
        Long.reverse(-769042127855088338L) ^ Long.reverse(-5188146770730811392L)));
    if (dataIndex != -1) {
      // Strips the marker prefix and everything from the end marker on; if the end marker sits
      // inside the marker's own length, substring throws.
      term = term.substring(data.length(), dataIndex);

      // String.split treats its argument as a regular expression, so any regex metacharacters in
      // the separator text matter.
      String[] splitData = term.split(suffixSeparatorText(5, Long.reverse(5572026147482570030L)));
      // Only when the separator actually occurs is term cut down to the part before its first
      // occurrence.
      if (splitData.length > 1) {
        term = splitData[0];
      }
    }

    String[] splitter = term.split(numberSeparatorText(6,
        Long.reverse(-769042127855088338L) ^ Long.reverse(-5188146770730811392L)));
    // At least major and minor are required; the message reports the full version text and how
    // many parts were found.
    if (splitter.length < 2) {
      throw new IllegalArgumentException(tooFewPartsText(7,
          Long.reverse(-769042127855088338L) ^ Long.reverse(-5188146770730811392L)) + version
          + partCountText(8, Long.reverse(5572026147482570030L)) + splitter.length);
    }

    int major;
    int minor;
    int patch;
    try {
      major = Integer.parseInt(splitter[0]);
      minor = Integer.parseInt(splitter[1]);
      // Two parts give patch 0, so parts ["1", "20"] yield 1, 20, 0; parts past the third are
      // ignored.
      patch = splitter.length >= 3 ? Integer.parseInt(splitter[2]) : 0;
    } catch (NumberFormatException e) {
      // Any non-numeric part, including an empty one, ends class initialization with this
      // exception.
      throw new RuntimeException(unparsableText(9,
          Long.reverse(-769042127855088338L) ^ Long.reverse(-5188146770730811392L)) + version);
    }

    current = new ServerVersion(major, minor, patch);
  }

  private ServerVersion(int major, int minor, int patch) {
    this.major = major;
    this.minor = minor;
    this.patch = patch;
  }

  public static ServerVersion getCurrent() {
    return current;
  }

  /**
   * Compares major first and only falls through on equality; for 1.20.6 versus 1.21.0 the majors
   * tie and 20 < 21 returns false before patch is read.
   */
  public boolean isNewerThan(ServerVersion other) {
    if (major > other.major) {
      return true;
    } else if (major < other.major) {
      return false;
    } else if (minor > other.minor) {
      return true;
    } else if (minor < other.minor) {
      return false;
    }
    return patch > other.patch;
  }

  /**
   * Mirror of isNewerThan; equal versions return false from both, which is what makes isAtLeast
   * and isAtMost inclusive.
   */
  public boolean isOlderThan(ServerVersion other) {
    if (major < other.major) {
      return true;
    } else if (major > other.major) {
      return false;
    } else if (minor < other.minor) {
      return true;
    } else if (minor > other.minor) {
      return false;
    }
    return patch < other.patch;
  }

  /**
   * True for equal versions, since isOlderThan is false when all three parts match.
   */
  public boolean isAtLeast(ServerVersion other) {
    return !this.isOlderThan(other);
  }

  /**
   * True for equal versions, since isNewerThan is false when all three parts match.
   */
  public boolean isAtMost(ServerVersion other) {
    return !this.isNewerThan(other);
  }

  private static ServerVersion create(int major, int minor, int patch) {
    return new ServerVersion(major, minor, patch);
  }

  /**
   * Must run before any accessor is called, because a() decodes entries of encryptedStrings and
   * fails on unset ones.
   */
  private static void initEncryptedStrings() {
    try {
      cipherKey = 8408440381964536495L;
      // Derives the working key; a() derives its key the same way with the extra XOR of its key
      // argument and 0x1d.
      long k = cipherKey ^ 0xF50A4E3B1E09A8FEL;
      Cipher c = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      SecretKeyFactory s = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));

      byte[] b = new byte[8];
      b[0] = (byte) (k >>> 56);
      // Unpacks the long big-endian into eight bytes: k = 0x0102030405060708 gives b = {1, 2, 3,
      // 4, 5, 6, 7, 8}.
      for (int i = 1; i < 8; i++) b[i] = (byte) (k << (i * 8) >>> 56);
      DESKeySpec d = new DESKeySpec(b);
      // Mode 2 is Cipher.DECRYPT_MODE.
      c.init(2, s.generateSecret(d), new IvParameterSpec(new byte[8]));

      // only the first branch is reached
      for (int i = 0, l = 1; i < l; i++) {
        switch (i) {
        case 0:
          encryptedStrings[0] = PhraseStore.unpack("", (byte) 29, 69);
          encryptedStrings[1] = PhraseStore.unscramble("", (byte) 29, 66);
          encryptedStrings[2] = PhraseShelf.unmask("", (byte) 29, 65);
          encryptedStrings[3] = PhraseCrate.unshuffle("", (byte) 29, 67);
          encryptedStrings[4] = PhraseChest.unshuffle("", (byte) 29, 67);
          encryptedStrings[5] = PhraseDrawer.unmask("", (byte) 29, 65);
          encryptedStrings[6] = PhraseLocker.unfold("", (byte) 29, 70);
          encryptedStrings[7] = PhraseCabinet.unfold("", (byte) 29, 70);
          encryptedStrings[8] = PhraseArchive.unshuffle("", (byte) 29, 67);
          encryptedStrings[9] = PhraseBundle.unscramble("", (byte) 29, 66);
          break;
        case 1:
          encryptedStrings[0] = PhraseStore.unshuffle("", (byte) 29, 67);
          encryptedStrings[1] = PhraseParcel.unwrap("", (byte) 29, 68);
          encryptedStrings[2] = PhraseDepot.unpack("", (byte) 29, 69);
          encryptedStrings[3] = PhraseShelf.unshuffle("", (byte) 29, 67);
          encryptedStrings[4] = PhraseReserve.unshuffle("", (byte) 29, 67);
          encryptedStrings[5] = PhraseLedger.unshuffle("", (byte) 29, 67);
          encryptedStrings[6] = PhraseRegistry.unshuffle("", (byte) 29, 67);
          encryptedStrings[7] = PhraseCatalog.unpack("", (byte) 29, 69);
          encryptedStrings[8] = PhraseCrate.unfold("", (byte) 29, 70);
          encryptedStrings[9] = PhraseBundle.unfold("", (byte) 29, 70);
          break;
        case 2:
          encryptedStrings[0] = PhraseChest.unmask("", (byte) 29, 65);
          break;
        case 4:
          encryptedStrings[0] = PhraseParcel.unscramble("", (byte) 29, 66);
          break;
        }
      }
    } catch (Throwable t) {
      // Rethrows the original throwable unchanged instead of wrapping it; escaping a static
      // initializer, a non-Error becomes ExceptionInInitializerError.
      throw sneakyThrow(t);
    }
  }

  @Override
  public String toString() {
    // The separators come through the accessors, so toString depends on the tables being
    // initialized.
    return major + majorSeparatorText(0, Long.reverse(5572026147482570030L)) + minor
        + minorSeparatorText(1, Long.reverse(5572026147482570030L)) + patch;
  }

  // Decrypts and caches one table entry; bootstrapSite looks this method up by its name
  private static String a(int index, long key) throws InvalidAlgorithmParameterException,
    InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {

    // The 0x1d mixed in here equals the (byte) 29 passed when the table entries were built.
    long k = key ^ 0x1dL ^ 0xF50A4E3B1E09A8FEL;
    // Decrypts at most once per index on the normal path; later calls return the cached plaintext.
    if (cachedStrings[index] == null) {
      Cipher c;
      SecretKeyFactory s;
      try {
        c = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        s = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      } catch (Exception e1) {
        // A missing cipher or key factory surfaces as an unchecked RuntimeException rather than a
        // checked exception.
        throw new RuntimeException(PhraseVault.unfold("", (byte) 15, 70));
      }

      byte[] b = new byte[8];
      b[0] = (byte) (k >>> 56);
      // Same big-endian byte unpacking as in initEncryptedStrings.
      for (int i = 1; i < 8; i++)
         b[i] = (byte) (k << (i * 8) >>> 56);
      DESKeySpec d = new DESKeySpec(b);
      c.init(2, s.generateSecret(d), new IvParameterSpec(new byte[8]));

      // Base64-decodes the table entry, decrypts it, and reads the result as UTF-8; a wrong key
      // typically shows up as BadPaddingException here.
      cachedStrings[index] = new String(c.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
    }
    return cachedStrings[index];
  }

  /**
   * The unchecked cast lets a checked throwable escape without a throws clause; the
   * RuntimeException return type exists only so callers can write throw sneakyThrow(t).
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Holds one linked result or linkage error per slot so that each accessor links at most once and
   * then reuses the outcome.
   */
  private static final class CallSiteCache {
    /**
     * Eleven slots: slot 1 holds the bootstrap handle and each of slots 0 and 2 through 10 belongs
     * to one text accessor.
     */
    static final AtomicReferenceArray<CallSiteCache> cells =
        new AtomicReferenceArray<>(0xB);

    /**
     * Exactly one of value and error is meaningful for an entry created by the shown callers.
     */
    final Object value;

    final LinkageError error;

    CallSiteCache(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet keeps the first stored entry if two threads race, and the re-read returns
     * whichever entry won, so all callers see the same result.
     */
    static CallSiteCache keep(int index, Object value, LinkageError error) {
      CallSiteCache.cells.compareAndSet(index, null, new CallSiteCache(value, error));
      return CallSiteCache.cells.get(index);
    }

    Object get() {
      // Rethrowing the stored error makes a failed link fail identically on every later call
      // instead of retrying.
      if (this.error != null) throw this.error;
      return this.value;
    }

    /**
     * Runs the bootstrap handle, then insists on a CallSite whose target type equals the expected
     * MethodType in args[2]; Errors pass through, anything else becomes BootstrapMethodError.
     */
    static Object site(MethodHandle bsm, Object... args) {
      try {
        Object result = bsm.invokeWithArguments(args);
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        } else if (!((CallSite) result).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return result;
      } catch (Error e) {
        throw e;
      } catch (Throwable e) {
        throw new BootstrapMethodError(e);
      }
    }

    /**
     * Requires a bootstrap with a Lookup first parameter and at least two parameters, then casts
     * its result through an identity handle on the class in args[2].
     */
    static Object constant(MethodHandle bsm, Object... args) {
      try {
        if (bsm.type().parameterCount() < 2) {
          throw new BootstrapMethodError();
        } else if (bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable e) {
        throw new BootstrapMethodError(e);
      }
    }

    /**
     * Maps a reflective failure to the matching LinkageError, for example NoSuchMethodException to
     * NoSuchMethodError; a cause that is already a LinkageError is returned as is.
     */
    static LinkageError failure(ReflectiveOperationException cause) {
      if (cause.getCause() instanceof LinkageError) {
        return ((LinkageError) cause.getCause());
      }
      LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
      if (cause instanceof IllegalAccessException)
        error = new IllegalAccessError(cause.getMessage());
      if (cause instanceof NoSuchMethodException)
        error = new NoSuchMethodError(cause.getMessage());
      if (cause instanceof NoSuchFieldException)
        error = new NoSuchFieldError(cause.getMessage());
      // Keeps the deepest available cause so the original failure stays visible in stack traces.
      error.initCause(cause.getCause() != null ? cause.getCause() : cause);
      return error;
    }

    /**
     * Same unchecked rethrow trick as sneakyThrow, used by the accessors after invokeExact.
     */
    static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
      throw (T) error;
    }
  }

  /**
   * Builds a MutableCallSite whose target is a static method of this class found by name and
   * adapted with asType to the requested type; any lookup failure becomes a RuntimeException
   * naming the requested name and type.
   */
  private static Object bootstrapSite(MethodHandles.Lookup caller, String name, MethodType type) {
    try {
      return new MutableCallSite(caller.findStatic(ServerVersion.class,
          new String(new byte[] {97}, StandardCharsets.UTF_8),
          MethodType.fromMethodDescriptorString(PhraseCodec.unfold("", (byte) 41, 70),
              ServerVersion.class.getClassLoader())).asType(type));
    } catch (Exception e) {
      throw new RuntimeException(PhraseIndex.unfold("", (byte) 41, 70)
          + name + PhraseRoster.unmask("", (byte) 41, 65) + type.toString(), e);
    }
  }

  /**
   * Must match bootstrapSite's signature (Lookup, String, MethodType) returning Object, or the
   * findStatic in bootstrapHandle fails.
   */
  private static MethodType bootstrapType() {
    Class<?>[] types = new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class};
    MethodType bootstrapType = MethodType.methodType(Object.class, types);
    return bootstrapType;
  }

  /**
   * Matches the (int, long) to String shape that every accessor's invokeExact uses;
   * CallSiteCache.site rejects a site whose target type differs.
   */
  private static MethodType siteType() {
    Class<?>[] types = new Class<?>[] {int.class, long.class};
    MethodType siteType =
        MethodType.methodType(String.class, types);
    return siteType;
  }

  /**
   * Caches the bootstrap handle, or the failure to find it, in slot 1 so the lookup happens only
   * once.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteCache callSiteCache = CallSiteCache.cells.get(1);
    if (callSiteCache == null) {
      try {
        MethodHandle bootstrapHandle = MethodHandles.lookup().findStatic(ServerVersion.class, "",
            bootstrapType());
        callSiteCache = CallSiteCache.keep(1, bootstrapHandle, null);
      } catch (ReflectiveOperationException e) {
        callSiteCache = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
      } catch (LinkageError e) {
        callSiteCache = CallSiteCache.keep(1, null, e);
      }
    }
    return (MethodHandle) callSiteCache.get();
  }

  /**
   * Slot 0; links on first use and then invokes the cached site's target.
   */
  private static String markerText(int index, long key) {
    CallSiteCache callSiteCache = CallSiteCache.cells.get(0);
    if (callSiteCache == null) {
      try {
        Object callSite = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
        callSiteCache = CallSiteCache.keep(0, callSite, null);
      } catch (LinkageError e) {
        callSiteCache = CallSiteCache.keep(0, null, e);
      }
    }
    try {
      // invokeExact needs the exact (int, long) to String shape, which the String cast and
      // primitive arguments supply; any mismatch throws WrongMethodTypeException.
      return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  /**
   * Slot 2; same link-then-invoke pattern as markerText.
   */
  private static String missingMarkerText(int index, long key) {
    CallSiteCache callSiteCache = CallSiteCache.cells.get(2);
    if (callSiteCache == null) {
      try {
        Object callSite = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
        callSiteCache = CallSiteCache.keep(2, callSite, null);
      } catch (LinkageError e) {
        callSiteCache = CallSiteCache.keep(2, null, e);
      }
    }
    try {
      return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  /**
   * Slot 3; same link-then-invoke pattern.
   */
  private static String markerEndText(int index, long key) {
    CallSiteCache callSiteCache = CallSiteCache.cells.get(3);
    if (callSiteCache == null) {
      try {
        Object callSite = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
        callSiteCache = CallSiteCache.keep(3, callSite, null);
      } catch (LinkageError e) {
        callSiteCache = CallSiteCache.keep(3, null, e);
      }
    }
    try {
      return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  /**
   * Slot 4; same link-then-invoke pattern.
   */
  private static String suffixSeparatorText(int index, long key) {
    CallSiteCache callSiteCache = CallSiteCache.cells.get(4);
    if (callSiteCache == null) {
      try {
        Object callSite = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
        callSiteCache = CallSiteCache.keep(4, callSite, null);
      } catch (LinkageError e) {
        callSiteCache = CallSiteCache.keep(4, null, e);
      }
    }
    try {
      return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  /**
   * Slot 5; its result is used as a regular expression by split.
   */
  private static String numberSeparatorText(int index, long key) {
    CallSiteCache callSiteCache = CallSiteCache.cells.get(5);
    if (callSiteCache == null) {
      try {
        Object callSite = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
        callSiteCache = CallSiteCache.keep(5, callSite, null);
      } catch (LinkageError e) {
        callSiteCache = CallSiteCache.keep(5, null, e);
      }
    }
    try {
      return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  /**
   * Slot 6; same link-then-invoke pattern.
   */
  private static String tooFewPartsText(int index, long key) {
    CallSiteCache callSiteCache = CallSiteCache.cells.get(6);
    if (callSiteCache == null) {
      try {
        Object callSite = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
        callSiteCache = CallSiteCache.keep(6, callSite, null);
      } catch (LinkageError e) {
        callSiteCache = CallSiteCache.keep(6, null, e);
      }
    }
    try {
      return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  /**
   * Slot 7; same link-then-invoke pattern.
   */
  private static String partCountText(int index, long key) {
    CallSiteCache callSiteCache = CallSiteCache.cells.get(7);
    if (callSiteCache == null) {
      try {
        Object callSite = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
        callSiteCache = CallSiteCache.keep(7, callSite, null);
      } catch (LinkageError e) {
        callSiteCache = CallSiteCache.keep(7, null, e);
      }
    }
    try {
      return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  /**
   * Slot 8; same link-then-invoke pattern.
   */
  private static String unparsableText(int index, long key) {
    CallSiteCache callSiteCache = CallSiteCache.cells.get(8);
    if (callSiteCache == null) {
      try {
        Object callSite = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
        callSiteCache = CallSiteCache.keep(8, callSite, null);
      } catch (LinkageError e) {
        callSiteCache = CallSiteCache.keep(8, null, e);
      }
    }
    try {
      return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  /**
   * Slot 9; used by toString between major and minor.
   */
  private static String majorSeparatorText(int index, long key) {
    CallSiteCache callSiteCache = CallSiteCache.cells.get(9);
    if (callSiteCache == null) {
      try {
        Object callSite = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
        callSiteCache = CallSiteCache.keep(9, callSite, null);
      } catch (LinkageError e) {
        callSiteCache = CallSiteCache.keep(9, null, e);
      }
    }
    try {
      return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  /**
   * Slot 10; used by toString between minor and patch.
   */
  private static String minorSeparatorText(int index, long key) {
    CallSiteCache callSiteCache = CallSiteCache.cells.get(10);
    if (callSiteCache == null) {
      try {
        Object callSite = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType());
        callSiteCache = CallSiteCache.keep(10, callSite, null);
      } catch (LinkageError e) {
        callSiteCache = CallSiteCache.keep(10, null, e);
      }
    }
    try {
      return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(index, key);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }
}
