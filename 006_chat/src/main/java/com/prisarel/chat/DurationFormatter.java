/*
 * Formats time in two ways: each instance renders one fixed instant through eight date patterns,
 * and the static formatDuration methods turn the gap between two millisecond instants into a
 * string of unit amounts. Pattern text, the unit separator and the fraction suffix come from a
 * table of Base64 ciphertext that the static initializer fills into unitNames. They are decrypted
 * on demand by a static method reached through lazily linked call sites. Each decode helper owns
 * one slot in CallSiteLinkage.cells, links once, then calls its target with an int index and a
 * long key. Decrypted text is cached in decodedStrings, so class initialization must finish before
 * any decode runs.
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
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DurationFormatter {

  /**
   * Index and key pairs, one pair per decoded string; a field ending in Mask is XORed with its
   * matching key at the call site, and minutePatternIndexMask is ANDed with its index.
   */
  private static int datePatternIndex, dateTimePatternIndex, monthPatternIndex, weekPatternIndex, yearPatternIndex, hourPatternIndex, minutePatternIndex, minutePatternIndexMask, timePatternIndex;
  private static long datePatternKey, dateTimePatternKey, monthPatternKey, monthPatternKeyMask, weekPatternKey, yearPatternKey, yearPatternKeyMask, hourPatternKey, hourPatternKeyMask, minutePatternKey, timePatternKey;
  /**
   * defaultShortResult is an int flag read as a boolean (non-zero means true); firstUnitIndex is
   * where the unit loop in formatDuration starts.
   */
  private static int defaultShortResult, firstUnitIndex;
  private static long keySeed, shortResultLimit;
  private static int separatorIndex;
  private static long separatorKey, separatorKeyMask, fractionModulus;
  private static double unitDivisor;
  private static int fractionSuffixIndex;
  private static long fractionSuffixKey;
  /**
   * Sizes of the decrypted-text cache and of the ciphertext table; a() indexes both arrays with
   * the same index.
   */
  private static int decodedStringCount, encodedStringCount;
  private static String[] decodedStrings; private static String[] unitNames;
  /**
   * The single instant that every pattern getter formats, fixed for the life of the instance.
   */
  private final long timestamp;
  private final Locale locale;

  /**
   * Despite the names, these fields hold the timestamp already formatted with each decoded
   * pattern, not the patterns themselves; all stay null until initPatterns runs.
   */
  private String datePattern;
  private String timePattern;
  private String dateTimePattern;
  private String weekPattern;
  private String monthPattern;
  private String yearPattern;
  private String hourPattern;
  private String minutePattern;

  static {
    // Values come from Integer.reverse and Long.reverse of constants or from shift expressions;
    // Java uses only the low five bits of an int shift count, so x >>> n | x << -n is a right
    // rotation by n mod 32.
    datePatternIndex = Integer.reverse(0);
    datePatternKey = Long.reverse(6491371392646562992L);
    dateTimePatternIndex = Integer.reverse(Integer.MIN_VALUE);
    dateTimePatternKey = Long.reverse(6491371392646562992L);
    monthPatternIndex = 512 >>> 232 | 512 << -232;
    monthPatternKey = Long.reverse(1591454998067463344L);
    monthPatternKeyMask = Long.reverse(5476377146882523136L);
    weekPatternIndex = 12288 >>> 44 | 12288 << -44;
    weekPatternKey = Long.reverse(6491371392646562992L);
    yearPatternIndex = Integer.reverse(536870912);
    yearPatternKey = Long.reverse(1591454998067463344L);
    yearPatternKeyMask = Long.reverse(5476377146882523136L);
    hourPatternIndex = Integer.reverse(-1610612736);
    hourPatternKey = Long.reverse(1591454998067463344L);
    hourPatternKeyMask = Long.reverse(5476377146882523136L);
    minutePatternIndex = Integer.reverse(1610612736);
    minutePatternIndexMask = (-1 >>> 243 | -1 << -243) & ~0;
    minutePatternKey = Long.reverse(6491371392646562992L);
    timePatternIndex = (-2147483645 >>> 127 | -2147483645 << ~127 + 1) & ~0;
    timePatternKey = Long.reverse(6491371392646562992L);
    defaultShortResult = (0 >>> 245 | 0 << -245) & ~0;
    firstUnitIndex = Integer.reverse(0);
    shortResultLimit = Long.reverse(456833887201394688L);
    separatorIndex = Integer.reverse(268435456);
    separatorKey = Long.reverse(1591454998067463344L);
    separatorKeyMask = Long.reverse(5476377146882523136L);
    fractionModulus = Long.reverse(1711367858400788480L);
    // Built from raw IEEE-754 bits by Double.longBitsToDouble rather than from a decimal literal.
    unitDivisor = Double.longBitsToDouble(Long.reverse(192770L));
    fractionSuffixIndex = 37748736 >>> 150 | 37748736 << -150;
    fractionSuffixKey = Long.reverse(6491371392646562992L);
    decodedStringCount = Integer.reverse(1342177280);
    encodedStringCount = 40960 >>> 172 | 40960 << -172;
    // Both arrays must exist before initStrings runs, because it writes into unitNames and a()
    // later reads and caches into decodedStrings.
    decodedStrings = new String[decodedStringCount];
    unitNames = new String[encodedStringCount];
    initStrings();
  }

  /**
   * Bootstrap target: finds a static method of this class by name and descriptor, adapts it to the
   * requested call-site type with asType, and wraps it in a MutableCallSite; any failure becomes a
   * RuntimeException whose message carries the site name and type.
   */
  private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
    try {
      return new MutableCallSite(caller.findStatic(DurationFormatter.class, new String(new byte[] { 97 }, java.nio.charset.StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorText.decodeText("", (byte)79, 68), DurationFormatter.class.getClassLoader())).asType(type));
    } catch (Exception e) {
      throw new RuntimeException(BootstrapErrorText.restoreText("", (byte)79, 70) + name + TypeLabelText.unscrambleText("", (byte)79, 66) + type.toString(), e);
    }
  }

  /**
   * Uses the JVM default locale for the given instant.
   */
  public DurationFormatter(long timestamp) {
    this(timestamp, Locale.getDefault());
  }

  /**
   * Chains through the Locale constructor, so it captures the current time and the default locale.
   */
  public DurationFormatter() {
    this(Locale.getDefault());
  }

  public DurationFormatter(Locale locale) {
    this(System.currentTimeMillis(), locale);
  }

  /**
   * Every other constructor ends here; both fields are final, so the formatted output of an
   * instance can never change.
   */
  public DurationFormatter(long timestamp, Locale locale) {
    this.timestamp = timestamp;
    this.locale = locale;
  }

  /**
   * Each getter triggers the one-time fill first, so callers can use any getter in any order.
   */
  public String getDatePattern() {
    initPatterns();
    return datePattern;
  }

  public String getTimePattern() {
    initPatterns();
    return timePattern;
  }

  public String getDateTimePattern() {
    initPatterns();
    return dateTimePattern;
  }

  public String getMonthPattern() {
    initPatterns();
    return monthPattern;
  }

  public String getWeekPattern() {
    initPatterns();
    return weekPattern;
  }

  public String getYearPattern() {
    initPatterns();
    return yearPattern;
  }

  public String getHourPattern() {
    initPatterns();
    return hourPattern;
  }

  public String getMinutePattern() {
    initPatterns();
    return minutePattern;
  }

  /**
   * Runs under the instance lock so two threads cannot fill the fields at once; datePattern is
   * assigned first and acts as the done flag. Every line decodes one pattern string through its
   * own call-site helper and formats the instance timestamp with it.
   */
  private synchronized void initPatterns() {
    if (datePattern == null) {
      datePattern = formatDate(decodeDatePattern(datePatternIndex, datePatternKey));
      dateTimePattern = formatDate(decodeDateTimePattern(dateTimePatternIndex, dateTimePatternKey));
      monthPattern = formatDate(decodeMonthPattern(monthPatternIndex, monthPatternKey ^ monthPatternKeyMask));
      weekPattern = formatDate(decodeWeekPattern(weekPatternIndex, weekPatternKey));
      yearPattern = formatDate(decodeYearPattern(yearPatternIndex, yearPatternKey ^ yearPatternKeyMask));
      hourPattern = formatDate(decodeHourPattern(hourPatternIndex, hourPatternKey ^ hourPatternKeyMask));
      minutePattern = formatDate(decodeMinutePattern(minutePatternIndex & minutePatternIndexMask, minutePatternKey));
      timePattern = formatDate(decodeTimePattern(timePatternIndex, timePatternKey));
    }
  }

  /**
   * The argument is a SimpleDateFormat pattern; the result is this instance's timestamp rendered
   * in its locale, and a new formatter is built on each call.
   */
  private String formatDate(String simpleDateFormat) {
    SimpleDateFormat format = new SimpleDateFormat(simpleDateFormat, locale);
    return format.format(new Date(timestamp));
  }

  /**
   * Measures from the given instant to now.
   */
  public static String formatDuration(long duration) {
    return formatDuration(duration, System.currentTimeMillis());
  }

  /**
   * Short mode comes from the static defaultShortResult flag, which is non-zero for true.
   */
  public static String formatDuration(long first, long second) {
    return formatDuration(first, second, defaultShortResult != 0);
  }

  /**
   * Argument order does not matter: formatDuration(2000, 5000) and formatDuration(5000, 2000) both
   * work on millis = 3000. Units are visited in DurationUnit declaration order from
   * firstUnitIndex, and each one whose converted amount is positive is appended as amount plus
   * suffix.
   */
  public static String formatDuration(long first, long second, boolean shortResult) {
    long millis = Math.max(first, second) - Math.min(first, second);
    StringBuilder builder = new StringBuilder();
    DurationUnit[] values = DurationUnit.values();
    int length = values.length;
    for (int i = firstUnitIndex; i < length; i++) {
      DurationUnit value = values[i];
      // In short mode the unit DurationUnit.base is left out once millis reaches shortResultLimit;
      // below that limit it is still printed.
      if (shortResult && value == DurationUnit.base && millis >= shortResultLimit) {
        continue;
      }
      long time = value.converter.apply(millis);
      // Units that convert to zero are skipped, so only non-zero parts appear.
      if (time > 0L) {
        // The separator goes only between parts, never before the first one.
        if (builder.length() > 0) {
          builder.append(decodeSeparator(separatorIndex, separatorKey ^ separatorKeyMask));
        }
        builder.append(time).append(value.suffix);
      }
    }
    // No unit produced a positive amount, so the gap is printed as a decimal: the remainder modulo
    // fractionModulus divided by unitDivisor, then the decoded suffix. Java's double-to-string
    // conversion always prints a fractional part, so a whole value still shows ".0".
    if (builder.length() == 0) {
      long remaining = millis % fractionModulus;
      double time = remaining / unitDivisor;
      return time + decodeFractionSuffix(fractionSuffixIndex, fractionSuffixKey);
    } else {
      return builder.toString();
    }
  }

  /**
   * Generic rethrow: T is inferred as an unchecked type at the call site, so checked exceptions
   * pass without a throws clause, and the RuntimeException return type lets callers write throw
   * rethrow(e).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T) t;
  }

  // Fills the encrypted string table; only the first block of entries is loaded.
  private static void initStrings() {
    try {
      keySeed = 946648526679418984L;
      long seed = keySeed ^ 0xbbcd77b4710cc8d2L;
      Cipher cipher = Cipher.getInstance(new String(new byte[] {}, java.nio.charset.StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, java.nio.charset.StandardCharsets.UTF_8));
      // The DES key is the eight bytes of seed from most to least significant: shifting left by
      // i*8 and then right by 56 isolates byte i. For a seed of 0x0102030405060708 the key is {1,
      // 2, 3, 4, 5, 6, 7, 8}.
      byte[] key = new byte[8];
      key[0] = (byte)(int)(seed >>> 56);
      for (int i = 1; i < 8; i++) {
        key[i] = (byte)(int)(seed << i * 8 >>> 56);
      }
      // Mode 2 is Cipher.DECRYPT_MODE, with an all-zero IV, the same setup a() uses.
      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
      int blocks = 1;
      for (int n = 0; n < blocks; n++) {
        switch (n) {
          case 0:
            // Each entry is Base64 ciphertext; the index passed to a decode helper selects which
            // entry a() decrypts.
            unitNames[0] = LabelStore.restoreText("", (byte)68, 70);
            unitNames[1] = TypeLabelText.restoreText("", (byte)68, 70);
            unitNames[2] = LabelTable.decodeText("", (byte)68, 68);
            unitNames[3] = LabelPool.restoreText("", (byte)68, 70);
            unitNames[4] = LabelBank.unscrambleText("", (byte)68, 66);
            unitNames[5] = LabelCache.decodeText("", (byte)68, 68);
            unitNames[6] = LabelSet.restoreText("", (byte)68, 70);
            unitNames[7] = CipherErrorText.unshuffleText("", (byte)68, 67);
            unitNames[8] = LabelList.decryptText("", (byte)68, 69);
            unitNames[9] = LabelArchive.unshuffleText("", (byte)68, 67);
            break;
          case 4:
            unitNames[0] = LabelHolder.restoreText("", (byte)68, 70);
            break;
          case 1:
            unitNames[0] = LabelIndex.unshuffleText("", (byte)68, 67);
            unitNames[1] = LabelCatalog.unmaskText("", (byte)68, 65);
            unitNames[2] = BootstrapErrorText.restoreText("", (byte)68, 70);
            unitNames[3] = LabelRegistry.decryptText("", (byte)68, 69);
            unitNames[4] = LabelVault.unmaskText("", (byte)68, 65);
            unitNames[5] = TypeLabelText.decryptText("", (byte)68, 69);
            unitNames[6] = LabelDepot.unshuffleText("", (byte)68, 67);
            unitNames[7] = LabelLedger.restoreText("", (byte)68, 70);
            unitNames[8] = DescriptorText.decodeText("", (byte)68, 68);
            unitNames[9] = LabelIndex.unshuffleText("", (byte)68, 67);
            break;
          case 2:
            unitNames[0] = LabelRecord.unshuffleText("", (byte)68, 67);
            break;
        }
      }
    } catch (Throwable e) {
      // Any failure escapes the static initializer unchanged; since it is not an Error, the JVM
      // wraps it in ExceptionInInitializerError and the class cannot be used.
      throw rethrow(e);
    }
  }

  // Looked up by name from the bootstrap method.
  private static String a(int index, long mask) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // The key depends only on mask, but the cache below is keyed only by index, so once an index
    // is decrypted later calls return that text whatever mask they pass.
    long seed = mask ^ 0x32L ^ 0xbbcd77b4710cc8d2L;
    // Decrypts at most once per index; no lock is taken, so two racing threads may both decrypt
    // and store the same text.
    if (decodedStrings[index] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[] {}, java.nio.charset.StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, java.nio.charset.StandardCharsets.UTF_8));
      } catch (Exception exception) {
        throw new RuntimeException(CipherErrorText.decryptText("", (byte)113, 69));
      }
      byte[] key = new byte[8];
      key[0] = (byte)(int)(seed >>> 56);
      for (int n = 1; n < 8; n++) {
        key[n] = (byte)(int)(seed << n * 8 >>> 56);
      }
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
      // Base64-decodes the table entry, decrypts it, and reads the plaintext as UTF-8 before
      // caching it.
      decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(unitNames[index])), java.nio.charset.StandardCharsets.UTF_8);
    }
    return decodedStrings[index];
  }

  private static String decodeSeparator(int step, long flags) {
    // Slot 0 of the shared cache holds this helper's call site or its linkage error. On first use
    // it links by running the bootstrap handle with a lookup, an empty name and the
    // (int,long)String type; afterwards the stored entry is reused without relinking.
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
    if (linkage == null) {
      try {
        linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        // A failed link is cached too, so every later call rethrows the same error instead of
        // retrying.
        linkage = CallSiteLinkage.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs the call's type to match the target's exactly: the String cast and the
      // int and long arguments form (int,long)String, which site() already checked. Any throwable,
      // checked or not, is rethrown unchanged through pass.
      return (String) ((CallSite) linkage.get()).getTarget().invokeExact(step, flags);
    } catch (Throwable throwable) { throw CallSiteLinkage.pass(throwable); }
  }

  private static MethodHandle bootstrapHandle() {
    // Slot 1 caches the handle of the bootstrap method, which all eleven-slot users except itself
    // share.
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
    if (linkage == null) {
      try {
        // The handle has the standard bootstrap shape (Lookup, String, MethodType) returning
        // Object.
        linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(DurationFormatter.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        // Reflective failures are turned into LinkageErrors so they fit the cache entry and
        // rethrow like resolution errors.
        linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
      } catch (LinkageError error) {
        linkage = CallSiteLinkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodType bootstrapType() {
    return MethodType.methodType(Object.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
  }

  private static MethodType stringSiteType() {
    return MethodType.methodType(String.class, new Class<?>[] { int.class, long.class });
  }

  private static String decodeFractionSuffix(int step, long flags) {
    // Same scheme as decodeSeparator, using slot 2.
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
    if (linkage == null) {
      try {
        linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linkage = CallSiteLinkage.keep(2, null, error);
      }
    }
    try {
      return (String) ((CallSite) linkage.get()).getTarget().invokeExact(step, flags);
    } catch (Throwable throwable) { throw CallSiteLinkage.pass(throwable); }
  }

  private static String decodeDatePattern(int step, long flags) {
    // Slots 3 to 10 serve the eight pattern decoders, one slot each.
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
    if (linkage == null) {
      try {
        linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linkage = CallSiteLinkage.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) linkage.get()).getTarget().invokeExact(step, flags);
    } catch (Throwable throwable) { throw CallSiteLinkage.pass(throwable); }
  }

  private static String decodeDateTimePattern(int step, long flags) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
    if (linkage == null) {
      try {
        linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linkage = CallSiteLinkage.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) linkage.get()).getTarget().invokeExact(step, flags);
    } catch (Throwable throwable) { throw CallSiteLinkage.pass(throwable); }
  }

  private static String decodeMonthPattern(int step, long flags) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
    if (linkage == null) {
      try {
        linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linkage = CallSiteLinkage.keep(5, null, error);
      }
    }
    try {
      return (String) ((CallSite) linkage.get()).getTarget().invokeExact(step, flags);
    } catch (Throwable throwable) { throw CallSiteLinkage.pass(throwable); }
  }

  private static String decodeWeekPattern(int step, long flags) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
    if (linkage == null) {
      try {
        linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linkage = CallSiteLinkage.keep(6, null, error);
      }
    }
    try {
      return (String) ((CallSite) linkage.get()).getTarget().invokeExact(step, flags);
    } catch (Throwable throwable) { throw CallSiteLinkage.pass(throwable); }
  }

  private static String decodeYearPattern(int step, long flags) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
    if (linkage == null) {
      try {
        linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linkage = CallSiteLinkage.keep(7, null, error);
      }
    }
    try {
      return (String) ((CallSite) linkage.get()).getTarget().invokeExact(step, flags);
    } catch (Throwable throwable) { throw CallSiteLinkage.pass(throwable); }
  }

  private static String decodeHourPattern(int step, long flags) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
    if (linkage == null) {
      try {
        linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linkage = CallSiteLinkage.keep(8, null, error);
      }
    }
    try {
      return (String) ((CallSite) linkage.get()).getTarget().invokeExact(step, flags);
    } catch (Throwable throwable) { throw CallSiteLinkage.pass(throwable); }
  }

  private static String decodeMinutePattern(int step, long flags) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
    if (linkage == null) {
      try {
        linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linkage = CallSiteLinkage.keep(9, null, error);
      }
    }
    try {
      return (String) ((CallSite) linkage.get()).getTarget().invokeExact(step, flags);
    } catch (Throwable throwable) { throw CallSiteLinkage.pass(throwable); }
  }

  private static String decodeTimePattern(int step, long flags) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
    if (linkage == null) {
      try {
        linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError error) {
        linkage = CallSiteLinkage.keep(10, null, error);
      }
    }
    try {
      return (String) ((CallSite) linkage.get()).getTarget().invokeExact(step, flags);
    } catch (Throwable throwable) { throw CallSiteLinkage.pass(throwable); }
  }

  /**
   * Holds one linkage result per slot: either a linked value or the LinkageError raised while
   * linking, never retried once stored.
   */
  private static final class CallSiteLinkage {

    /**
     * Eleven slots: 0 separator, 1 bootstrap handle, 2 fraction suffix, 3 to 10 the pattern
     * decoders.
     */
    static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(11);
    final Object value;
    final LinkageError error;

    CallSiteLinkage(Object value, LinkageError error) { this.value = value; this.error = error; }

    /**
     * compareAndSet keeps only the first stored entry; a thread that loses the race gets back the
     * winner's entry, so every caller ends up using the same call site.
     */
    static CallSiteLinkage keep(int step, Object value, LinkageError error) {
      cells.compareAndSet(step, null, new CallSiteLinkage(value, error));
      return cells.get(step);
    }

    /**
     * Throws the stored linkage error if there is one, otherwise returns the value.
     */
    Object get() { if (error != null) throw error; return value; }

    /**
     * Runs the bootstrap with (lookup, name, type) and accepts the result only if it is a CallSite
     * whose target type equals the requested type in args[2]. Errors pass through; anything else
     * becomes a BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object result = bootstrap.invokeWithArguments(args);
        if (!(result instanceof CallSite)) throw new ClassCastException();
        if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
        return result;
      } catch (Error error) { throw error; } catch (Throwable throwable) { throw new BootstrapMethodError(throwable); }
    }

    /**
     * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
     * parameters; the bootstrap result is passed through an identity handle of the class in
     * args[2], so it is converted to that class.
     */
    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
        return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error error) { throw error; } catch (Throwable throwable) { throw new BootstrapMethodError(throwable); }
    }

    /**
     * A LinkageError cause is returned as it is; otherwise the exception type picks the error
     * (IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
     * NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, anything else
     * IncompatibleClassChangeError), whose cause is the original cause or the exception itself.
     */
    static LinkageError failure(ReflectiveOperationException error) {
      if (error.getCause() instanceof LinkageError) return (LinkageError) error.getCause();
      LinkageError result = new IncompatibleClassChangeError(error.getMessage());
      if (error instanceof IllegalAccessException) result = new IllegalAccessError(error.getMessage());
      if (error instanceof NoSuchMethodException) result = new NoSuchMethodError(error.getMessage());
      if (error instanceof NoSuchFieldException) result = new NoSuchFieldError(error.getMessage());
      result.initCause(error.getCause() == null ? error : error.getCause());
      return result;
    }

    /**
     * Same unchecked rethrow as rethrow, so callers can write throw pass(t) for any throwable.
     */
    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T { throw (T) throwable; }
  }
}
