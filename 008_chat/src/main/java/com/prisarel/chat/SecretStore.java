/*
 * Builds a shared default instance with name, label, time unit and level fields during class
 * initialization, taking name and label from two encrypted table entries. The static block fills
 * the Base64 ciphertext table, then calls two lazily linked call sites. Both sites are bound
 * through bootstrap c to method a, which decrypts an entry with a DES key spec derived from the
 * passed long and caches the text. Linkage keeps each linked site, the bootstrap handle, or the
 * error raised while linking them. copyDefaults hands out field-by-field clones that callers
 * adjust with the fluent, chaining setters.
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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

@lombok.AllArgsConstructor
@lombok.Setter
@lombok.experimental.Accessors(fluent = true, chain = true)
public class SecretStore implements Cloneable {

  /**
   * Each x >>> n | x << ~n + 1 form rotates x right by n mod 32 bits, since ~n + 1 equals -n. Here
   * 16 is rotated by 227, that is by 3, giving 2, so the decoded cache gets two slots; & ~0 keeps
   * every bit.
   */
  private static int decodedCount = (16 >>> 227 | 16 << ~227 + 1) & ~0;
  /**
   * 536870912 rotated right by 220, that is by 28, gives 2, matching slots 0 and 1 written in
   * initEncodedCache.
   */
  private static int encodedCount = 536870912 >>> 220 | 536870912 << ~220 + 1;
  /**
   * Integer.reverse(0) is 0, so the first call site decodes entry 0, which becomes name.
   */
  private static int firstIndex = Integer.reverse(0);
  private static long firstKeyPart = Long.reverse(-7035597430136392992L);
  private static long firstKeyMask;
  private static int secondIndex;
  private static long secondKeyPart;
  private static long secondKeyMask;
  private static int defaultLevel;
  private static long keySeed;

  /**
   * Decrypted text per index; a null slot means that entry has not been decoded yet.
   */
  private static String[] decodedStrings;
  /**
   * Base64 ciphertext per index; a reads an entry only while its decoded slot is still null.
   */
  private static String[] encodedStrings;

  /**
   * Setting fields on this shared instance would change what every later copyDefaults result
   * starts from.
   */
  static SecretStore defaultInstance;

  String name;
  String label;

  TimeUnit unit;
  int level;

  static {
    firstKeyMask = Long.reverse(2882303761517117440L);
    // 4194304 is 2^22; rotating it right by 214, that is by 22, gives 1, so the second site
    // decodes entry 1, which becomes label.
    secondIndex = 4194304 >>> 214 | 4194304 << ~214 + 1;
    // The second key part and mask are the same reversed constants as the first, so both call
    // sites receive the same long and differ only by index.
    secondKeyPart = Long.reverse(-7035597430136392992L);
    secondKeyMask = Long.reverse(2882303761517117440L);
    // -1073741824 has only its two top bits set; reversing the bits gives 3, the default level.
    defaultLevel = Integer.reverse(-1073741824);
    // The arrays must exist before initEncodedCache fills them, and the table must be filled
    // before the call sites run a, which reads it; another order fails class initialization.
    decodedStrings = new String[decodedCount];
    encodedStrings = new String[encodedCount];
    initEncodedCache();
    // Arguments follow the all-args constructor's field order: name, label, unit, level. Any
    // failure here escapes the static block as an ExceptionInInitializerError and leaves the class
    // unusable.
    defaultInstance = new SecretStore(callFirstSite(firstIndex, firstKeyPart ^ firstKeyMask),
        callSecondSite(secondIndex, secondKeyPart ^ secondKeyMask), TimeUnit.MILLISECONDS, defaultLevel);
  }

  /**
   * Object.clone copies each field; String and TimeUnit values cannot change, so adjusting the
   * copy through the fluent setters leaves the defaults untouched.
   */
  public static SecretStore copyDefaults() {
    try {
      return (SecretStore) defaultInstance.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  // Decrypts the entry at the given index once and caches the result
  private static String a(int index, long value) throws InvalidAlgorithmParameterException, InvalidKeyException,
      InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // The caller's long is mixed with two fixed constants, so the same long always gives the same
    // key.
    long key1 = value ^ 0x14L ^ 0xbe8e14e0ea10b63cL;
    if (decodedStrings[index] == null) {
      Cipher cipher;
      SecretKeyFactory factory;
      try {
        cipher = Cipher.getInstance(new String(new byte[]{(byte) (62 + 6), (byte) (32 + 37), (byte) (11 + 72),
            (byte) (36 + 11), (byte) (11 + 56), (byte) (19 + 47), (byte) (11 + 56), (byte) (21 + 26),
            (byte) (7 + 73), 75, (byte) (19 + 48), 83, (byte) (41 + 12), (byte) (16 + 64), (byte) (52 + 45),
            (byte) (61 + 39), (byte) (23 + 77), (byte) (10 + 95), (byte) (87 + 23), (byte) (18 + 85)},
            StandardCharsets.UTF_8));
        factory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (31 + 37), (byte) (29 + 40), 83},
            StandardCharsets.UTF_8));
      } catch (Exception e) {
        // A failure to get either engine becomes an unchecked exception, so callers never see
        // NoSuchAlgorithmException.
        throw new RuntimeException(CipherFailureText.decode("\u0493\u04a0\u049f\u0462\u04a2\u049e\u0499\u04a2\u04ad\u049c\u0469\u049e\u04a4\u049e\u04b2\u046e\u07e0\u0804\u07f6\u0808\u07e7\u0808\u080e\u07f9\u0809\u080d\u07f0\u07ff\u080b\u07e1\u0813",
            (byte) 41, 67));
      }
      // Splits key1 into eight bytes, most significant first; byte k is key1 shifted left 8k bits
      // and then right 56, so k = 1 takes bits 55 to 48.
      byte[] buffer = new byte[8];
      buffer[0] = (byte) (key1 >>> 56);
      for (int k = 1; k < 8; k++) {
        buffer[k] = (byte) (key1 << k * 8 >>> 56);
      }
      // DESKeySpec takes the first eight bytes of the buffer as the key.
      cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(buffer)), new IvParameterSpec(new byte[8]));
      // The cache is keyed by index alone, so a later call with the same index returns the stored
      // text even if it passes a different long.
      decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
    }
    return decodedStrings[index];
  }

  // Bootstrap method: binds a call site to this class's static method "a"
  private static Object c(MethodHandles.Lookup lookup, String siteName, MethodType type) {
    try {
      // asType adapts the found handle to the requested site type, throwing
      // WrongMethodTypeException if no conversion exists. A MutableCallSite lets the target be
      // replaced later.
      return new MutableCallSite(lookup.findStatic(SecretStore.class,
          new String(new byte[]{97}, StandardCharsets.UTF_8),
          MethodType.fromMethodDescriptorString(DescriptorText.decode("\u0541\u0563\u0565\u0545\u0569\u0588\u0580\u0596\u0582\u0551\u058f\u0585\u0593\u058d\u0556\u057b\u059d\u059c\u0594\u059a\u0594\u0569",
          (byte) 93, 69), SecretStore.class.getClassLoader()))
          .asType(type));
    } catch (Exception e) {
      // The message appends the site name and type; Linkage.site wraps this RuntimeException in a
      // BootstrapMethodError.
      throw new RuntimeException(LinkFailureText.decode("\u019c\u01a9\u01a8\u016b\u01ab\u01a7\u01a2\u01ab\u01b6\u01a5\u0172\u01a7\u01ad\u01a7\u01bb\u0177\u04e9\u050d\u04ff\u0511\u04f0\u0511\u0517\u0502\u0512\u0516\u04f9\u0508\u0514\u04ea\u051c\u0192",
          (byte) 93, 66) + siteName + LinkDetailText.decode("\u0506", (byte) 93, 67)
          + type.toString(), e);
    }
  }

  // Fills the encrypted string table; the loop only reaches the first case
  private static void initEncodedCache() {
    try {
      keySeed = 526226658421717625L;
      // Derived the same way as in a, with the seed in place of the caller's long.
      long key1 = keySeed ^ 0xbe8e14e0ea10b63cL;
      Cipher des = Cipher.getInstance(new String(new byte[]{(byte) (62 + 6), (byte) (5 + 64),
          (byte) (43 + 40), (byte) (37 + 10), (byte) (64 + 3), (byte) (21 + 45), (byte) (20 + 47),
          (byte) (5 + 42), (byte) (65 + 15), (byte) (43 + 32), (byte) (10 + 57), (byte) (53 + 30),
          (byte) (36 + 17), (byte) (65 + 15), (byte) (93 + 4), 100, (byte) (12 + 88), 105, (byte) (39 + 71),
          (byte) (36 + 67)}, StandardCharsets.UTF_8));
      SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (64 + 4), 69, 83},
          StandardCharsets.UTF_8));
      byte[] bytes1 = new byte[8];
      // Same most-significant-first byte split as in a.
      bytes1[0] = (byte) (key1 >>> 56);
      for (int i = 1; i < 8; ++i) {
        bytes1[i] = (byte) (key1 << i * 8 >>> 56);
      }
      DESKeySpec keySpec = new DESKeySpec(bytes1);
      // Mode 2 is Cipher.DECRYPT_MODE.
      des.init(2, factory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));
      int count = 1;
      for (int id = 0; id < count; ++id) {
        switch (id) {
          case 0:
            // Slot 0 holds the ciphertext that becomes name and slot 1 the one that becomes label,
            // read by the first and second call sites respectively.
            encodedStrings[0] = EncodedFirstEntry.decode("\u059d\u0583\u0584\u05a5\u057f\u05a1\u057e\u058a\u05a5\u05b2\u0575\u0573\u058d\u059a\u05af\u057a\u058c\u05a0\u059d\u057f\u05a4\u05a0\u05af\u059e\u05a2\u059d\u0582\u059d\u059f\u05a8\u05af\u05c5\u05c3\u05a4\u05ac\u0591\u0586\u05c4\u05af\u05d2\u05b9\u05a3\u05d5\u05bc\u05b3\u059a\u05a6\u05b0\u05d6\u05c1\u05d7\u059c\u059a\u05af\u05d1\u05c4\u05dd\u05bc\u05e3\u05e8\u05ab\u05a4\u05e7\u05f0\u05aa\u05c7\u05dc\u05c4\u05e7\u05de\u05c0\u05d2\u05d7\u05f0\u05da\u05bf",
                (byte) 123, 70);
            encodedStrings[1] = EncodedSecondEntry.decode("\u059f\u0560\u059f\u0583\u0598\u059b\u0590\u057f\u0588\u057f\u0569\u0575\u0564\u05aa\u0564\u05a1\u057f\u058d\u05b2\u05a4\u05a0\u05b2\u0579\u057a",
                (byte) 123, 67);
            break;
          case 1:
            encodedStrings[0] = AltEncodedFirstEntry.decode("\u01db\u01c1\u01c2\u01e3\u01bd\u01df\u01bc\u01c8\u01e3\u01f0\u01b3\u01b1\u01cb\u01d8\u01ed\u01b8\u01ca\u01de\u01db\u01bd\u01e2\u01de\u01ed\u01dc\u01e0\u01db\u01c0\u01db\u01dd\u01e6\u01ed\u0203\u0201\u01e2\u01ea\u01cf\u01c4\u0202\u01ed\u0210\u01f7\u01e1\u0213\u01fa\u01f1\u01d8\u01e4\u01ee\u0214\u01ff\u0215\u01da\u01d8\u01ed\u020f\u0202\u021b\u01fa\u0221\u0226\u01e9\u01e2\u0225\u022e\u0207\u0224\u0225\u01e9\u021a\u0224\u0209\u021e\u01f2\u0201\u022e\u01fd",
                (byte) 123, 66);
            encodedStrings[1] = AltEncodedSecondEntry.decode("\u05b0\u0571\u05b0\u0594\u05a9\u05ac\u05a1\u0590\u0599\u0590\u0579\u0598\u0572\u059b\u0576\u0592\u0576\u059d\u05b0\u057d\u05ba\u058e\u0585\u05b0\u05c8\u05b2\u0580\u05ca\u05c6\u0589\u058d\u05be",
                (byte) 123, 69);
            break;
          case 2:
            encodedStrings[0] = SpareEncodedEntry.decode("\u01e1\u01e0\u01c2\u01c4\u01d1\u01dd\u01ce\u01e7\u01f6\u01b3\u01cf\u01c6\u01c3\u01ca\u01e4\u01cc\u01fc\u01d7\u01f4\u01b9\u01da\u01f1\u01c8\u01c9",
                (byte) 123, 66);
            break;
          case 4:
            encodedStrings[0] = ReserveEncodedEntry.decode("\u01a4\u01e6\u01dc\u01d0\u01e1\u01f2\u01e2\u01f4\u01c0\u01b3\u01f2\u01c3\u01ca\u01b4\u01fb\u01da\u01ba\u01f2\u01ea\u01f9\u01d8\u01f1\u01c8\u01c9",
                (byte) 123, 65);
            break;
          default:
            break;
        }
      }
    } catch (Throwable e) {
      // Any failure, checked or not, leaves the static initializer as the original throwable.
      throw rethrow(e);
    }
  }

  /**
   * Throws the argument unchanged while the compiler treats it as unchecked; the RuntimeException
   * return type only lets callers write throw rethrow(e), and no value is ever returned.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
    throw (T) error;
  }

  private static String callFirstSite(int index, long value) {
    // Cell 0 holds the first site or its linking error; once stored, it is reused on every later
    // call.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        // Passes the site name and siteType, (int, long) returning String, to bootstrap c;
        // Linkage.site checks that the resulting target has exactly that type.
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
      } catch (LinkageError error) {
        // A failed link is stored, so every later call rethrows the same error instead of linking
        // again.
        linked = Linkage.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs the static types to match the target exactly, an int and a long in and a
      // String out; any other shape throws WrongMethodTypeException.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, value);
    } catch (Throwable thrown) {
      // Exceptions from the target, including the checked cipher exceptions of a, pass through
      // undeclared.
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle() {
    // Cell 1 caches the handle to c, which both call sites share.
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1,
            MethodHandles.lookup()
            .findStatic(SecretStore.class, "c", bootstrapType()),
            null);
      } catch (ReflectiveOperationException error) {
        // Reflective lookup failures are converted to the matching LinkageError so they can be
        // cached like other link failures.
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    // Rethrows the cached error when the lookup failed.
    return (MethodHandle) linked.get();
  }

  /**
   * Matches c: a Lookup, a site name and the requested MethodType, returning Object.
   */
  private static MethodType bootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodType siteType() {
    Class<?>[] parameters = {int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }

  /**
   * Works like callFirstSite but caches in cell 2, so each site is linked separately and only
   * once.
   */
  private static String callSecondSite(int index, long value) {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", siteType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, value);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  // Lazily linked call sites and bootstrap handle, or the error raised while linking them
  private static final class Linkage {
    /**
     * Cells 0 and 2 hold the two call sites, and cell 1 holds the bootstrap handle.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet keeps only the first value stored in a cell; a thread that loses the race
      // reads back the winner, so all callers share one result.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      // A stored failure is rethrown on every access instead of returning null.
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Expects the arguments as lookup, name and type, so arguments[2] is the MethodType the target
     * must have.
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
     * Runs a bootstrap that produces a value and converts the result to the Class in arguments[2]
     * through an identity handle, so a value of the wrong type ends in BootstrapMethodError.
     */
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        // The bootstrap must take at least two parameters, with a Lookup first.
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

    static LinkageError failure(ReflectiveOperationException thrown) {
      // A LinkageError cause is returned unchanged.
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError) thrown.getCause();
      }
      // Defaults to IncompatibleClassChangeError; the checks below replace it for access, method
      // and field failures, for example NoSuchMethodException becomes NoSuchMethodError.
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
      // The new error has no cause yet, so initCause succeeds; it records the underlying cause if
      // there is one, and otherwise the reflective exception itself.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      // The same unchecked rethrow as rethrow, used for throwables raised by invoked call sites.
      throw (T) thrown;
    }
  }
}
