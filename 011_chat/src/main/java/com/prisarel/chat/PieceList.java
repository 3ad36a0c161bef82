/*
 * Holds a fixed-capacity array that is filled with add and walked both ways with next and previous
 * through one shared cursor. Step sizes, bounds and the start position are static fields set in
 * the static initializer, which also fills a three-entry encoded string table. When add, next or
 * previous cannot proceed, the IllegalStateException message comes from a lazily linked call site
 * whose target decrypts and caches one table entry. Linkage results, errors included, are stored
 * once per slot in a four-slot atomic array and reused by later calls.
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

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class PieceList<T> {
  private static int unitStep, initialCursor, forwardStep, backwardStep, copySourceOffset, copyDestOffset, rewindCursor, endMargin;
  private static long addFailureSeed, nextFailureSeed, previousFailureSeedA, previousFailureSeedB, cipherKey;
  private static int forwardTrueFlags, forwardFalseFlags, backwardTrueFlags, backwardFalseFlags, nextFailureIndex, previousFailureIndex, addFailureIndex;
  private static int decodedCacheSize, encodedStringCount;
  private static String[] decodedStrings, encodedStrings;

  static {
    // Integer.reverse(Integer.MIN_VALUE) is 1 and Integer.reverse(-1) is -1, so unitStep, both
    // steps and endMargin become 1 and initialCursor becomes -1.
    unitStep = Integer.reverse(Integer.MIN_VALUE);
    initialCursor = Integer.reverse(-1);
    forwardStep = Integer.reverse(Integer.MIN_VALUE);
    backwardStep = Integer.reverse(Integer.MIN_VALUE);
    endMargin = Integer.reverse(Integer.MIN_VALUE);
    // Bit 0 is 1 in the true flags and 0 in the false flags, so hasNext and hasPrevious return the
    // plain result of their comparison.
    forwardTrueFlags = 1;
    forwardFalseFlags = Integer.reverse(0);
    backwardTrueFlags = 1;
    backwardFalseFlags = Integer.reverse(0);
    nextFailureIndex = 1;
    previousFailureIndex = 2;
    addFailureIndex = Integer.reverse(0);
    // Each seed is bit-reversed right after assignment; the reversed value is what the message
    // lookups pass on.
    addFailureSeed = 5664781305834144323L;
    addFailureSeed = Long.reverse(addFailureSeed);
    nextFailureSeed = 5664781305834144323L;
    nextFailureSeed = Long.reverse(nextFailureSeed);
    previousFailureSeedA = 9123545819654685251L;
    previousFailureSeedA = Long.reverse(previousFailureSeedA);
    previousFailureSeedB = 3458764513820540928L;
    previousFailureSeedB = Long.reverse(previousFailureSeedB);
    // Integer.reverse(0) is 0, so rewindCursor and both copy offsets are 0.
    rewindCursor = Integer.reverse(0);
    copySourceOffset = Integer.reverse(0);
    copyDestOffset = Integer.reverse(0);
    // -1073741824 is 0xC0000000, which reverses to 3, so both string arrays have three slots for
    // indices 0 to 2.
    decodedCacheSize = Integer.reverse(-1073741824);
    encodedStringCount = Integer.reverse(-1073741824);
    decodedStrings = new String[decodedCacheSize];
    encodedStrings = new String[encodedStringCount];
    initEncodedStrings();
  }

  /**
   * Number of elements stored by add. It is separate from cursor, which can walk the whole array.
   */
  private int count;
  /**
   * Starts at -1 so that the first next() pre-increments to index 0.
   */
  private int cursor = initialCursor;
  @Getter private final T[] elements;

  public T next() {
    if (hasNext()) {
      // The cursor moves before indexing. From -1 the first call returns elements[0]. Slots at or
      // past count are returned as they are in the array.
      return elements[cursor += forwardStep];
    }
    throw new IllegalStateException(linkedCall0(nextFailureIndex, nextFailureSeed));
  }

  // Decrypts and caches the string at the given index; resolved by name through the call-site bootstrap.
  private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    long key = seed;
    // The seed is XORed with two constants to form the 64-bit key for this entry.
    key ^= 0xcL ^ 0xdf26e0f3b12ace05L;
    // Each index is decrypted once; later calls return the cached string.
    if (decodedStrings[index] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(StringDecoderEHelper.decode("", (byte)46, 65));
      }
      byte[] keyBytes = new byte[8];
      // The key is split big-endian into 8 bytes: a key of 0x0102030405060708 gives {1, 2, 3, 4,
      // 5, 6, 7, 8}.
      keyBytes[0] = (byte) (key >>> 56);
      for (int k = 1; k < 8; ++k) {
        keyBytes[k] = (byte) (key << k * 8 >>> 56);
      }
      // The IV is eight zero bytes. The Base64-decoded entry is decrypted and read as UTF-8.
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
    }
    return decodedStrings[index];
  }

  public int size() {
    // This is the capacity (array length), not the number added; count() gives that.
    return this.elements.length;
  }

  public boolean hasPrevious() {
    // True only while cursor is above 0, so backward walking stops at index 0; from the initial -1
    // it is false.
    return cursor > 0 ? (backwardTrueFlags & 1) != 0 : (backwardFalseFlags & 1) != 0;
  }

  public void rewind() {
    this.cursor = initialCursor;
  }

  public boolean hasNext() {
    // With endMargin 1 this is cursor < length - 1. For 3 elements, cursor -1, 0 and 1 pass and 2
    // (the last index) stops. An empty array gives -1 < -1, which is false.
    return cursor < elements.length - endMargin ? (forwardTrueFlags & 1) != 0 : (forwardFalseFlags & 1) != 0;
  }

  public T previous() {
    if (hasPrevious()) {
      // The cursor is decremented before indexing, so from index 2 this returns elements[1].
      return elements[cursor -= backwardStep];
    }
    // The seed passed on is the XOR of the two reversed seeds.
    throw new IllegalStateException(linkedCall2(previousFailureIndex, previousFailureSeedA ^ previousFailureSeedB));
  }

  public T[] copyTo(T[] os) {
    // Copies the first count elements to the start of os; os shorter than count makes arraycopy
    // throw IndexOutOfBoundsException.
    System.arraycopy(elements, copySourceOffset, os, copyDestOffset, count);
    return os;
  }

  public int count() {
    return count;
  }

  private static void initEncodedStrings() {
    try {
      // Derives an 8-byte key and initializes a decrypting cipher the same way a() does.
      cipherKey = -4449238562770339458L;
      long seed = cipherKey;
      seed ^= 0xdf26e0f3b12ace05L;
      Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (seed >>> 56);
      for (int i = 1; i < 8; ++i) {
        keyBytes[i] = (byte) (seed << i * 8 >>> 56);
      }
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      int block = 1;
      // With block set to 1 the loop runs once, filling the three encoded slots from helper
      // decoders.
      for (int blockIndex = 0; blockIndex < block; ++blockIndex) {
        switch (blockIndex) {
          case 0:
            encodedStrings[0] = MessageDecoderHelper.decode("", (byte)43, 65);
            encodedStrings[1] = PermissionStrings.decode("", (byte)43, 67);
            encodedStrings[2] = StringDecoderM.decode("", (byte)43, 65);
            break;
          case 1:
            encodedStrings[0] = CommandStrings.decode("", (byte)43, 66);
            encodedStrings[1] = StringDecoderHelper.decode("", (byte)43, 69);
            encodedStrings[2] = StringTable15.decode("", (byte)43, 67);
            break;
          case 2:
            encodedStrings[0] = StringDecoderHelper.unscramble("", (byte)43, 70);
            break;
          case 4:
            encodedStrings[0] = NoticeStrings.decode("", (byte)43, 69);
            break;
        }
      }
    } catch (Throwable throwable) {
      // Any failure, checked or not, is rethrown unchanged, so class initialization fails with it.
      throw rethrow(throwable);
    }
  }

  public void add(T element) {
    // Rejects an add once count reaches capacity. The element is stored at the old count before it
    // is returned.
    if (count != this.elements.length) {
      Object[] objects = this.elements;
      int index = this.count;
      this.count += unitStep;
      objects[index] = element;
      return;
    }
    throw new IllegalStateException(linkedCall1(addFailureIndex, addFailureSeed));
  }

  private static Object bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) {
    try {
      // Finds a static method of PieceList by a name built from bytes and a descriptor from a
      // helper. It adapts the method to the requested type and wraps it in a MutableCallSite;
      // lookup failures become a RuntimeException naming the call and its type.
      return new MutableCallSite(lookup.findStatic(PieceList.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder4Helper.decode("", (byte)120, 67), PieceList.class.getClassLoader())).asType(methodType));
    } catch (Exception e) {
      throw new RuntimeException(StringCipherHelper.decode("", (byte)120, 70) + string + CommandStrings.decode("", (byte)120, 66) + methodType.toString(), e);
    }
  }

  /**
   * The unchecked cast to T lets a checked throwable escape without being declared; the return
   * type lets callers write throw rethrow(...).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable)
      throws T {
    throw (T)throwable;
  }

  /**
   * Links slot 0 on first use through the bootstrap with type (int, long) String, then invokes the
   * target. This gives next()'s failure message, and a stored linkage error is rethrown on every
   * call.
   */
  private static String linkedCall0(int i, long l) {
    LinkageCell linkageCell = LinkageCell.cells.get(0);
    if (linkageCell == null) {
      try {
        linkageCell = LinkageCell.keep(0, LinkageCell.site(PieceList.bootstrapHandle(), MethodHandles.lookup(), "", PieceList.callType()), null);
      } catch (LinkageError linkageError) {
        linkageCell = LinkageCell.keep(0, null, linkageError);
      }
    }
    try {
      return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(i, l);
    } catch (Throwable throwable) {
      throw LinkageCell.pass(throwable);
    }
  }

  /**
   * Slot 1 caches the bootstrap method handle. A ReflectiveOperationException is stored as the
   * matching LinkageError, so the same failure repeats on each later call.
   */
  private static MethodHandle bootstrapHandle() {
    LinkageCell linkageCell = LinkageCell.cells.get(1);
    if (linkageCell == null) {
      try {
        linkageCell = LinkageCell.keep(1, MethodHandles.lookup().findStatic(PieceList.class, "", PieceList.bootstrapType()), null);
      } catch (ReflectiveOperationException reflectiveOperationException) {
        linkageCell = LinkageCell.keep(1, null, LinkageCell.failure(reflectiveOperationException));
      } catch (LinkageError linkageError) {
        linkageCell = LinkageCell.keep(1, null, linkageError);
      }
    }
    return (MethodHandle)linkageCell.get();
  }

  private static MethodType bootstrapType() {
    // This is the usual bootstrap shape: Lookup, name and MethodType, returning Object.
    Class<?>[] clazzArray = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(Object.class, clazzArray);
  }

  private static MethodType callType() {
    // Matches a(int, long) returning String, which the call-site targets must have exactly for
    // invokeExact.
    Class<?>[] clazzArray = new Class[]{Integer.TYPE, Long.TYPE};
    return MethodType.methodType(String.class, clazzArray);
  }

  /**
   * Same lazy linking as linkedCall0 but in slot 2; it gives add()'s failure message.
   */
  private static String linkedCall1(int i, long l) {
    LinkageCell linkageCell = LinkageCell.cells.get(2);
    if (linkageCell == null) {
      try {
        linkageCell = LinkageCell.keep(2, LinkageCell.site(PieceList.bootstrapHandle(), MethodHandles.lookup(), "", PieceList.callType()), null);
      } catch (LinkageError linkageError) {
        linkageCell = LinkageCell.keep(2, null, linkageError);
      }
    }
    try {
      return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(i, l);
    } catch (Throwable throwable) {
      throw LinkageCell.pass(throwable);
    }
  }

  /**
   * Slot 3 variant that gives previous()'s failure message.
   */
  private static String linkedCall2(int i, long l) {
    LinkageCell linkageCell = LinkageCell.cells.get(3);
    if (linkageCell == null) {
      try {
        linkageCell = LinkageCell.keep(3, LinkageCell.site(PieceList.bootstrapHandle(), MethodHandles.lookup(), "", PieceList.callType()), null);
      } catch (LinkageError linkageError) {
        linkageCell = LinkageCell.keep(3, null, linkageError);
      }
    }
    try {
      return (String)((CallSite)linkageCell.get()).getTarget().invokeExact(i, l);
    } catch (Throwable throwable) {
      throw LinkageCell.pass(throwable);
    }
  }

  private static final class LinkageCell {
    /**
     * Slots 0, 2 and 3 hold call sites and slot 1 holds the bootstrap handle.
     */
    static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(4);
    final Object value;
    final LinkageError error;

    LinkageCell(Object object, LinkageError linkageError) {
      this.value = object;
      this.error = linkageError;
    }

    static LinkageCell keep(int cell, Object object, LinkageError linkageError) {
      // compareAndSet keeps the first stored cell, so racing threads all end up using the same
      // value or error.
      cells.compareAndSet(cell, null, new LinkageCell(object, linkageError));
      return cells.get(cell);
    }

    Object get() {
      if (this.error != null) {
        throw this.error;
      }
      return this.value;
    }

    static Object site(MethodHandle methodHandle, Object ... objectArray) {
      try {
        Object object = methodHandle.invokeWithArguments(objectArray);
        if (!(object instanceof CallSite)) {
          throw new ClassCastException();
        }
        // objectArray[2] is the requested MethodType; a call site whose target type differs is
        // rejected with WrongMethodTypeException. Errors pass through unchanged, and other
        // throwables are wrapped in BootstrapMethodError.
        if (((CallSite)(object = (CallSite)object)).getTarget().type().equals(objectArray[2])) return object;
        throw new WrongMethodTypeException();
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    static Object constant(MethodHandle methodHandle, Object ... objectArray) {
      try {
        if (methodHandle.type().parameterCount() < 2) throw new BootstrapMethodError();
        if (methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
        return MethodHandles.identity((Class<?>)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
      LinkageError linkageError;
      // A LinkageError cause is returned as it is. Otherwise the error type follows the exception
      // type, defaulting to IncompatibleClassChangeError, and its cause is the original cause or
      // the exception itself.
      if (reflectiveOperationException.getCause() instanceof LinkageError) return (LinkageError)reflectiveOperationException.getCause();
      linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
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

    static <T extends Throwable> RuntimeException pass(Throwable throwable)
        throws T {
      throw (T)throwable;
    }
  }
}
