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
import java.util.Arrays;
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

import lombok.EqualsAndHashCode;

/**
 * Lombok builds equals and hashCode from every instance field, so two descriptors are equal only
 * if their rewritten name and prefix, version, description, enabled flag and dependency list all
 * match.
 */
@EqualsAndHashCode
public class LibraryDescriptor implements PluginDescriptor {

  private final String name;
  private final String reportKeyLow;
  private final String version;
  @Nullable private final String description;
  private final boolean enabled;
  private final List<PluginDescriptor> dependencies;

  private static int nameSearchIndex;
  private static long nameSearchKey;
  private static int nameReplacementIndex;
  private static long nameReplacementKey;
  private static int prefixSearchIndex;
  private static long prefixSearchKey;
  private static long prefixSearchKeyMask;
  private static int prefixReplacementIndex;
  private static int prefixReplacementMask;
  private static long prefixReplacementKey;
  private static long stringKeySeed;
  private static int decodedCount;
  private static int encodedCount;
  private static String[] decodedStrings;
  private static String[] encodedStrings;

  static {
    // Each index below is computed rather than written out. With Java's shift masking, 4096 >>> 76
    // shifts by 12 and gives 1, and 25165824 >>> 247 shifts by 23 and gives 3.
    // Integer.reverse(1073741824) gives 2, and Integer.reverse(536870912) gives 4.
    nameSearchIndex = Integer.reverse(0);
    nameSearchKey = Long.reverse(4141143660748272215L);
    nameReplacementIndex = (4096 >>> 76 | 4096 << -76) & ~0;
    nameReplacementKey = Long.reverse(4141143660748272215L);
    prefixSearchIndex = Integer.reverse(1073741824);
    prefixSearchKey = Long.reverse(-5082228376106503593L);
    // Long.reverse(Long.MIN_VALUE) is 1. The constructor XORs this into prefixSearchKey, and a()
    // XORs 1 again, so the two flips cancel for that key.
    prefixSearchKeyMask = Long.reverse(Long.MIN_VALUE);
    prefixReplacementIndex = 25165824 >>> 247 | 25165824 << -247;
    // Integer.reverse(-1) is -1, so the mask keeps prefixReplacementIndex unchanged at 3.
    prefixReplacementMask = Integer.reverse(-1);
    prefixReplacementKey = Long.reverse(4141143660748272215L);
    decodedCount = Integer.reverse(536870912);
    // 1 >>> 222 is 0 and 1 << -222 shifts by 2, giving 4. Both tables therefore hold four slots,
    // indices 0 to 3.
    encodedCount = 1 >>> 222 | 1 << -222;
    // Both arrays must exist before createPlain() runs, because it writes into encodedStrings and
    // a() reads from decodedStrings.
    decodedStrings = new String[decodedCount];
    encodedStrings = new String[encodedCount];
    createPlain();
  }

  public LibraryDescriptor(
      String name,
      String reportKeyLow,
      String version,
      @Nullable String description,
      boolean enabled,
      PluginDescriptor... dependencies) {
    // Both rewrites look up their search and replacement text through the linked call sites. They
    // run on every construction, so name and reportKeyLow must not be null.
    this.name = name.replace(linkString0(nameSearchIndex, nameSearchKey), linkString1(nameReplacementIndex, nameReplacementKey));
    this.reportKeyLow = reportKeyLow.replace(linkString2(prefixSearchIndex, prefixSearchKey ^ prefixSearchKeyMask), linkString3(prefixReplacementIndex & prefixReplacementMask, prefixReplacementKey));
    this.version = version;
    this.description = description;
    this.enabled = enabled;
    // Arrays.asList gives a fixed-size list backed by the varargs array. add and remove throw on
    // it, and changes to the caller's array show through.
    this.dependencies = Arrays.asList(dependencies);
  }

  /**
   * Convenience constructor that leaves the descriptor enabled.
   */
  public LibraryDescriptor(
      String name,
      String reportKeyLow,
      String version,
      @Nullable String description,
      PluginDescriptor... dependencies) {
    this(name, reportKeyLow, version, description, true, dependencies);
  }

