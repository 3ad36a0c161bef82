/*
 * Holds encrypted string constants and returns them decrypted on demand through a method-handle
 * call site. Class initialization fills the cache and the encrypted table first, then computes
 * label by linking a call site whose target is the static method a. That method turns a long into
 * an 8-byte key, decrypts the Base64 entry and keeps the result per index. LinkageCell keeps each
 * linked object, or the error raised while linking it, in one of two atomic slots, so every caller
 * sees the same stored result even when threads race.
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

public class StringDecryptor {

  private static long keySeed = Long.reverse(3623784918492594602L);
  private static int startIndex = (1610612736 >>> 188 | 1610612736 << -188) & ~0;
  private static int maskA = 0 >>> 379 | 0 << -379;
  private static int indexBound = Integer.reverse(1073741824);
  private static int maskB = Integer.reverse(0xFFFFFFFF);
  /**
   * One slot per index; a null slot means that entry has not been decrypted yet, and a filled slot
   * is returned as is on later calls.
   */
  private static String[] decryptedCache;
  private static int cacheSize = Integer.reverse(0x80000000);
  static {
    decryptedCache = new String[cacheSize];
  }

  @SuppressWarnings({"FieldCanBeLocal"})
  private static String[] encryptedStrings;
  private static int encryptedCount = Integer.reverse(0x80000000);
  static {
    encryptedStrings = new String[encryptedCount];
    initEncryptedStrings();
  }
  /**
   * Assigned inside initEncryptedStrings before this declaration is reached; since the declaration
   * has no initializer, it does not reset that value.
   */
  private static long keyValue;
  public static final int versionPatch = indexBound;
  /**
   * Static fields and blocks run in textual order, so both arrays already exist when this call
   * runs; moving this field above the static blocks would make the decryption index a null array.
   */
  public static final String label = linkCallSite(maskA & maskB, keySeed);
  /**
   * Captured once when the class initializes, not each time the field is read.
   */
  public static final long startTime = System.currentTimeMillis();
  public static final int versionMajor = startIndex;

  // Decrypts and caches the string at the given index; looked up by the name "a" in createCallSite.
  private static String a(int index, long key)
      throws InvalidAlgorithmParameterException, InvalidKeyException,
          InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // The caller's key is mixed with two constants, so the same index decrypts correctly only when
    // callers pass the matching key.
    key ^= 0x71L ^ 0x2013ff60d6e4cdfcL;
    if (decryptedCache[index] == null) {
      Cipher cipher;
      SecretKeyFactory factory;
      try {
        // If either engine lookup fails, the failure becomes an unchecked RuntimeException with a
        // decoded message, and the cache slot stays null.
        cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(ErrorMessages.decode("", (byte) 111, 65));
      }
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (key >>> 56);
      for (int i = 1; i < 8; i++) {
        // Shifting left by i*8 and then unsigned right by 56 isolates byte i, most significant
        // first; a key of 0x0102030405060708 yields bytes 1 through 8 in order.
        keyBytes[i] = (byte) ((key << i * 8) >>> 56);
      }
      cipher.init(
          Cipher.DECRYPT_MODE,
          factory.generateSecret(new DESKeySpec(keyBytes)),
          new IvParameterSpec(new byte[8]));
      // The result is decoded as UTF-8 and stored before returning, so a second call with the same
      // index skips the cipher work entirely.
      decryptedCache[index] =
          new String(
              cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
              StandardCharsets.UTF_8);
    }
    return decryptedCache[index];
  }

  private static void initEncryptedStrings() {
    try {
      keyValue = 6161720959240917565L;
      long key = keyValue;
      // Derives the key with one constant, while a also mixes in 0x71 before using the other.
      key ^= 0x2013ff60d6e4cdfcL;
      Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      SecretKeyFactory factory =
          SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (key >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) ((key << i * 8) >>> 56);
      }
      cipher.init(
          Cipher.DECRYPT_MODE,
          factory.generateSecret(new DESKeySpec(keyBytes)),
          new IvParameterSpec(new byte[8]));
      int keyIndex = 0;
      switch (keyIndex) {
        case 0:
          // Fills slot 0 of the encrypted table with text produced by another decoder; a reads it
          // later through that index.
          encryptedStrings[0] = PrivateMessageContextDecoder.decipher("", (byte) 29, 68);
          break;
        case 1:
          encryptedStrings[0] = PermissionStrings.unwrap("", (byte) 29, 70);
          break;
        case 2:
          encryptedStrings[0] = StringDecoder3.decipher("", (byte) 29, 68);
          break;
          case 4:
          encryptedStrings[0] = ActionStrings.decode("", (byte) 29, 65);
      }
    } catch (Throwable e) {
      // Passes the original throwable on unchanged; because this runs during class initialization,
      // the JVM reports it as the class's initialization failure.
      throw rethrow(e);
    }
  }

  /**
   * Has the bootstrap shape described by bootstrapType; asType adapts the found handle to the
   * requested call-site type and throws if the two are incompatible.
   */
  private static Object createCallSite(
      MethodHandles.Lookup lookup, String methodName, MethodType type) {
    try {
      return new MutableCallSite(
          lookup
              .findStatic(
                  StringDecryptor.class,
                  new String(new byte[] {97}, StandardCharsets.UTF_8),
                  MethodType.fromMethodDescriptorString(StringDecoderE2.resolve("", (byte) 33, 66), StringDecryptor.class.getClassLoader()))
              .asType(type));
    } catch (Exception e) {
      // The message includes the requested method name and type, and the original exception is
      // kept as the cause.
      throw new RuntimeException(StringDecoderB2.reveal("", (byte) 33, 67) + methodName + ItemStrings.decode("", (byte) 33, 65) + type.toString(), e);
    }
  }

  // Throws any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
    throw (T) e;
  }

  /**
   * Links slot 0 on first use through the bootstrap handle, then calls the call-site target with
   * the given index and key.
   */
  private static String linkCallSite(int index, long key) {
    LinkageCell cell =
        LinkageCell.cells.get(0);
    if (cell == null) {
      try {
        cell =
            LinkageCell.keep(
                0, LinkageCell.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
      } catch (LinkageError e) {
        // A linkage failure is stored as well, so later calls rethrow the same error instead of
        // trying to link again.
        cell = LinkageCell.keep(0, null, e);
      }
    }
    try {
      // invokeExact needs the exact (int, long) to String type from callSiteType; changing the
      // cast or the argument types would fail at run time with WrongMethodTypeException.
      return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
    } catch (Throwable e) {
      throw LinkageCell.pass(e);
    }
  }

  private static MethodHandle bootstrapHandle() {
    LinkageCell cell =
        LinkageCell.cells.get(1);
    if (cell == null) {
      try {
        cell =
            LinkageCell.keep(
                1,
                MethodHandles.lookup()
                    .findStatic(StringDecryptor.class, "", bootstrapType()),
                null);
      } catch (ReflectiveOperationException e) {
        // Reflective lookup failures are turned into the matching LinkageError before they are
        // stored.
        cell = LinkageCell.keep(1, null, LinkageCell.failure(e));
      } catch (LinkageError e) {
        cell = LinkageCell.keep(1, null, e);
      }
    }
    return (MethodHandle) cell.get();
  }

  private static MethodType bootstrapType() {
    return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
  }

  private static MethodType callSiteType() {
    return MethodType.methodType(String.class, int.class, long.class);
  }

  // Caches a linked value or the linkage error raised while producing it.
  private static final class LinkageCell {
    static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(2);
    final Object value;

    final LinkageError error;

    LinkageCell(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static LinkageCell keep(int index, Object value, LinkageError error) {
      // Only the first value stored wins; a thread that loses the race gets the winner's cell
      // back, not its own.
      cells.compareAndSet(index, null, new LinkageCell(value, error));
      return cells.get(index);
    }

    Object get() {
      if (error != null) {
        // A cell that holds an error throws it on every get, so a failed link fails in the same
        // way each time.
        throw error;
      }
      return value;
    }

    static Object linkSite(MethodHandle bootstrap, Object... args) {
      try {
        Object result = bootstrap.invokeWithArguments(args);
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }
        // args[2] is the expected MethodType; a call site whose target has any other type is
        // rejected here.
        if (!((CallSite) result).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return result;
      } catch (Error e) {
        throw e;
      } catch (Throwable e) {
        throw new BootstrapMethodError(e);
      }
    }

    static Object linkConstant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() >= 2
            && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
          // The bootstrap result goes through an identity handle for the class in args[2], which
          // converts it to that type or fails.
          return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
        }
        throw new BootstrapMethodError();
      } catch (Error e) {
        throw e;
      } catch (Throwable e) {
        throw new BootstrapMethodError(e);
      }
    }

    static LinkageError failure(ReflectiveOperationException e) {
      if (e.getCause() instanceof LinkageError) {
        return (LinkageError) e.getCause();
      }
      // Each later check replaces the default, so the most specific subclass decides the error
      // type.
      LinkageError error = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException) {
        error = new IllegalAccessError(e.getMessage());
      }
      if (e instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(e.getMessage());
      }
      if (e instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(e.getMessage());
      }
      // The cause is the exception's own cause when it has one, otherwise the exception itself.
      error.initCause(e.getCause() == null ? e : e.getCause());
      return error;
    }

    /**
     * T is inferred at the call site and erased, so this throws any throwable without the compiler
     * asking for a declaration or a catch.
     */
    static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
      throw (T) e;
    }
  }
}
