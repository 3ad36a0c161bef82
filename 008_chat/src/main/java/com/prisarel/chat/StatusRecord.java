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
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.SneakyThrows;

@Getter
@AllArgsConstructor
public class StatusRecord {

  private final boolean enabled;
  private final int level;
  private final long stamp;
  private final Throwable cause;
  private static String[] encodedStrings;
  private static String[] decryptedCache;
  private static long keyA;
  private static long keyB;
  private static long keyC;
  private static long keyD;
  private static long keyE;
  private static long stampKey;
  private static int maskA;
  private static int maskB;
  private static int maskC;
  private static int maskD;
  private static int cacheSize;
  private static int encodedCount;
  private static long saltB;
  private static long saltC;
  private static long saltD;
  private static int seedA = (0 >>> 233 | 0 << -233) & ~0;
  private static int seedB;
  private static int seedD;

  public StatusRecord(boolean enabled, int level, long stamp) {
    this(enabled, level, stamp, null);
  }

  // Bootstrap for the decoding call sites: links them to the static decoder method.
  private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
    try {
      String bootstrapName = new String(new byte[]{97}, StandardCharsets.UTF_8);
      String bootstrapDesc = CipherStringDecoder.decode("", (byte) 45, 65);
      return new MutableCallSite(
          caller.findStatic(StatusRecord.class, bootstrapName,
              MethodType.fromMethodDescriptorString(bootstrapDesc, StatusRecord.class.getClassLoader()))
              .asType(type));
    } catch (Exception e) {
      throw new RuntimeException(FormatStringDecoderH.reveal("", (byte) 45, 70) + name +
          AlderStrings.reveal("", (byte) 45, 70) + type.toString(), e);
    }
  }

  private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    key ^= 0x31L;
    key ^= 0x7ecf7768dc490694L;
    if (decryptedCache[index] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(CharScrambler.decrypt("", (byte) 37, 66));
      }
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (key >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) ((key << (i * 8)) >>> 56);
      }
      KeySpec keySpec = new DESKeySpec(keyBytes);
      SecretKey secretKey = keyFactory.generateSecret(keySpec);
      AlgorithmParameterSpec paramSpec = new IvParameterSpec(new byte[8]);
      cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
      decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
    }
    return decryptedCache[index];
  }

  @Override
  public String toString() {
    return decode0(seedA, keyC ^ saltC) + isEnabled() + decode1(seedB, keyB ^ saltB) +
        getLevel() + decode2(seedD, keyD ^ saltD) + getStamp() + decode3(maskC & maskD, keyA) + getCause() + decode4(maskA & maskB, keyE);
  }

  static {
    keyC = Long.reverse(-1733990703676130445L);
    saltC = Long.reverse(-8358680908399640576L);
    seedB = (8 >>> 195 | 8 << -195) & ~0;
    keyB = Long.reverse(-1733990703676130445L);
    saltB = Long.reverse(-8358680908399640576L);
    seedD = Integer.reverse(1073741824);
    keyD = Long.reverse(-1733990703676130445L);
    saltD = Long.reverse(-8358680908399640576L);
    maskC = (-2147483647 >>> 159 | -2147483647 << -159) & ~0;
    maskD = -1 >>> 23 | -1 << -23;
    keyA = Long.reverse(7777611709330357107L);
    maskA = Integer.reverse(536870912);
    maskB = Integer.reverse(-1);
    keyE = Long.reverse(7777611709330357107L);
    cacheSize = Integer.reverse(-1610612736);
    encodedCount = 327680 >>> 112 | 327680 << -112;
    decryptedCache = new String[cacheSize];
    encodedStrings = new String[encodedCount];
    initStrings();
  }

  @SneakyThrows
  private static void initStrings() {
    stampKey = -3539915094168832025L;
    long key = stampKey;
    key ^= 0x7ecf7768dc490694L;
    Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
    byte[] keyBytes = new byte[8];
    keyBytes[0] = (byte) (key >>> 56);
    for (int i = 1; i < 8; i++) {
      keyBytes[i] = (byte) ((key << (i * 8)) >>> 56);
    }
    KeySpec keySpec = new DESKeySpec(keyBytes);
    SecretKey secretKey = keyFactory.generateSecret(keySpec);
    AlgorithmParameterSpec paramSpec = new IvParameterSpec(new byte[8]);
    cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
    int bank_index = 1;
    for (int i = 0; i < bank_index; i++) {
      switch (i) {
        case 0 -> {
          encodedStrings[0] = StringCipherG.unscramble("", (byte) 13, 69);
          encodedStrings[1] = StringDecoder14.unmask("", (byte) 13, 68);
          encodedStrings[2] = StringCipherF.decipher("", (byte) 13, 67);
          encodedStrings[3] = StringCipherF.reveal("", (byte) 13, 70);
          encodedStrings[4] = FormatStringDecoderH.decipher("", (byte) 13, 67);
        }
        case 1 -> {
          encodedStrings[0] = StringDecoder20.unmask("", (byte) 13, 68);
          encodedStrings[1] = StringDecryptorI.decrypt("", (byte) 13, 66);
          encodedStrings[2] = FormatStringDecoderD.reveal("", (byte) 13, 70);
          encodedStrings[3] = BlockSource.unscramble("", (byte) 13, 69);
          encodedStrings[4] = BlockSource.unscramble("", (byte) 13, 69);
        }
        case 2 -> {
          encodedStrings[0] = StringDecryptorM.decipher("", (byte) 13, 67);
        }
        case 4 -> {
          encodedStrings[0] = CharScrambler.decrypt("", (byte) 13, 66);
        }
        default -> {
        }
      }
    }
  }

  private static String decode0(int index, long key) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1,
            MethodHandles.lookup().findStatic(StatusRecord.class, "", bootstrapType()), null);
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

  private static MethodType decoderType() {
    Class<?>[] parameters = {int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }

  private static String decode1(int index, long key) {
    Linkage linked = Linkage.cells.get(2);
    if (linked == null) {
      try {
        linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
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

  private static String decode2(int index, long key) {
    Linkage linked = Linkage.cells.get(3);
    if (linked == null) {
      try {
        linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static String decode3(int index, long key) {
    Linkage linked = Linkage.cells.get(4);
    if (linked == null) {
      try {
        linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  private static String decode4(int index, long key) {
    Linkage linked = Linkage.cells.get(5);
    if (linked == null) {
      try {
        linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(5, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  // Lazily linked call sites and handles, cached per cell together with any linkage failure.
  private static final class Linkage {
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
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

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