  @Override
  public String getPrefix() {
    return reportKeyLow;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getVersion() {
    return version;
  }

  @Nullable
  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public List<PluginDescriptor> getDependencies() {
    return dependencies;
  }

  // Fills the table of encoded strings that a(int, long) decrypts on demand.
  private static void createPlain() {
    try {
      stringKeySeed = -1562956328971657571L;
      long key = stringKeySeed ^ 0x3f1bc1d8ff56795L;
      Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (45 + 23), (byte) (37 + 32),
          (byte) (61 + 22), (byte) (3 + 44), (byte) (52 + 15), (byte) (4 + 62), (byte) (26 + 41),
          (byte) (34 + 13), (byte) (57 + 23), 75, (byte) (47 + 20), (byte) (60 + 23), (byte) (13 + 40),
          (byte) (17 + 63), (byte) (89 + 8), (byte) (49 + 51), (byte) (29 + 71), (byte) (90 + 15),
          (byte) (67 + 43), 103}, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (3 + 65), 69, 83},
          StandardCharsets.UTF_8));
      // Spreads the long into 8 bytes, most significant first. For example, a key of
      // 0x0102030405060708 gives bytes 01 02 ... 08.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (key >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (key << i * 8 >>> 56);
      }
      // Mode 2 is Cipher.DECRYPT_MODE.
      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      int count = 1;
      for (int i = 0; i < count; i++) {
        switch (i) {
          case 0:
            encodedStrings[0] = NameSearchSource.decode("\u0537\u0568\u0552\u0576\u057e\u055c\u0561\u0581\u0541\u057e\u0561\u054a",
                (byte) 70, 69);
            encodedStrings[1] = NameReplacementSource.decode("\u013f\u015a\u0166\u0172\u0179\u0160\u0175\u0155\u0148\u0169\u0188\u0153",
                (byte) 70, 65);
            encodedStrings[2] = PrefixSearchSource.decode("\u0537\u0568\u0552\u0576\u057e\u055c\u0561\u0581\u0541\u057e\u0561\u054a",
                (byte) 70, 70);
            encodedStrings[3] = PrefixReplacementSource.decode("\u04bb\u04d6\u04e2\u04ee\u04f5\u04dc\u04f1\u04d1\u04c4\u04e5\u0504\u04cf",
                (byte) 70, 68);
            break;
          case 1:
            encodedStrings[0] = AlternateNameSearchSource.decode("\u0534\u0574\u056f\u0578\u056b\u0551\u0578\u056d\u0562\u0582\u0544\u054a",
                (byte) 70, 69);
            encodedStrings[1] = AlternateNameReplacementSource.decode("\u017f\u0174\u0156\u0172\u0188\u015b\u016b\u0148\u0181\u017d\u014d\u0153",
                (byte) 70, 66);
            encodedStrings[2] = AlternatePrefixSearchSource.decode("\u055b\u056d\u056d\u054f\u0550\u054a\u057a\u053d\u0561\u055b\u055d\u054a",
                (byte) 70, 69);
            encodedStrings[3] = AlternatePrefixReplacementSource.decode("\u0553\u0532\u054e\u0566\u056d\u0537\u057f\u057d\u0542\u055b\u0583\u054a",
                (byte) 70, 70);
            break;
          case 2:
            encodedStrings[0] = FallbackNameSearchSource.decode("\u04c9\u04dc\u04e3\u04e4\u04ed\u04f9\u04dc\u04e3\u04d3\u04c8\u04c1\u04cf",
                (byte) 70, 67);
            break;
          case 4:
            encodedStrings[0] = NameSearchSource.decode("\u0537\u0578\u0567\u0547\u0573\u057b\u054c\u0550\u055f\u0570\u0551\u0564\u053d\u0570\u0543\u0574\u0577\u0549\u0549\u0559\u054a\u058e\u0555\u0556",
                (byte) 70, 69);
            break;
          default:
            break;
        }
      }
    } catch (Throwable thrown) {
      // Rethrows checked exceptions unchanged without wrapping. Any failure here aborts static
      // initialisation of the class.
      throw rethrow(thrown);
    }
  }

  // Decrypts the encoded string at the given index once and caches the result.
  private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
      InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // For slot 2 the constructor passes prefixSearchKey ^ 1. The ^ 1 here undoes that, so every
    // slot ends up XORed with the same constant.
    long derivedKey = key ^ 1L ^ 0x3f1bc1d8ff56795L;
    // The result is cached per slot. Two threads that race here may both decrypt the slot, but
    // both store the same string.
    if (decodedStrings[index] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[]{(byte) (9 + 59), (byte) (27 + 42), (byte) (24 + 59),
            (byte) (35 + 12), (byte) (7 + 60), (byte) (38 + 28), (byte) (3 + 64), (byte) (3 + 44),
            (byte) (73 + 7), (byte) (56 + 19), (byte) (48 + 19), (byte) (2 + 81), (byte) (49 + 4),
            (byte) (6 + 74), 97, (byte) (15 + 85), (byte) (28 + 72), (byte) (98 + 7), (byte) (45 + 65),
            (byte) (97 + 6)}, StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (32 + 51)},
            StandardCharsets.UTF_8));
      } catch (Exception e) {
        // Failure to obtain the cipher or key factory is turned into an unchecked exception, so
        // the string call fails on first use.
        throw new RuntimeException(ErrorMessageDecoder.decodeSetupError("\u01b0\u01bd\u01bc\u017f\u01bf\u01bb\u01b6\u01bf\u01ca\u01b9\u0186\u01bb\u01c1\u01bb\u01cf\u018b\u051e\u0510\u04ff\u0525\u04f4\u0526\u04fe\u051a",
            (byte) 103, 66));
      }
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (derivedKey >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (derivedKey << i * 8 >>> 56);
      }
      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
    }
    return decodedStrings[index];
  }

  // Bootstrap for the string call sites: binds them to the static method named "a".
  private static Object c(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
    try {
      return new MutableCallSite(lookup.findStatic(LibraryDescriptor.class,
          new String(new byte[]{97}, StandardCharsets.UTF_8),
          MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("\u04ca\u04ec\u04ee\u04ce\u04f2\u0511\u0509\u051f\u050b\u04da\u0518\u050e\u051c\u0516\u04df\u0504\u0526\u0525\u051d\u0523\u051d\u04f2",
              (byte) 79, 68), LibraryDescriptor.class.getClassLoader())).asType(type));
    } catch (Exception e) {
      throw new RuntimeException(ErrorMessageDecoder.decodeLinkError("\u0505\u0512\u0511\u04d4\u0514\u0510\u050b\u0514\u051f\u050e\u04db\u0510\u0516\u0510\u0524\u04e0\u0873\u0865\u0854\u087a\u0849\u087b\u0853\u086f\u04f4",
          (byte) 79, 67) + name
          + SeparatorDecoder.decode("\u0545", (byte) 79, 69)
          + type.toString(), e);
    }
  }

  /**
   * The unchecked cast lets a checked Throwable escape a method that declares none. The return
   * type only lets callers write "throw rethrow(t)".
   */
  private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
    throw (T) t;
  }

  private static String linkString0(int index, final long key) {
    // Slot 0 of cells holds the call site for this method. The first caller links it, and later
    // callers reuse the stored site or stored error.
    final CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
    CallSiteLinkage keep = linkage;
    if (linkage == null) {
      try {
        keep = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), new String(new char[] { '\u3e80' }), stringCallType()), null);
      }
      catch (LinkageError linkageError) {
        // A linkage failure is stored too, so every later call rethrows the same error instead of
        // retrying.
        keep = CallSiteLinkage.keep(0, null, linkageError);
      }
    }
    try {
      // invokeExact needs the exact (int, long) -> String type, which stringCallType() supplies
      // and site() checks.
      return (String)((CallSite)keep.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  private static MethodHandle bootstrapHandle() {
    // Slot 1 caches the handle to c(), which is shared by all four string call sites.
    final CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
    CallSiteLinkage keep = linkage;
    if (linkage == null) {
      try {
        keep = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(LibraryDescriptor.class, "c", bootstrapType()), null);
      }
      catch (ReflectiveOperationException ex) {
        // Reflective failures are converted to the matching LinkageError so they can be cached
        // like any other link failure.
        keep = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
      }
      catch (LinkageError linkageError) {
        keep = CallSiteLinkage.keep(1, null, linkageError);
      }
    }
    return (MethodHandle)keep.get();
  }

  private static MethodType bootstrapType() {
    final Class[] ptypes = new Class[3];
    ptypes[0] = MethodHandles.Lookup.class;
    ptypes[1] = String.class;
    ptypes[2] = MethodType.class;
    return MethodType.methodType(Object.class, ptypes);
  }

  private static MethodType stringCallType() {
    final Class[] ptypes = new Class[2];
    ptypes[0] = Integer.TYPE;
    ptypes[1] = Long.TYPE;
    return MethodType.methodType(String.class, ptypes);
  }

  private static String linkString1(final int i, final long j) {
    final CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
    CallSiteLinkage keep = linkage;
    if (linkage == null) {
      try {
        keep = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), new String(new char[] { '\u3e83' }), stringCallType()), null);
      }
      catch (LinkageError linkageError) {
        keep = CallSiteLinkage.keep(2, null, linkageError);
      }
    }
    try {
      return (String)((CallSite)keep.get()).getTarget().invokeExact(i, j);
    }
    catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  private static String linkString2(final int i, final long j) {
    final CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
    CallSiteLinkage keep = linkage;
    if (linkage == null) {
      try {
        keep = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), new String(new char[] { '\u3e86' }), stringCallType()), null);
      }
      catch (LinkageError linkageError) {
        keep = CallSiteLinkage.keep(3, null, linkageError);
      }
    }
    try {
      return (String)((CallSite)keep.get()).getTarget().invokeExact(i, j);
    }
    catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  private static String linkString3(final int i, final long j) {
    final CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
    CallSiteLinkage keep = linkage;
    if (linkage == null) {
      try {
        keep = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), new String(new char[] { '\u3e89' }), stringCallType()), null);
      }
      catch (LinkageError linkageError) {
        keep = CallSiteLinkage.keep(4, null, linkageError);
      }
    }
    try {
      return (String)((CallSite)keep.get()).getTarget().invokeExact(i, j);
    }
    catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Lazily linked, write-once cells indexed 0 to 4. Slot 1 holds the bootstrap handle, and slots
   * 0, 2, 3 and 4 hold call sites.
   */
  private static final class CallSiteLinkage
  {
    static final AtomicReferenceArray<CallSiteLinkage> cells;
    final Object value;
    final LinkageError error;
    
    static
    {
      cells = new AtomicReferenceArray<>(5);
    }
    
    CallSiteLinkage(final Object value, final LinkageError error) {
      this.value = value;
      this.error = error;
    }
    
    static CallSiteLinkage keep(final int i, final Object o, final LinkageError linkageError) {
      // compareAndSet lets only the first writer win. A thread that lost the race returns the
      // winner's value, so every caller sees one site per slot.
      CallSiteLinkage.cells.compareAndSet(i, null, new CallSiteLinkage(o, linkageError));
      return CallSiteLinkage.cells.get(i);
    }
    
    Object get() {
      if (this.error != null) {
        // A cached failure is rethrown on every access.
        throw this.error;
      }
      return this.value;
    }
    
    static Object site(final MethodHandle methodHandle, final Object... arguments) {
      try {
        final Object invokeWithArguments = methodHandle.invokeWithArguments(arguments);
        if (invokeWithArguments instanceof CallSite) {
          // arguments[2] is the requested MethodType. A site whose target has a different type is
          // rejected, so invokeExact cannot fail later on a type mismatch.
          if (!((CallSite)invokeWithArguments).getTarget().type().equals(arguments[2])) {
            throw new WrongMethodTypeException();
          }
          return invokeWithArguments;
        }
        else {
          throw new ClassCastException();
        }
      }
      catch (Error error) {
        throw error;
      }
      catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }
    
    static Object constant(final MethodHandle methodHandle, final Object... arguments) {
      try {
        // Requires a bootstrap method that takes at least two parameters and has a Lookup first.
        // The result is then checked against the type in arguments[2] through an identity handle.
        if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class)arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
      }
      catch (Error error) {
        throw error;
      }
      catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }
    
    static LinkageError failure(final ReflectiveOperationException ex) {
      // A LinkageError cause is returned as is. Otherwise the exception kind picks the error type,
      // with IncompatibleClassChangeError as the default.
      if (ex.getCause() instanceof LinkageError) {
        return (LinkageError)ex.getCause();
      }
      LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
      if (ex instanceof IllegalAccessException) {
        linkageError = new IllegalAccessError(ex.getMessage());
      }
      else if (ex instanceof NoSuchMethodException) {
        linkageError = new NoSuchMethodError(ex.getMessage());
      }
      else if (ex instanceof NoSuchFieldException) {
        linkageError = new NoSuchFieldError(ex.getMessage());
      }
      // The cause is kept so the original failure stays visible in the stack trace.
      linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
      return linkageError;
    }
    
    static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
      throw (T) t;
    }
  }
}
