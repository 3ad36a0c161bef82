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

public class ArrayCursor<T> {
  private static String[] encryptedTable;
  private static String[] decryptedCache;

  private static long keyConst;
  private static long keySeed;
  private static long keySeedB;
  private static long keyMaskB;
  private static long keyMask;
  private static long keyReverse;
  private static int stride;
  private static int initialCursor;
  private static int elementsCapacity;
  private static int encryptedLength;
  private static int fullErrorCode;
  private static int nextErrorCode;
  private static int sizeErrorCode;
  private static int previousStep;
  private static int hasNextFlagA;
  private static int hasNextFlagB;
  private static int hasPrevFlagA;
  private static int hasPrevFlagB;
  private static int advanceStep;
  private static int resetCursor;
  private static int endOffset;
  private static int startIndex;
  private static int copyOffset;

  static {
    keyConst = -2828610384182137931L;
    keySeed = Long.reverse(-5920567363672769253L);
    keySeedB = Long.reverse(-4323455642275676160L);
    keyMask = Long.reverse(-4323455642275676160L);
    keyMaskB = Long.reverse(-5920567363672769253L);

    fullErrorCode = Integer.reverse(0);
    keyReverse = Long.reverse(7626260315457682715L);
    nextErrorCode = 67108864 >>> 218 | 67108864 << ~218 + 1;
    sizeErrorCode = (1024 >>> 201 | 1024 << ~201 + 1) & ~0;
    previousStep = Integer.reverse(Integer.MIN_VALUE);
    hasNextFlagA = Integer.reverse(Integer.MIN_VALUE);
    hasNextFlagB = Integer.reverse(0);
    hasPrevFlagA = (16384 >>> 78 | 16384 << ~78 + 1) & ~0;
    hasPrevFlagB = Integer.reverse(0);
    initialCursor = (-1 >>> 87 | -1 << -87) & ~0;
    advanceStep = Integer.reverse(Integer.MIN_VALUE);
    resetCursor = 0 >>> 23 | 0 << -23;
    endOffset = (33554432 >>> 89 | 33554432 << -89) & ~0;
    startIndex = Integer.reverse(0);
    copyOffset = Integer.reverse(0);
    stride = 4096 >>> 76 | 4096 << ~76 + 1;
    elementsCapacity = Integer.reverse(-1073741824);
    encryptedLength = Integer.reverse(-1073741824);

    decryptedCache = new String[elementsCapacity];
    encryptedTable = new String[encryptedLength];
    decryptTable();
  }

  private final T[] elements;
  private int cursor = initialCursor;
  private int size;

  public ArrayCursor(T[] elements) {
    this.elements = elements;
  }

  public T[] getElements() {
    return elements;
  }

  public int getSize() {
    return size;
  }

  public void add(T element) {
    if (size == elements.length) {
      throw new IllegalStateException(fullErrorMessage(fullErrorCode, keyReverse));
    }
    int index = size;
    size = index + stride;
    elements[index] = element;
  }

  public boolean hasNext() {
    return cursor < elements.length - endOffset ? (hasNextFlagA & 1) != 0 : (hasNextFlagB & 1) != 0;
  }

  public boolean hasPrevious() {
    return cursor > 0 ? (hasPrevFlagA & 1) != 0 : (hasPrevFlagB & 1) != 0;
  }

  public T next() {
    if (!hasNext()) {
      throw new IllegalStateException(nextErrorMessage(nextErrorCode, keySeed ^ keyMask));
    }
    return elements[cursor += advanceStep];
  }

  public T previous() {
    if (!hasPrevious()) {
      throw new IllegalStateException(previousErrorMessage(sizeErrorCode, keyMaskB ^ keySeedB));
    }
    return elements[cursor -= previousStep];
  }

  public void reset() {
    cursor = initialCursor;
  }

  public T[] copyInto(T[] target) {
    System.arraycopy(elements, startIndex, target, copyOffset, size);
    return target;
  }

  // looked up by name from the bootstrap method
  private static String a(int slot, long mask) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    mask ^= 35;
    mask ^= 0x352d9eb8d3f665adL;
    if (decryptedCache[slot] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(StringDecoder22.C("", (byte) 23, 67));
      }
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (mask >>> 56);
      for (int i = 1; i < 8; i++) keyBytes[i] = (byte) (mask << i * 8 >>> 56);
      cipher.init(
          Cipher.DECRYPT_MODE,
          keyFactory.generateSecret(new DESKeySpec(keyBytes)),
          new IvParameterSpec(new byte[8]));
      decryptedCache[slot] =
          new String(cipher.doFinal(Base64.getDecoder().decode(encryptedTable[slot])), StandardCharsets.UTF_8);
    }
    return decryptedCache[slot];
  }

  private static void decryptTable() {
    try {
      long mask;
      Cipher cipher;
      SecretKeyFactory keyFactory;

      mask = keyConst;
      mask ^= 0x352d9eb8d3f665adL;

      cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (mask >>> 56);
      for (int i = 1; i < 8; i++) keyBytes[i] = (byte) (mask << i * 8 >>> 56);

      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

      // only the first case runs
      for (int i = 0; i < 1; i++) {
        switch (i) {
          case 0:
            encryptedTable[0] = StringDecoderThirteen.F("", (byte) 96, 70);
            encryptedTable[1] = StringDecoder10Helper3.D("", (byte) 96, 68);
            encryptedTable[2] = XorStringDecoder.A("", (byte) 96, 65);
            break;
          case 1:
            encryptedTable[0] = MaskStringDecoder.A("", (byte) 96, 65);
            encryptedTable[1] = StringDecoder22.C("", (byte) 96, 67);
            encryptedTable[2] = StringDecoderC.C("", (byte) 96, 67);
            break;
          case 2:
            encryptedTable[0] = StringDecoder13Helper.E("", (byte) 96, 69);
            break;
          case 4:
            encryptedTable[0] = ErrorMessages.C("", (byte) 96, 67);
            break;
          default: break;
        }
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  private static Object bootstrap(
      MethodHandles.Lookup callerLookup, String methodName, MethodType targetMethodType) {
    try {
      return new MutableCallSite(
          callerLookup.findStatic(
              ArrayCursor.class,
              new String(new byte[] {97}, StandardCharsets.UTF_8),
              MethodType.fromMethodDescriptorString(
                  StringDecoderE3.E("", (byte) 107, 69),
                  ArrayCursor.class.getClassLoader()))
                  .asType(targetMethodType));
    } catch (Exception e) {
      throw new RuntimeException(
              StringDecoder10Helper3.F("", (byte) 107, 70)
                      + methodName
                      + ChatCommands.C("", (byte) 107, 67)
                      + targetMethodType.toString(),
              e);
    }
  }

  private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
    throw (E) thrown;
  }

  private static String fullErrorMessage(int code, long key) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1,
            MethodHandles.lookup()
                .findStatic(ArrayCursor.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = Linkage.keep(1, null, Linkage.failure(error));
      } catch (LinkageError error) {
        linked = Linkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodType messageType() {
    Class<?>[] parameters = {int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }

  private static String nextErrorMessage(int code, long key) {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(2, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static String previousErrorMessage(int code, long key) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static final class Linkage {
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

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

    static <E extends Throwable> RuntimeException pass(Throwable thrown) throws E {
      throw (E) thrown;
    }
  }
}
