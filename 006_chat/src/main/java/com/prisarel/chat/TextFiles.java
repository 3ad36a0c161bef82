/*
 * Reads files and input streams as lists of lines through LineReader, with UTF-8 as the default
 * charset, and joins those lines into one string with a delimiter that is resolved at run time.
 * The delimiter text comes from a Base64 table that the static initializer fills and that is
 * DES-decrypted on first use. fileDelimiter and streamDelimiter link lazily to the decrypting
 * method through a method-handle bootstrap. Each linked call site, the bootstrap handle, or any
 * linkage error is cached in a Linkage cell, and each decrypted string is cached by index.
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

public class TextFiles {

  @CheckReturnValue
  public static LineReader openReader(File file) {
    return openReader(file, StandardCharsets.UTF_8);
  }

  public static String readText(File file) throws IOException {
    return readText(file, StandardCharsets.UTF_8);
  }

  @CheckReturnValue
  public static LineReader openReader(InputStream in) {
    return openReader(in, StandardCharsets.UTF_8);
  }

  public static String readText(InputStream in) throws IOException {
    return readText(in, StandardCharsets.UTF_8);
  }

  public static List<String> readLines(File file) throws IOException {
    return readLines(file, StandardCharsets.UTF_8);
  }

  @CheckReturnValue
  public static LineReader openReader(File file, Charset charset) {
    try {
      // FileNotFoundException is rethrown unchecked, so openReader declares no checked exception;
      // readLines(File, Charset) only reaches this after checking that the file exists.
      return openReader(new FileInputStream(file), charset);
    } catch (FileNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  public static String readText(File file, Charset charset) throws IOException {
    // Lines lose their terminators in readLine, so the delimiter alone separates them; the index
    // evaluates to 0 because fileIndexBits is 0 and fileIndexMask is -1.
    return String.join(fileDelimiter(fileIndexBits & fileIndexMask, fileKey), readLines(file, charset));
  }

  public static List<String> readLines(File file, Charset charset) throws IOException {
    List<String> values = new ArrayList<>();
    // A missing file yields an empty list, not an exception, so readText returns the empty string
    // for it.
    if (file.exists()) {
      // try-with-resources closes the reader even when readLine throws.
      try (LineReader reader = TextFiles.openReader(file, charset)) {
        String currentLine;
        while ((currentLine = reader.readLine()) != null) {
          values.add(currentLine);
        }
      }
    }
    return values;
  }

  @CheckReturnValue
  public static LineReader openReader(InputStream in, Charset charset) {
    return new LineReader(in, charset);
  }

  public static String readText(InputStream in, Charset charset) throws IOException {
    // streamIndex evaluates to 1, so the stream variant uses the second table entry, with its key
    // mixed from streamKey and streamKeyMask.
    return String.join(streamDelimiter(streamIndex, streamKey ^ streamKeyMask), readLines(in, charset));
  }

  public static List<String> readLines(InputStream in, Charset charset) throws IOException {
    List<String> values = new ArrayList<>();
    try (LineReader reader = TextFiles.openReader(in, charset)) {
      String currentLine;
      while ((currentLine = reader.readLine()) != null) {
        values.add(currentLine);
      }
    }
    return values;
  }

  public static List<String> readLines(InputStream in) throws IOException {
    return readLines(in, StandardCharsets.UTF_8);
  }

  private static int fileIndexBits = Integer.reverse(0);
  /**
   * Integer.reverse(-1) stays -1, so ANDing it with fileIndexBits leaves that index unchanged.
   */
  private static int fileIndexMask = Integer.reverse(-1);
  private static int cacheSize;
  private static long seed;
  private static long streamKeyMask;
  private static long fileKey = Long.reverse(131346556182621991L);
  private static int encryptedCount;
  /**
   * Integer.reverse moves the sign bit to bit 0, giving 1.
   */
  private static int streamIndex = Integer.reverse(Integer.MIN_VALUE);
  private static String[] encryptedStrings;
  private static String[] decryptedStrings;
  private static long streamKey = Long.reverse(1860728813092892455L);

  static {
    streamKeyMask = Long.reverse(1729382256910270464L);
    // Int shift distances use only their low five bits: 147 becomes 19 and -147 becomes 13, so
    // 2^20 >>> 19 is 2 and 2^20 << 13 overflows to 0, which makes cacheSize 2.
    cacheSize = (1048576 >>> 147 | 1048576 << ~147 + 1) & ~0;
    // Reversing 2^30 gives 2^1, so both string arrays hold two slots, indexes 0 and 1.
    encryptedCount = Integer.reverse(1073741824);
    decryptedStrings = new String[cacheSize];
    encryptedStrings = new String[encryptedCount];
    // This must run after both arrays are allocated, because it fills encryptedStrings.
    initStrings();
  }

  private static void initStrings() {
    try {
      seed = -1948301700686853224L;
      long key = seed ^ 0xbdb9d15c6fa719b1L;

      Cipher des = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      // The 64-bit key is split into eight bytes, most significant first: each byte is shifted to
      // the top and then down by 56.
      DESKeySpec keySpec = new DESKeySpec(new byte[] {
          (byte) (key >>> 56),
          (byte) (key << 8 >>> 56), (byte) (key << 16 >>> 56), (byte) (key << 24 >>> 56),
          (byte) (key << 32 >>> 56), (byte) (key << 40 >>> 56), (byte) (key << 48 >>> 56), (byte) (key << 56 >>> 56)
      });
      IvParameterSpec iv = new IvParameterSpec(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 });
      des.init(Cipher.DECRYPT_MODE, skf.generateSecret(keySpec), iv);

      int count = 1;
      // The pass with i equal to 0 fills slot 0, used for files, and slot 1, used for streams.
      for (int i = 0; i < count; i++) {
        switch (i) {
          case 0:
            encryptedStrings[0] = SeparatorTable.text("", (byte) 57, 69);
            encryptedStrings[1] = StreamSeparatorTable.text("", (byte) 57, 65);
            break;
          case 1:
            encryptedStrings[0] = SpareSeparatorTable.text("", (byte) 57, 70);
            encryptedStrings[1] = SpareStreamSeparatorTable.text("", (byte) 57, 66);
            break;
          case 2:
            encryptedStrings[0] = ReserveSeparatorTable.text("", (byte) 57, 66);
            break;
          case 4:
            encryptedStrings[0] = SeparatorTable.alternateText("", (byte) 57, 67);
            break;
          default:
            break;
        }
      }

    } catch (Throwable e) {
      // sneakyThrow rethrows the failure unwrapped, checked or not, so a failed cipher setup
      // aborts class initialization.
      throw sneakyThrow(e);
    }
  }

  // Decrypts the string stored at the given index once and caches it; linked by name through the bootstrap below.
  private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
      InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // The caller's key is mixed with the same constant initStrings uses, plus 0x18, before it
    // becomes the DES key.
    long derivedKey = key ^ 0x18L ^ 0xbdb9d15c6fa719b1L;
    // Each index is decrypted only once; later calls return the cached plaintext.
    if (decryptedStrings[index] == null) {
      Cipher des;
      SecretKeyFactory skf;
      try {
        des = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        skf = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(CipherErrorText.text("", (byte) 107, 65));
      }
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (derivedKey >>> 56);
      for (int i = 1; i < 8; i++) {
        // For i from 1 to 7, shifting left by 8i and then right by 56 isolates byte i, matching
        // the split in initStrings.
        keyBytes[i] = (byte) (derivedKey << i * 8 >>> 56);
      }
      des.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // The stored text is Base64-decoded, decrypted, and read as UTF-8.
      decryptedStrings[index] = new String(des.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
          StandardCharsets.UTF_8);
    }
    return decryptedStrings[index];
  }

  private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      // Finds a static method of this class whose name is built from bytes and whose descriptor
      // comes from DecoderDescriptor. asType adapts it to the requested type, and it is wrapped in
      // a MutableCallSite; any failure becomes a RuntimeException naming the requested name and
      // type.
      return new MutableCallSite(lookup.findStatic(TextFiles.class,
          new String(new byte[] {97}, StandardCharsets.UTF_8),
          MethodType.fromMethodDescriptorString(DecoderDescriptor.text("", (byte) 44, 65),
              TextFiles.class.getClassLoader()))
          .asType(type));
    } catch (Exception e) {
      throw new RuntimeException(LinkErrorPrefix.text("", (byte) 44, 66) + name
          + LinkErrorInfix.text("", (byte) 44, 69) + type.toString(), e);
    }
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast to an erased T lets a checked exception be thrown without being declared;
    // the RuntimeException return type lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }

  private static String fileDelimiter(int index, long key) {
    // On the first call, the bootstrap runs with this class's lookup and the (int, long) to String
    // type, and the call site or linkage error is stored in cell 0 for all later calls.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", delimiterType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs the String cast and int and long arguments to match the target type
      // exactly, which Linkage.site has checked.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      // Whatever the target throws, including checked cipher exceptions, passes through unwrapped.
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1,
            MethodHandles.lookup().findStatic(TextFiles.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        // A reflective failure is turned into a LinkageError so it can be cached and rethrown like
        // any other linkage error.
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    // After a failed lookup, get rethrows the cached error on every call, so the failure lasts as
    // long as the class is loaded.
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodType delimiterType() {
    Class<?>[] parameters = {int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }

  private static String streamDelimiter(int index, long key) {
    // Works like fileDelimiter but keeps its own call site in cell 2.
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", delimiterType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  // Holds each lazily linked call site or handle, or the error raised while linking it.
  private static final class Linkage {
    /**
     * Cell 0 holds the fileDelimiter call site, cell 1 the bootstrap handle, and cell 2 the
     * streamDelimiter call site.
     */
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet keeps only the first entry stored in a cell; a thread that loses the race
      // gets the winner's entry, so all callers share one linkage per cell.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Expects arguments[2] to be the requested MethodType. The result must be a CallSite whose
     * target has exactly that type; non-Error failures are wrapped in BootstrapMethodError.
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
     * Requires a bootstrap with at least two parameters and a Lookup first, and passes its result
     * through an identity handle for the class given as arguments[2], so a value of another type
     * fails the conversion.
     */
    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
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

    /**
     * Returns a LinkageError cause directly. Otherwise it maps IllegalAccessException,
     * NoSuchMethodException and NoSuchFieldException to their matching errors, and anything else
     * to IncompatibleClassChangeError, keeping the original cause or the exception itself as the
     * cause.
     */
    static LinkageError failure(ReflectiveOperationException thrown) {
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError) thrown.getCause();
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
      error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
      return error;
    }

    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      // Uses the same erased-cast rethrow as sneakyThrow, for exceptions raised by linked targets.
      throw (T) thrown;
    }
  }
}
