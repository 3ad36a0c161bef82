/*
 * Offers parsing of boxed numbers that tolerates null and bad text, plus a scaled ratio and a
 * delimiter test backed by strings kept encrypted in the class. On load, the static block
 * unscrambles its constants and sizes two tables of two slots each. It then lets initTables fill
 * encodedStrings with Base64 text and resolves appName. Decryption runs through lazily linked call
 * sites: linkedDecrypt0 and linkedDecrypt1 ask the bootstrap method c for a MutableCallSite whose
 * target decrypts one slot and caches the plain text in decryptedCache. CallSiteLinkage records
 * each link result, success or error, once per slot in a shared atomic array.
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

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SettingsParser {
  /**
   * Table slot for appName; the rotation in the static block makes it 1.
   */
  private static int appNameSlot;
  /**
   * Assigned in initTables, where it is XORed with a fixed mask to form that method's key bytes.
   */
  private static long cipherKey;
  private static int encodedCount;
  private static final String appName;
  private static int cacheSize;
  private static int delimiterSlot = Integer.reverse(0);
  private static long appKeyMask;
  private static long appKeySeed;
  private static int notFoundFlag;
  /**
   * Plain text for each slot, filled on first use by a; null means the slot has not been decrypted
   * yet.
   */
  private static String[] decryptedCache;
  /**
   * Base64 ciphertext for each slot, written by initTables and read by a at the same index.
   */
  private static String[] encodedStrings;
  private static double scale;
  /**
   * Reversing all-ones bits gives -1, so masking with it leaves delimiterSlot unchanged;
   * delimiterSlot is the reverse of 0, which is 0.
   */
  private static int slotMask = Integer.reverse(-1);
  private static long delimiterKey = Long.reverse(-561779476871203761L);
  private static int foundFlag;
  /**
   * Reversing -1 gives -1, which is what String.indexOf returns when a char is absent.
   */
  private static int missingIndex = Integer.reverse(-1);

  // Constants are stored scrambled and unpacked when the class loads
  static {
    // Reversing Integer.MIN_VALUE moves its only set bit to bit 0, so foundFlag is 1; notFoundFlag
    // rotates 0 and stays 0.
    foundFlag = Integer.reverse(Integer.MIN_VALUE);
    notFoundFlag = 0 >>> 202 | 0 << ~202 + 1;
    scale = Double.longBitsToDouble(Long.reverse(39426L));
    // For example, 2^19 >>> 18 is 2 and 2^19 << 14 overflows to 0, so cacheSize is 2; encodedCount
    // and appNameSlot work out the same way, to 2 and 1.
    cacheSize = (524288 >>> 210 | 524288 << ~210 + 1) & ~0;
    encodedCount = 2097152 >>> 116 | 2097152 << -116;
    appNameSlot = (512 >>> 137 | 512 << -137) & ~0;
    appKeySeed = Long.reverse(-6182271811829582769L);
    appKeyMask = Long.reverse(5908722711110090752L);
    // Both arrays must exist before initTables writes encodedStrings and before the appName lookup
    // reads them; allocating them any later would fail class loading.
    decryptedCache = new String[cacheSize];
    encodedStrings = new String[encodedCount];
    // Any failure here or in the appName lookup escapes the static block, so the class fails to
    // initialize and later uses throw NoClassDefFoundError.
    initTables();
    // With appNameSlot at 1, this decrypts encodedStrings[1] using the key derived from appKeySeed
    // XOR appKeyMask.
    appName = linkedDecrypt0(appNameSlot, appKeySeed ^ appKeyMask);
  }

  /**
   * Returns defaultValue for null or for text that Long.valueOf rejects. For example, "12" gives
   * 12L, but "12x", "" or " 12" give defaultValue.
   */
  public static Long parseLong(String value, Long defaultValue) {
    if (value == null) {
      return defaultValue;
    }
    try {
      return Long.valueOf(value);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /**
   * Same contract for int. Out-of-range text such as "3000000000" fails Integer.valueOf and yields
   * defaultValue.
   */
  public static Integer parseInteger(String value, Integer defaultValue) {
    if (value == null) {
      return defaultValue;
    }
    try {
      return Integer.valueOf(value);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  @Nullable
  public static Integer parseInteger(String value) {
    return parseInteger(value, (Integer) null);
  }

  @Nullable
  public static Long parseLong(String value) {
    return parseLong(value, (Long) null);
  }

  /**
   * Builds a cipher keyed from cipherKey, then fills encodedStrings through the switch, where the
   * loop index picks the branch.
   */
  private static void initTables() {
    cipherKey = -996070178064946091L;
    try {
      long keyPart1 = cipherKey ^ 0x2d1d43071a5250eaL;
      Cipher decoder =
          Cipher.getInstance(new String(new byte[] {(byte) (67 + 1), (byte) (19 + 50),
              (byte) (80 + 3), (byte) (9 + 38), (byte) (4 + 63), (byte) (33 + 33), (byte) (43 + 24),
              (byte) (12 + 35), (byte) (76 + 4), (byte) (4 + 71), (byte) (19 + 48), (byte) (26 + 57),
              (byte) (38 + 15), (byte) (41 + 39), 97, (byte) (40 + 60), (byte) (67 + 33), (byte) (37 + 68), 110,
              (byte) (52 + 51)}, StandardCharsets.UTF_8));
      SecretKeyFactory keyGen = SecretKeyFactory.getInstance(new String(new byte[] {(byte) (59 + 9), 69,
          (byte) (4 + 79)}, StandardCharsets.UTF_8));
      byte[] keyData = new byte[8];
      // Key bytes are taken big-endian: byte 0 is the top byte, and for i=1, shifting left 8 and
      // then unsigned right 56 isolates the second-highest byte.
      keyData[0] = (byte) (keyPart1 >>> 56);
      for (int i = 1; i < 8; i++) {
        keyData[i] = (byte) (keyPart1 << (i * 8) >>> 56);
      }
      decoder.init(Cipher.DECRYPT_MODE, keyGen.generateSecret(new DESKeySpec(keyData)),
          new IvParameterSpec(new byte[8]));

      int entryCount = 1;
      for (int i = 0; i < entryCount; i++) {
        switch (i) {
          case 0:
          {
            // Each decode call turns its literal into Base64 text that a later decrypts for the
            // same slot.
            encodedStrings[0] =
                ChannelTextsC.decode(
                    "\u0512\u0500\u04df\u0507\u04fc\u04fc\u04ed\u0523\u0528\u0522\u04e9\u04e4\u050f\u0521\u0501\u0511\u0538\u050f\u0511\u052e\u04f2\u052a\u0501\u0502",
                    (byte) 83, 68);
            encodedStrings[1] =
                DescriptorDecoder.decode(
                    "\u0512\u0500\u04df\u0507\u04fc\u04fc\u04ed\u0523\u0528\u0522\u04e9\u04e4\u050f\u0521\u0501\u0511\u0538\u050f\u0511\u052e\u04f2\u052a\u0501\u0502",
                    (byte) 83, 67);
            break;
          }
          case 1:
          {
            encodedStrings[0] =
                FallbackEntryDecoder.decode(
                    "\u0189\u0177\u0156\u017e\u0173\u0173\u0164\u019a\u019f\u0199\u0160\u01a1\u019d\u01a9\u018c\u01a1\u0164\u0167\u01b0\u0184\u016d\u01b1\u0178\u0179",
                    (byte) 83, 65);
            encodedStrings[1] =
                SecondaryEntryDecoder.decode(
                    "\u0573\u0561\u0540\u0568\u055d\u055d\u054e\u0584\u0589\u0583\u054c\u0594\u054a\u0595\u0584\u0552\u054a\u056e\u0565\u0575\u0585\u0575\u0562\u0563",
                    (byte) 83, 69);
            break;
          }
          case 2:
          {
            encodedStrings[0] =
                ExtendedEntryDecoder.decode(
                    "\u015b\u016b\u0178\u015c\u0173\u0179\u0196\u0165\u0164\u0162\u0188\u0162\u0198\u017a\u0165\u0167\u0197\u019a\u01ab\u0188\u01a3\u01a3\u01b5\u0182\u017e\u0181\u016a\u0178\u0171\u0179\u01a8\u01b7",
                    (byte) 83, 65);
            break;
          }
          case 4:
          {
            encodedStrings[0] =
                DescriptorDecoder.decodeEntry(
                    "\u04d9\u051f\u0523\u0505\u0507\u04f7\u052c\u052e\u0518\u0502\u04fd\u04e4\u0520\u04f1\u0522\u04f3\u04f5\u04f2\u0515\u04fa\u04f5\u053a\u04ef\u0534\u0519\u052c\u052a\u051d\u04f9\u0543\u0503\u050e",
                    (byte) 83, 68);
            break;
          }
          default:
            break;
        }
      }
    } catch (Throwable ex) {
      // Rethrows ex unchanged, whether checked or not, without wrapping it.
      throw rethrowUnchecked(ex);
    }
  }

  /**
   * Double.valueOf trims surrounding whitespace and accepts forms such as "1e3", "NaN" and
   * "Infinity", so those parse instead of falling back to defaultValue.
   */
  public static Double parseDouble(String value, Double defaultValue) {
    if (value == null) {
      return defaultValue;
    }
    try {
      return Double.valueOf(value);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  // Looked up by name from the bootstrap method c
  private static String a(int tableIndex, long keyBase)
      throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
          BadPaddingException, IllegalBlockSizeException {
    // keyBase passes through two XOR masks; the second mask is the same one initTables applies to
    // cipherKey.
    long keyMix1 = keyBase ^ 0x4aL;
    long keyMix2 = keyMix1 ^ 0x2d1d43071a5250eaL;
    // Each slot is decrypted once and then reused; an index outside 0..1 throws
    // ArrayIndexOutOfBoundsException.
    if (decryptedCache[tableIndex] == null) {
      Cipher decoder;
      SecretKeyFactory keyGen;

      try {
        decoder =
            Cipher.getInstance(new String(new byte[] {(byte) (26 + 42), (byte) (35 + 34),
                (byte) (48 + 35), (byte) (4 + 43), (byte) (40 + 27), (byte) (37 + 29), (byte) (34 + 33),
                (byte) (28 + 19), (byte) (20 + 60), (byte) (7 + 68), 67, (byte) (6 + 77), (byte) (17 + 36),
                (byte) (43 + 37), (byte) (58 + 39), (byte) (15 + 85), (byte) (42 + 58), (byte) (98 + 7),
                (byte) (69 + 41), (byte) (29 + 74)}, StandardCharsets.UTF_8));
        keyGen = SecretKeyFactory.getInstance(new String(new byte[] {(byte) (48 + 20), 69, 83},
            StandardCharsets.UTF_8));
      } catch (Exception e) {
        // If the cipher or key factory is unavailable, this surfaces as an unchecked
        // RuntimeException with a decoded message.
        throw new RuntimeException(
            CipherErrorDecoder.decode(
                "\u015c\u0169\u0168\u012b\u016b\u0167\u0162\u016b\u0176\u0165\u0132\u0167\u016d\u0167\u017b\u0137\u04cf\u04c1\u04cb\u04c3\u04c2\u04d1\u04b5\u04ca\u04c2\u04b5\u04d6\u04c5\u04dc",
                (byte) 61, 66));
      }

      byte[] keyBytes = new byte[8];
      // Same big-endian byte order as in initTables: for j=7, shifting left 56 and then right 56
      // yields the lowest byte.
      keyBytes[0] = (byte) (keyMix2 >>> 56);
      for (int j = 1; j < 8; j++) {
        keyBytes[j] = (byte) (keyMix2 << (j * 8) >>> 56);
      }
      decoder.init(Cipher.DECRYPT_MODE, keyGen.generateSecret(new DESKeySpec(keyBytes)),
          new IvParameterSpec(new byte[8]));
      // Decodes Base64 first and then decrypts; padding or block-size errors propagate as the
      // declared checked exceptions.
      decryptedCache[tableIndex] =
          new String(
              decoder.doFinal(Base64.getDecoder().decode(encodedStrings[tableIndex])), StandardCharsets.UTF_8);
    }
    return decryptedCache[tableIndex];
  }

  /**
   * Short covers -32768..32767, so "40000" fails Short.valueOf and returns defaultValue.
   */
  public static Short parseShort(String value, Short defaultValue) {
    if (value == null) {
      return defaultValue;
    }
    try {
      return Short.valueOf(value);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /**
   * Multiplies by scale before dividing, in double arithmetic, so a zero denominator never throws
   * and the result follows IEEE division.
   */
  public static double ratio(long numerator, long denominator) {
    return (numerator * scale) / denominator;
  }

  @Nullable
  public static Short parseShort(String value) {
    return parseShort(value, (Short) null);
  }

  public static boolean isDelimiter(char ch) {
    // Decrypts slot 0 with delimiterKey and checks whether ch occurs in it. An index above -1
    // yields foundFlag's low bit (true); otherwise it yields notFoundFlag's low bit (false).
    return linkedDecrypt1(delimiterSlot & slotMask, delimiterKey).indexOf(ch) > missingIndex ? (foundFlag & 1) != 0
        : (notFoundFlag & 1) != 0;
  }

  @Nullable
  public static Double parseDouble(String value) {
    return parseDouble(value, (Double) null);
  }

  /**
   * T is inferred as RuntimeException, so checked exceptions pass through undeclared; the return
   * type exists only so callers can write throw.
   */
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable ex) throws T {
    throw (T) ex;
  }

  /**
   * Resolves the handle for c once into cell 1. A lookup failure is stored as a LinkageError, and
   * get rethrows it on every later call.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                1,
                MethodHandles.lookup()
                    .findStatic(SettingsParser.class, "c", bootstrapType()),
                null);
      } catch (ReflectiveOperationException e) {
        linkage = CallSiteLinkage.store(1, null, CallSiteLinkage.toLinkageError(e));
      } catch (LinkageError e) {
        linkage = CallSiteLinkage.store(1, null, e);
      }
    }
    return (MethodHandle) linkage.get();
  }

  /**
   * On first use, links cell 0 by calling c, then invokes the site's target with (tableIndex,
   * keyBase). The name string given to c appears only in c's error message.
   */
  private static String linkedDecrypt0(int tableIndex, long keyBase) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                0,
                CallSiteLinkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()),
                null);
      } catch (LinkageError e) {
        linkage = CallSiteLinkage.store(0, null, e);
      }
    }
    try {
      // invokeExact needs exactly (int,long)String; createSite already checked the target against
      // decryptType.
      return (String) ((CallSite) linkage.get()).getTarget().invokeExact(tableIndex, keyBase);
    } catch (Throwable t) {
      throw CallSiteLinkage.rethrowUnchecked(t);
    }
  }

  // Bootstrap method; resolved by name from bootstrapHandle()
  private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      MethodType actualType = MethodType.fromMethodDescriptorString(
          DescriptorDecoder.decodeDescriptor("\u0157\u0179\u017b\u015b\u017f\u019e\u0196\u01ac\u0198\u0167\u01a5\u019b\u01a9\u01a3\u016c\u0191\u01b3\u01b2\u01aa\u01b0\u01aa\u017f",
              (byte) 88, 66), SettingsParser.class.getClassLoader());
      return new MutableCallSite(lookup.findStatic(SettingsParser.class, new String(new byte[]{97}, StandardCharsets.UTF_8), actualType)
          .asType(type));
    } catch (Exception e) {
      // Any failure in lookup or in asType is wrapped in a RuntimeException whose message includes
      // the requested name and type.
      throw new RuntimeException(LinkErrorDecoder.decode("\u0192\u019f\u019e\u0161\u01a1\u019d\u0198\u01a1\u01ac\u019b\u0168\u019d\u01a3\u019d\u01b1\u016d\u0505\u04f7\u0501\u04f9\u04f8\u0507\u04eb\u0500\u04f8\u04eb\u050c\u04fb\u0512\u0186",
          (byte) 88, 66) + name + SeparatorDecoder.decode("\u054e",
          (byte) 88, 70) + type.toString(), e);
    }
  }

  /**
   * Matches c's parameter list, so findStatic can locate it.
   */
  private static MethodType bootstrapType() {
    Class<?>[] paramClasses = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class };
    return MethodType.methodType(Object.class, paramClasses);
  }

  /**
   * (int, long) returning String, the same shape as a.
   */
  private static MethodType decryptType() {
    Class<?>[] paramClasses = new Class<?>[] { Integer.TYPE, Long.TYPE };
    return MethodType.methodType(String.class, paramClasses);
  }

  /**
   * Works like linkedDecrypt0 but is cached in cell 2, so each caller keeps its own link state.
   */
  private static String linkedDecrypt1(int tableIndex, long keyBase) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
    if (linkage == null) {
      try {
        linkage =
            CallSiteLinkage.store(
                2,
                CallSiteLinkage.createSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()),
                null);
      } catch (LinkageError e) {
        linkage = CallSiteLinkage.store(2, null, e);
      }
    }
    try {
      return (String) ((CallSite) linkage.get()).getTarget().invokeExact(tableIndex, keyBase);
    } catch (Throwable t) {
      throw CallSiteLinkage.rethrowUnchecked(t);
    }
  }

  /**
   * Holds either a linked value or the error from linking. Cells 0 and 2 hold call sites, and cell
   * 1 holds the bootstrap handle.
   */
  private static final class CallSiteLinkage {
    static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(3);
    final Object value;
    final LinkageError error;

    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteLinkage store(int slot, Object value, LinkageError error) {
      // compareAndSet keeps the first result: if two threads link at once, both get whichever was
      // stored first, and a recorded error is never replaced.
      cells.compareAndSet(slot, null, new CallSiteLinkage(value, error));
      return cells.get(slot);
    }

    Object get() {
      if (error != null) {
        // A failed link makes every later call fail with the same error object.
        throw error;
      }
      return value;
    }

    static Object createSite(MethodHandle bootstrap, Object... args) {
      try {
        Object result = bootstrap.invokeWithArguments(args);
        if (result instanceof CallSite) {
          // args[2] is the requested MethodType; a site whose target type differs is rejected.
          if (((CallSite) result).getTarget().type().equals(args[2])) {
            return result;
          }
          throw new WrongMethodTypeException();
        }
        throw new ClassCastException();
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Requires a bootstrap that takes at least two parameters, the first being a Lookup; its
     * result is converted to the class given in args[2].
     */
    static Object createConstant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Prefers a LinkageError cause. Otherwise it maps the reflective exception to the matching
     * Error, defaults to IncompatibleClassChangeError, and attaches the original cause or e
     * itself.
     */
    static LinkageError toLinkageError(ReflectiveOperationException e) {
      if (e.getCause() instanceof LinkageError) {
        return (LinkageError) e.getCause();
      }
      LinkageError err = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException) {
        err = new IllegalAccessError(e.getMessage());
      }
      if (e instanceof NoSuchMethodException) {
        err = new NoSuchMethodError(e.getMessage());
      }
      if (e instanceof NoSuchFieldException) {
        err = new NoSuchFieldError(e.getMessage());
      }
      err.initCause(e.getCause() == null ? e : e.getCause());
      return err;
    }

    static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
      throw (T) t;
    }
  }
}
