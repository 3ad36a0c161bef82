package com.prisarel.chat;

import org.json.JSONObject;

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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class StoredChatter {
  @Getter final UUID uuid;
  @Getter final String name;

  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    json.put(stringSite0(offsetA, seedB ^ seedD), uuid != null ? uuid.toString() : null);
    json.put(stringSite1(offsetE & maskF, seedG), name);
    return json;
  }

  public static StoredChatter fromJson(JSONObject json) {
    UUID uuid =
        UUID.fromString(
            json.has(stringSite2(offsetH, seedI ^ seedJ))
                ? json.getString(stringSite3(maskK, seedL ^ seedM))
                : json.getString(stringSite4(offsetN, seedO ^ seedP)));
    String name =
        json.has(stringSite5(sizeQ, seedR ^ seedS))
            ? json.getString(stringSite6(maskT, seedU ^ seedV))
            : json.getString(stringSite7(maskW & maskX, seedY));
    return new StoredChatter(uuid, name);
  }

  private static Object bootstrap(
      MethodHandles.Lookup caller, String callSiteName, MethodType type) {
    try {
      return new MutableCallSite(
          caller
              .findStatic(
                  StoredChatter.class,
                  new String(new byte[] {97}, StandardCharsets.UTF_8),
                  MethodType.fromMethodDescriptorString(
                      Base64Util.B(
                          "", (byte) 83, 66), StoredChatter.class.getClassLoader()))
              .asType(type));
    } catch (Exception e) {
      throw new RuntimeException(
          ServerStrings.A("", (byte) 83, 65)
              + callSiteName
              + ItemStrings.F("", (byte) 83, 70)
              + type.toString(),
          e);
    }
  }

  // Indices and key parts passed to the string call sites
  private static int offsetA = (0 >>> 221 | 0 << -221) & ~0;
  private static long seedB = Long.reverse(-5093214499874792399L);
  private static long seedD = Long.reverse(3314649325744685056L);
  private static int offsetE = (65536 >>> 176 | 65536 << ~176 + 1) & ~0;
  private static int maskF = Integer.reverse(-1);
  private static long seedG = Long.reverse(-7543172697164342223L);
  private static int offsetH = (64 >>> 229 | 64 << -229) & ~0;
  private static long seedI = Long.reverse(-5093214499874792399L);
  private static long seedJ = Long.reverse(3314649325744685056L);
  private static int maskK = Integer.reverse(-1073741824);
  private static long seedL = Long.reverse(-5093214499874792399L);
  private static long seedM = Long.reverse(3314649325744685056L);
  private static int offsetN = 4096 >>> 138 | 4096 << -138;
  private static long seedO = Long.reverse(-5093214499874792399L);
  private static long seedP = Long.reverse(3314649325744685056L);
  private static int sizeQ = 41943040 >>> 87 | 41943040 << -87;
  private static long seedR = Long.reverse(-5093214499874792399L);
  private static long seedS = Long.reverse(3314649325744685056L);
  private static int maskT = Integer.reverse(1610612736);
  private static long seedU = Long.reverse(-5093214499874792399L);
  private static long seedV = Long.reverse(3314649325744685056L);
  private static int maskW = Integer.reverse(-536870912);
  private static int maskX = Integer.reverse(-1);
  private static long seedY = Long.reverse(-7543172697164342223L);
  private static int sizeZ = Integer.reverse(268435456);
  private static int sizeAa = Integer.reverse(268435456);

  private static String[] decryptedStrings = new String[sizeZ];
  private static String[] encryptedStrings = new String[sizeAa];

  // Decrypts and caches one string table entry; resolved by name from the bootstrap method
  private static String a(int index, long key)
      throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
          BadPaddingException, IllegalBlockSizeException {
    long keyBits = 0x74L ^ key ^ 0x815c71a31596e646L;
    if (decryptedStrings[index] == null) {

      Cipher cipher;
      SecretKeyFactory factory;

      try {
        cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(FriendStrings.C("", (byte) 6, 67));
      }

      byte[] array = new byte[8];

      array[0] = (byte) (keyBits >>> 7 * 8);
      for (int i = 1; i < 8; i++) {
        array[i] = (byte) (keyBits << i * 8 >>> 7 * 8);
      }
      SecretKey key1 = factory.generateSecret(new DESKeySpec(array));
      cipher.init(Cipher.DECRYPT_MODE, key1, new IvParameterSpec(new byte[8]));
      decryptedStrings[index] =
          new String(
              cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
              StandardCharsets.UTF_8);
    }

    return decryptedStrings[index];
  }

  private static long keyC;

  static {
    try {
      keyC = -8342891519205537123L;

      long keyBits = 0 ^ keyC ^ 0x815c71a31596e646L;
      Cipher cipher;
      SecretKeyFactory factory;
      cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      byte[] keyArray = new byte[8];

      keyArray[0] = (byte) (keyBits >>> 7 * 8);
      for (int i = 1; i < 8; i++) {
        keyArray[i] = (byte) (keyBits << i * 8 >>> 7 * 8);
      }
      SecretKey key = factory.generateSecret(new DESKeySpec(keyArray));
      cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[8]));
      for (int index = 0; index < 1; index++) {
        switch (index) {
          case 0:
            encryptedStrings[0] =
                SoundStrings.B(
                    "", (byte) 65,
                    66);
            encryptedStrings[1] =
                StringDecoder16Helper.B(
                    "", (byte) 65,
                    66);
            encryptedStrings[2] =
                StringCipherHelper.A(
                    "", (byte) 65,
                    65);
            encryptedStrings[3] =
                ActionStrings.E(
                    "", (byte) 65,
                    69);
            encryptedStrings[4] =
                ChatChannelStrings.F(
                    "", (byte) 65,
                    70);
            encryptedStrings[5] =
                StringDecoderEHelper.D(
                    "", (byte) 65,
                    68);
            encryptedStrings[6] =
                DescriptorDecoder2.A(
                    "", (byte) 65,
                    65);
            encryptedStrings[7] =
                StringDecoder3Helper.B(
                    "", (byte) 65,
                    66);
            break;
          case 1:
            encryptedStrings[0] =
                ActionStrings.E(
                    "", (byte) 65,
                    69);
            encryptedStrings[1] =
                StringDecoderHelper.A(
                    "", (byte) 65,
                    65);
            encryptedStrings[2] =
                DescriptorDecoder2.F(
                    "", (byte) 65,
                    70);
            encryptedStrings[3] =
                ChatStringsHelper.F(
                    "", (byte) 65,
                    70);
            encryptedStrings[4] =
                MessageStrings.E(
                    "", (byte) 65,
                    69);
            encryptedStrings[5] =
                PermissionStrings.B(
                    "", (byte) 65,
                    66);
            encryptedStrings[6] =
                SoundStrings.D(
                    "", (byte) 65,
                    68);
            encryptedStrings[7] =
                CommandStrings.F(
                    "", (byte) 65,
                    70);
            break;
          case 2:
            encryptedStrings[0] =
                HelpStrings.E(
                    "", (byte) 65,
                    69);
            break;
          case 4:
            encryptedStrings[0] =
                StringSourceHelper.B(
                    "", (byte) 65,
                    66);
            break;
        }
      }
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T) t;
  }

  private static String stringSite0(int arg0, long arg1) {
    int i = 0;
    AtomicReferenceArray<CallSiteCache> cells = CallSiteCache.cells;
    CallSiteCache cell = cells.get(i);
    if (cell == null) {
      try {
        Object site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
        cell = CallSiteCache.keep(i, site, null);
      } catch (LinkageError error) {
        cell = CallSiteCache.keep(i, null, error);
      }
    }
    try {
      return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  private static MethodHandle bootstrapHandle() {
    int i = 1;
    AtomicReferenceArray<CallSiteCache> cells = CallSiteCache.cells;
    CallSiteCache cell = cells.get(i);
    if (cell == null) {
      try {
        MethodHandle handle = MethodHandles.lookup()
          .findStatic(StoredChatter.class, "", bootstrapType());
        cell = CallSiteCache.keep(i, handle, null);
      } catch (ReflectiveOperationException checked) {
        cell = CallSiteCache.keep(i, null, CallSiteCache.failure(checked));
      } catch (LinkageError error) {
        cell = CallSiteCache.keep(i, null, error);
      }
    }
    return (MethodHandle) cell.get();
  }

  private static MethodType bootstrapType() {
    Class[] arrayOfClass = {
      java.lang.invoke.MethodHandles.Lookup.class,
      java.lang.String.class,
      java.lang.invoke.MethodType.class
    };
    return MethodType.methodType(java.lang.Object.class, arrayOfClass);
  }

  private static MethodType stringSiteType() {
    Class[] arrayOfClass = {int.class, long.class};
    return MethodType.methodType(java.lang.String.class, arrayOfClass);
  }

  private static String stringSite1(int arg0, long arg1) {
    int i = 2;
    AtomicReferenceArray<CallSiteCache> cells = CallSiteCache.cells;
    CallSiteCache cell = cells.get(i);
    if (cell == null) {
      try {
        Object site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
        cell = CallSiteCache.keep(i, site, null);
      } catch (LinkageError error) {
        cell = CallSiteCache.keep(i, null, error);
      }
    }
    try {
      return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  private static String stringSite2(int arg0, long arg1) {
    int i = 3;
    AtomicReferenceArray<CallSiteCache> cells = CallSiteCache.cells;
    CallSiteCache cell = cells.get(i);
    if (cell == null) {
      try {
        Object site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
        cell = CallSiteCache.keep(i, site, null);
      } catch (LinkageError error) {
        cell = CallSiteCache.keep(i, null, error);
      }
    }
    try {
      return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  private static String stringSite3(int arg0, long arg1) {
    int i = 4;
    AtomicReferenceArray<CallSiteCache> cells = CallSiteCache.cells;
    CallSiteCache cell = cells.get(i);
    if (cell == null) {
      try {
        Object site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
        cell = CallSiteCache.keep(i, site, null);
      } catch (LinkageError error) {
        cell = CallSiteCache.keep(i, null, error);
      }
    }
    try {
      return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  private static String stringSite4(int arg0, long arg1) {
    int i = 5;
    AtomicReferenceArray<CallSiteCache> cells = CallSiteCache.cells;
    CallSiteCache cell = cells.get(i);
    if (cell == null) {
      try {
        Object site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
        cell = CallSiteCache.keep(i, site, null);
      } catch (LinkageError error) {
        cell = CallSiteCache.keep(i, null, error);
      }
    }
    try {
      return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  private static String stringSite5(int arg0, long arg1) {
    int i = 6;
    AtomicReferenceArray<CallSiteCache> cells = CallSiteCache.cells;
    CallSiteCache cell = cells.get(i);
    if (cell == null) {
      try {
        Object site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
        cell = CallSiteCache.keep(i, site, null);
      } catch (LinkageError error) {
        cell = CallSiteCache.keep(i, null, error);
      }
    }
    try {
      return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  private static String stringSite6(int arg0, long arg1) {
    int i = 7;
    AtomicReferenceArray<CallSiteCache> cells = CallSiteCache.cells;
    CallSiteCache cell = cells.get(i);
    if (cell == null) {
      try {
        Object site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
        cell = CallSiteCache.keep(i, site, null);
      } catch (LinkageError error) {
        cell = CallSiteCache.keep(i, null, error);
      }
    }
    try {
      return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  private static String stringSite7(int arg0, long arg1) {
    int i = 8;
    AtomicReferenceArray<CallSiteCache> cells = CallSiteCache.cells;
    CallSiteCache cell = cells.get(i);
    if (cell == null) {
      try {
        Object site = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
        cell = CallSiteCache.keep(i, site, null);
      } catch (LinkageError error) {
        cell = CallSiteCache.keep(i, null, error);
      }
    }
    try {
      return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  // One lazily linked cell per call site, holding either the linked value or the linkage error
  private static final class CallSiteCache {
    static final AtomicReferenceArray<StoredChatter.CallSiteCache> cells;
    final Object value;
    final LinkageError error;

    static StoredChatter.CallSiteCache keep(int index, Object value, LinkageError error) {
      cells.compareAndSet(index, null, new StoredChatter.CallSiteCache(value, error));
      return cells.get(index);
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

        if (!(made instanceof CallSite)) throw new ClassCastException();

        if (!(((CallSite) made).getTarget().type().equals(arguments[2]))) throw new WrongMethodTypeException();

        return made;
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();

        return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static LinkageError failure(ReflectiveOperationException error) {
      if (error.getCause() instanceof LinkageError) {
        return (LinkageError) error.getCause();
      }

      LinkageError wrapped = new IncompatibleClassChangeError(error.getMessage());

      if (error instanceof IllegalAccessException) {
        wrapped = new IllegalAccessError(error.getMessage());
      }
      if (error instanceof NoSuchMethodException) {
        wrapped = new NoSuchMethodError(error.getMessage());
      }
      if (error instanceof NoSuchFieldException) {
        wrapped = new NoSuchFieldError(error.getMessage());
      }

      wrapped.initCause(error.getCause() == null ? error : error.getCause());
      return wrapped;
    }

    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }

    static {
      cells = new AtomicReferenceArray(9);
    }

    CallSiteCache(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }
  }
}
