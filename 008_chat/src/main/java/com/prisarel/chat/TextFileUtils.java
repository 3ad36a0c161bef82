/*
 * Reads text from files or streams as lists of lines through LineReader, and joins those lines
 * into one string with a delimiter that is not written as a literal. The delimiter comes from a
 * small pool of encrypted strings that the static initializer loads. Method a decrypts a pool
 * entry with DES and caches the result. Each join site reaches a through a call site that it links
 * itself on first use, and the linked results are kept in CallSiteLinkage's shared slots. Classes
 * are initialized before any static method runs, so the pool is always filled before a join looks
 * it up.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.CheckReturnValue;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TextFileUtils {

  /**
   * A missing file gives an empty list rather than an exception, because readFileLines checks
   * exists first.
   */
  public static List<String> readLines(File file) throws IOException {
    return readFileLines(file, StandardCharsets.UTF_8);
  }

  /**
   * The caller owns the returned reader and has to close it, which the annotation asks callers not
   * to ignore.
   */
  @CheckReturnValue
  public static LineReader openReader(InputStream stream, Charset charset) {
    return new LineReader(stream, charset);
  }

  @CheckReturnValue
  public static LineReader openFileReader(File file, Charset charset) {
    // The file is opened right away, so a file that cannot be opened becomes an unchecked
    // RuntimeException here and not when a line is read.
    try {
      return openReader(new FileInputStream(file), charset);
    } catch (FileNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  public static String readText(InputStream stream) throws IOException {
    return readStreamText(stream, StandardCharsets.UTF_8);
  }

  public static List<String> readStreamLines(InputStream stream, Charset charset) throws IOException {
    List<String> lines = new ArrayList<>();
    // Try-with-resources closes the reader both after the last line and when readLine throws.
    try (LineReader reader = openReader(stream, charset)) {
      String line;
      while((line = reader.readLine()) != null) {
        lines.add(line);
      }
    }

    return lines;
  }

  public static List<String> readFileLines(File file, Charset charset) throws IOException {
    List<String> lines = new ArrayList<>();
    // When the file is absent, the loop is skipped and the returned list is empty but never null.
    if (file.exists()) {
      try (LineReader reader = openFileReader(file, charset)) {
        String line;
        while((line = reader.readLine()) != null) {
          lines.add(line);
        }
      }
    }

    return lines;
  }

  public static String readStreamText(InputStream stream, Charset charset) throws IOException {
    List<String> lines = readStreamLines(stream, charset);
    // Uses pool slot lineJoinSite, which is 1, with key joinKeyB ^ joinMaskB. The delimiter goes
    // only between lines: ["x","y"] becomes x, delimiter, y, and an empty stream gives "".
    return String.join(streamJoinSite(lineJoinSite, joinKeyB ^ joinMaskB), lines);
  }

  public static String readFileText(File file) throws IOException {
    return readFileString(file, StandardCharsets.UTF_8);
  }

  public static String readFileString(File file, Charset charset) throws IOException {
    List<String> lines = readFileLines(file, charset);
    // Same as readStreamText, except that it uses slot fileJoinSite, which is 0, and its own
    // call-site slot.
    return String.join(fileJoinCallSite(fileJoinSite, joinKeyA ^ joinMaskA), lines);
  }

  @CheckReturnValue
  public static LineReader openUtf8FileReader(File file) {
    return openFileReader(file, StandardCharsets.UTF_8);
  }

  // Decrypts and caches the pooled string at the given index; looked up by name from the bootstrap method.
  private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // Removes two fixed masks from the caller's key. The result is decrypted only once per index,
    // and later calls return the cached string.
    long keyBits = key ^ 0x55L ^ 0xC904EAA50D9B09B0L;
    // There is no lock, so two first calls can both decrypt the same entry and store equal
    // strings.
    if (decryptedStrings[index] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(FormatStringDecoderE.decode("", (byte) 94, 66));
      }

      // Unpacks the 64-bit value big-endian, so byte i holds bits 63-8i down to 56-8i. For
      // example, 0x0102030405060708 gives {1,2,3,4,5,6,7,8}.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte)((int)(keyBits >>> 56));

      for (int i = 1; i < 8; ++i) {
        keyBytes[i] = (byte)((int)(keyBits << i * 8 >>> 56));
      }

      // Mode 2 is Cipher.DECRYPT_MODE.
      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // Entries are stored Base64-encoded. They are decoded, decrypted, then read as UTF-8.
      decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
    }

    return decryptedStrings[index];
  }

  @CheckReturnValue
  public static LineReader openUtf8Reader(InputStream stream) {
    return openReader(stream, StandardCharsets.UTF_8);
  }

  public static List<String> readUtf8Lines(InputStream stream) throws IOException {
    return readStreamLines(stream, StandardCharsets.UTF_8);
  }

  /**
   * Bootstrap method. It finds the static decryption method of this class, adapts it to the
   * requested type and wraps it in a MutableCallSite. Any failure is rethrown with the requested
   * name and type added.
   */
  private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      MethodHandle handle = lookup.findStatic(TextFileUtils.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(CipherStringDecoder.decode("", (byte) 89, 65), TextFileUtils.class.getClassLoader()));
      MutableCallSite callSite = new MutableCallSite(handle.asType(type));
      return callSite;
    } catch (Exception e) {
      throw new RuntimeException(FormatStringDecoderA.decode("", (byte) 89, 70) + name + AltEncodedFirstEntry.decode("", (byte) 89, 70) + type.toString(), e);
    }
  }

  /**
   * Erasure makes the cast do nothing at runtime, so a checked Throwable escapes without being
   * declared or wrapped.
   */
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }

  // Resolves the join delimiter through a lazily linked call site.
  private static String streamJoinSite(int index, long key) {
    // Slot 0 caches this site's linkage. A LinkageError is stored as well, so every later call
    // rethrows the same error and does not retry.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(0);

    if (linked == null)
    {
      try
      {
        linked =
          CallSiteLinkage.keep(
            0,
            CallSiteLinkage.site(
              bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
            null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteLinkage.keep(0, null, error);
      }
    }

    try
    {
      // invokeExact needs exactly (int,long)String, which is the type that CallSiteLinkage.site
      // checked when linking.
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      // Exceptions from the target, checked ones included, pass through unchanged.
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle() {
    // Slot 1 holds the bootstrap handle, shared by both join sites.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(1);

    if (linked == null)
    {
      try
      {
        linked =
          CallSiteLinkage.keep(
            1,
            MethodHandles.lookup()
              .findStatic(TextFileUtils.class, "", bootstrapType()),
            null);
      }
      catch (ReflectiveOperationException error)
      {
        // A reflective lookup failure is turned into the matching LinkageError so that it can be
        // cached like the others.
        linked =
          CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
      }
      catch (LinkageError error)
      {
        linked = CallSiteLinkage.keep(1, null, error);
      }
    }

    return (MethodHandle)linked.get();
  }

  /**
   * Must match the parameter list of bootstrap: lookup, name, type.
   */
  private static MethodType bootstrapType() {
    return MethodType.methodType(
      Object.class,
      new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
  }

  /**
   * Must match a(int, long) returning String.
   */
  private static MethodType decryptType() {
    return MethodType.methodType(
      String.class, new Class[] { int.class, long.class });
  }

  // Resolves the join delimiter through a lazily linked call site.
  private static String fileJoinCallSite(int index, long key) {
    // Same steps as streamJoinSite, but in slot 2, so each join site links and caches its own call
    // site.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(2);

    if (linked == null)
    {
      try
      {
        linked =
          CallSiteLinkage.keep(
            2,
            CallSiteLinkage.site(
              bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
            null);
      }
      catch (LinkageError error)
      {
        linked = CallSiteLinkage.keep(2, null, error);
      }
    }

    try
    {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    }
    catch (Throwable thrown)
    {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  /**
   * Holds either a linked value or the LinkageError produced while linking it.
   */
  private static final class CallSiteLinkage {

    /**
     * Slots 0 and 2 hold the two join call sites, and slot 1 holds the bootstrap handle.
     */
    static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(3);
    final Object value;
    final LinkageError error;

    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet lets the first stored result win. Callers that race get that winner back, not
     * their own object.
     */
    static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
      return cells.get(cell);
    }

    /**
     * Rethrows a cached linkage failure on every access.
     */
    Object get() {
      if (this.error != null) {
        throw this.error;
      } else {
        return this.value;
      }
    }

    /**
     * Runs the bootstrap, then accepts the result only if it is a CallSite whose target type
     * equals the requested type in arguments[2]. Errors pass through, and anything else becomes
     * BootstrapMethodError.
     */
    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (made instanceof CallSite) {
          if (((CallSite)made).getTarget().type().equals(arguments[2])) {
            return made;
          } else {
            throw new WrongMethodTypeException();
          }
        } else {
          throw new ClassCastException();
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Accepts only a bootstrap whose first parameter is a Lookup. Its result is passed through an
     * identity handle for the class in arguments[2], which casts it to that type.
     */
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
          return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
        } else {
          throw new BootstrapMethodError();
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    /**
     * Returns the cause directly when it is already a LinkageError. Otherwise it maps the
     * exception type: NoSuchMethodException becomes NoSuchMethodError, IllegalAccessException
     * becomes IllegalAccessError, and anything else becomes IncompatibleClassChangeError.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError)thrown.getCause();
      }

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

      // Keeps the deepest cause available, or the exception itself when it has no cause.
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
  
  private static long decryptKey;
  private static String[] encryptedStrings;
  private static String[] decryptedStrings;
  /**
   * Java takes int shift distances mod 32, so 1 >>> 255 is 1 >>> 31, giving 0, and 1 << -255 is 1
   * << 1, giving 2. The count is 2.
   */
  private static int encryptedCount = 1 >>> 255 | 1 << -255;
  /**
   * 2^24 >>> 23 is 2, and 2^24 << 9 overflows to 0, so the count is 2.
   */
  private static int decryptedCount = 16777216 >>> 183 | 16777216 << -183;
  /**
   * Evaluates to 0, the pool slot that readFileString joins with.
   */
  private static int fileJoinSite = (0 >>> 138 | 0 << ~138 + 1) & ~0;
  private static long joinKeyA = Long.reverse(3863011117347806669L);
  private static long joinMaskA = Long.reverse(-6196953087261802496L);
  /**
   * Reversing the bits of Integer.MIN_VALUE gives 1, the pool slot that readStreamText uses.
   */
  private static int lineJoinSite = Integer.reverse(Integer.MIN_VALUE);
  private static long joinKeyB = Long.reverse(3863011117347806669L);
  private static long joinMaskB = Long.reverse(-6196953087261802496L);

  static {
    // Both arrays must exist before initTables writes entries into them and before a caches into
    // them.
    decryptedStrings = new String[decryptedCount];
    encryptedStrings = new String[encryptedCount];
    initTables();
  }

  private static void initTables() {
    try {
      decryptKey = -5496248452420191828L;
      long keyBits = decryptKey ^ 0xC904EAA50D9B09B0L;
      Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte)((int)(keyBits >>> 56));

      for (int i = 1; i < 8; ++i)
      {
        keyBytes[i] = (byte)((int)(keyBits << i * 8 >>> 56));
      }

      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      int count = 1;

      // Because count is 1, only index 0 is visited, and its case fills both pool slots.
      for (int index = 0; index < count; ++index) {
        switch(index) {
          case 0:
            encryptedStrings[0] = StringDecoder14.decode("", (byte) 56, 67);
            encryptedStrings[1] = StringCipherC.decode("", (byte) 56, 70);
            break;
          case 1:
            encryptedStrings[0] = StringCipherD.decode("", (byte) 56, 69);
            encryptedStrings[1] = AltEncodedFirstEntry.decode("", (byte) 56, 68);
            break;
          case 2:
            encryptedStrings[0] = StringPoolH.decode("", (byte) 56, 66);
            break;
          case 4:
            encryptedStrings[0] = MethodDescriptorDecoder.decode("", (byte) 56, 70);
            break;
        }
      }
    } catch (Throwable thrown) {
      // Any failure, including checked crypto exceptions, escapes the static initializer and
      // surfaces as ExceptionInInitializerError, which leaves the class unusable.
      throw rethrowUnchecked(thrown);
    }
  }
}
