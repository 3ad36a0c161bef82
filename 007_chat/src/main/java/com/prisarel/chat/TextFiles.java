/*
 * Reads text from files and input streams through LineReader, either as a list of lines or as one
 * string joined with a separator. Each separator comes from a lazily linked call site:
 * decodeCallSite0 or decodeCallSite1 gets a bootstrap handle, which wraps a static method that
 * DES-decrypts a Base64 entry of encodedStrings and caches it in stringCache. The static
 * initializer must fill encodedStrings before any lookup. CallSiteLinkage cells keep the first
 * stored link result, so later calls reuse it.
 */
package com.prisarel.chat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.annotation.CheckReturnValue;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TextFiles {

  /**
   * Integer.reverse(0) is 0, the index passed to the first decoder call site by readFile.
   */
  private static int seedInt = Integer.reverse(0);
  private static long seedLong = Long.reverse(-7760245584007412111L);
  /**
   * Integer.reverse(Integer.MIN_VALUE) is 1, so readText asks for the second cached entry.
   */
  private static int keyInt = Integer.reverse(Integer.MIN_VALUE);
  private static long keyLong = Long.reverse(-7760245584007412111L);

  /**
   * Integer.reverse(1073741824) moves bit 30 to bit 1, giving 2 cache slots, one per encoded
   * entry.
   */
  private static int stringCount = Integer.reverse(1073741824);
  /**
   * Shift distances are taken mod 32: 65536 >>> 15 is 2 and 65536 << 17 overflows to 0, so the
   * array holds 2 entries.
   */
  private static int encodedCount = 65536 >>> 175 | 65536 << -175;
  private static String[] stringCache = new String[stringCount];
  private static String[] encodedStrings = new String[encodedCount];

  /**
   * Combined with a fixed constant in initStrings to form the 8-byte DES key.
   */
  private static long cipherKey;

  static {
    initStrings();
  }

  private static void initStrings() {
    cipherKey = -8186542727252905468L;
    int count = 1;
    // DES key material is derived here, and each byte of k becomes one key byte below.
    long k = cipherKey ^ 0xcce427fdf67901d4L;
    try {
      Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (k >>> 56);
      for (int ki = 1; ki < 8; ++ki) {
        // Takes the ki-th byte counting from the most significant end, so k = 0x0102030405060708
        // yields bytes 01 through 08.
        keyBytes[ki] = (byte) (k << ki * 8 >>> 56);
      }
      DESKeySpec keySpec = new DESKeySpec(keyBytes);
      // Mode 2 is Cipher.DECRYPT_MODE, so the cipher is set up for decryption.
      cipher.init(2, keyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));
      // With count set to 1 the loop body runs once, for c equal to 0, filling both slots of
      // encodedStrings.
      for (int c = 0; c < count; ++c) {
        switch (c) {
          case 0: {
            encodedStrings[0] = ConfigStrings.decrypt("", (byte) 81, 70);
            encodedStrings[1] = KeyDecoder.decrypt("", (byte) 81, 69);
            break;
          }
          case 1: {
            encodedStrings[0] = DescriptorDecoder.decrypt("", (byte) 81, 65);
            encodedStrings[1] = ChatStringDecoder2.decrypt("", (byte) 81, 68);
            break;
          }
          case 2: {
            encodedStrings[0] = ChatStringDecoder4.decrypt("", (byte) 81, 65);
            break;
          }
          case 4: {
            encodedStrings[0] = StringDecoderG.decrypt("", (byte) 81, 68);
            break;
          }
          default: {
            break;
          }
        }
      }
    } catch (Throwable ex) {
      // Rethrows any failure, checked or not, without wrapping, so class initialization fails with
      // the original exception.
      throw rethrowUnchecked(ex);
    }
  }

  // Resolved by name from bootstrap(); decrypts and caches the string at index i.
  private static String a(int i, long n) throws InvalidAlgorithmParameterException, InvalidKeyException,
          InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // The per-call key mixes the caller-supplied n with two constants, so callers must pass the
    // matching n for index i.
    long k = n ^ 0x2dL ^ 0xcce427fdf67901d4L;
    // Decrypts only on the first request for index i; later calls return the cached string.
    if (stringCache[i] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      } catch (Exception ex) {
        // Algorithm lookup failures become an unchecked exception so the checked signature stays
        // limited to key and padding errors.
        throw new RuntimeException(StringDecoderG.decode("", (byte) 88, 70));
      }
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (k >>> 56);
      for (int ki = 1; ki < 8; ++ki) {
        keyBytes[ki] = (byte) (k << ki * 8 >>> 56);
      }
      DESKeySpec keySpec = new DESKeySpec(keyBytes);
      cipher.init(2, keyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));
      // Base64-decodes the stored entry, decrypts it, and reads the result as UTF-8.
      stringCache[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[i])), StandardCharsets.UTF_8);
    }
    return stringCache[i];
  }

  public static String readFile(File file, Charset charset) throws IOException {
    List<String> lines = readFileLines(file, charset);
    // A missing file gives an empty list, and joining an empty list returns an empty string.
    return String.join(decodeCallSite0(seedInt, seedLong), lines);
  }

  @CheckReturnValue
  public static LineReader createReader(InputStream input, Charset charset) {
    return new LineReader(input, charset);
  }

  @CheckReturnValue
  public static LineReader openFileReader(File file, Charset charset) {
    try {
      return createReader(new FileInputStream(file), charset);
    } catch (FileNotFoundException e) {
      // Wraps the checked exception so callers of this factory need not declare it.
      throw new RuntimeException(e);
    }
  }

  @CheckReturnValue
  public static LineReader createUtf8Reader(InputStream input) {
    return createReader(input, StandardCharsets.UTF_8);
  }

  public static String readFileUtf8(File file) throws IOException {
    return readFile(file, StandardCharsets.UTF_8);
  }

  public static List<String> readLines(InputStream inputStream, Charset charset) throws IOException {
    List<String> readLines = new ArrayList<>();
    // Try-with-resources closes the reader both on normal end and when readLine throws.
    try (LineReader reader = createReader(inputStream, charset)) {
      String line;
      while ((line = reader.readLine()) != null) {
        readLines.add(line);
      }
    }
    return readLines;
  }

  @CheckReturnValue
  public static LineReader openUtf8FileReader(File file) {
    return openFileReader(file, StandardCharsets.UTF_8);
  }

  public static String readText(InputStream input, Charset charset) throws IOException {
    List<String> lines = readLines(input, charset);
    // Joins with the second decoded separator, index 1, while readFile uses index 0.
    return String.join(decodeCallSite1(keyInt, keyLong), lines);
  }

  private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      // Finds the static decoder method, builds its type from a descriptor string, and adapts it
      // with asType to the type the call site requests.
      CallSite callSite = new MutableCallSite(lookup.findStatic(TextFiles.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(LookupStrings.decrypt("", (byte) 53, 68), TextFiles.class.getClassLoader())).asType(type));
      return callSite;
    } catch (Exception e) {
      // The message includes the requested name and type to identify which link failed.
      throw new RuntimeException(ChatStringDecoder4.decode("", (byte) 53, 67)
              + name + StringDecoderF2.decrypt("", (byte) 53, 65)
              + type.toString(), e);
    }

  }

  public static List<String> readFileLines(File file, Charset charset) throws IOException {
    List<String> lines = new ArrayList<>();
    // Returns an empty list for a missing file instead of throwing; if the file vanishes after
    // this check, openFileReader throws a RuntimeException.
    if (file.exists()) {
      try (LineReader reader = openFileReader(file, charset)) {
        String line;
        while ((line = reader.readLine()) != null) {
          lines.add(line);
        }
      }
    }

    return lines;
  }

  public static List<String> readLinesUtf8(InputStream inputStream) throws IOException {
    return readLines(inputStream, StandardCharsets.UTF_8);
  }

  public static List<String> readFileLinesUtf8(File file) throws IOException {
    return readFileLines(file, StandardCharsets.UTF_8);
  }

  public static String readTextUtf8(InputStream input) throws IOException {
    return readText(input, StandardCharsets.UTF_8);
  }

  private static final class CallSiteLinkage {
    /**
     * Slot 0 holds the call site for decodeCallSite0, slot 1 the bootstrap handle, and slot 2 the
     * call site for decodeCallSite1.
     */
    static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteLinkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(3);
    final Object value;
    final LinkageError error;

    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet lets only the first result stored in a slot win, so racing threads all end
      // up using the same value.
      cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      // Stored linkage failures are rethrown on every use, so a failed link keeps failing the same
      // way.
      if (error != null) throw error;
      return value;
    }

    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object out = bootstrap.invokeWithArguments(args);
        if (!(out instanceof CallSite)) throw new ClassCastException();
        // args[2] is the requested MethodType; a target of any other type is rejected.
        if (!((CallSite) out).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
        return out;
      }
      catch (Error e) { throw e; }
      catch (Throwable t) { throw new BootstrapMethodError(t); }
    }

    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        MethodType t = bootstrap.type();
        // Requires a bootstrap that takes a Lookup first and at least two parameters.
        if (t.parameterCount() < 2 || t.parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
        // The identity handle for the class in args[2] casts the bootstrap result to that type.
        return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
      }
      catch (Error e) { throw e; }
      catch (Throwable t) { throw new BootstrapMethodError(t); }
    }

    static LinkageError failure(ReflectiveOperationException e) {
      // A LinkageError cause is returned as is; otherwise the exception type picks the error, with
      // later checks taking priority over the IncompatibleClassChangeError default.
      if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
      LinkageError out = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException) out = new IllegalAccessError(e.getMessage());
      if (e instanceof NoSuchMethodException) out = new NoSuchMethodError(e.getMessage());
      if (e instanceof NoSuchFieldException) out = new NoSuchFieldError(e.getMessage());
      out.initCause(e.getCause() == null ? e : e.getCause());
      return out;
    }

    /**
     * The unchecked generic cast lets checked throwables escape without a throws clause; the
     * return type allows callers to write throw pass(t).
     */
    static <T extends Throwable> RuntimeException pass(Throwable e) throws T { throw (T) e; }
  }

  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
    throw (T) t;
  }

  private static java.lang.String decodeCallSite0(int id, long key) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(0, null, e);
      }
    }
    try {
      // invokeExact needs the exact (int, long) String type, so the cast on the result is part of
      // the call shape.
      return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  private static java.lang.invoke.MethodHandle bootstrapHandle() {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
    if (linked == null) {
      try {
        // Cached in slot 1 and shared by both decoder call sites.
        linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(TextFiles.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException e) {
        linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(1, null, e);
      }
    }
    return (java.lang.invoke.MethodHandle) linked.get();
  }

  private static java.lang.invoke.MethodType bootstrapType() {
    Class<?>[] args = {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class};
    // Matches the signature of bootstrap: Lookup, name and MethodType in, Object out.
    return java.lang.invoke.MethodType.methodType(java.lang.Object.class, args);
  }

  private static java.lang.invoke.MethodType decodeType() {
    Class<?>[] args = {int.class, long.class};
    // The call-site type both decoder entry points invoke: an int index and a long key, returning
    // the String.
    return java.lang.invoke.MethodType.methodType(java.lang.String.class, args);
  }

  private static java.lang.String decodeCallSite1(int id, long key) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
    if (linked == null) {
      try {
        // Links independently of slot 0, so each separator has its own call site.
        linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(2, null, e);
      }
    }
    try {
      return (java.lang.String) ((CallSite) linked.get()).getTarget().invokeExact(id, key);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

}
