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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;
import lombok.Getter;

public class CipherStrings {

  private static int encodedCount;
  private static String[] encodedStrings;
  private static long indexN;
  private static long cooldownFactor;
  @Getter private final long seed;
  private static int bitMaskQ;
  @Getter private final boolean enabled;
  private static int keyMaskJ;
  private static int decodedCache = (0 >>> 37 | 0 << -37) & ~0;
  private static long bitMaskK;
  private static long cipherKey;
  private static int bitMaskE2;
  private static long bitMaskF;
  private static long keyMaskI;
  private static String[] decryptedStrings;
  private static int bitMaskH;
  private static long bitMaskL;
  private static int keyOffset = Integer.reverse(~0);
  private static long keyMaskG;
  private static int bitMaskP;
  @Getter private final Throwable cause;
  @Getter private final int code;
  private static long cooldownBase;

  static {
    cooldownFactor = Long.reverse(-7210473867241783305L);
    bitMaskE2 = (Integer.MIN_VALUE >>> 95) | (Integer.MIN_VALUE << (~95 + 1));
    bitMaskF = Long.reverse(1580552605385424887L);
    keyMaskG = Long.reverse(-8214565720323784704L);
    bitMaskH = Integer.reverse(0x40000000);
    keyMaskI = Long.reverse(-7210473867241783305L);
    keyMaskJ = (98304 >>> 47) | (98304 << (~47 + 1));
    bitMaskK = Long.reverse(1580552605385424887L);
    bitMaskL = Long.reverse(-8214565720323784704L);
    encodedCount = (2048 >>> 169) | (2048 << (~169 + 1));
    indexN = Long.reverse(1580552605385424887L);
    cooldownBase = Long.reverse(-8214565720323784704L);
    bitMaskP = Integer.reverse(-1610612736);
    bitMaskQ = Integer.reverse(-1610612736);
    decryptedStrings = new String[bitMaskP];
    encodedStrings = new String[bitMaskQ];
    initTables();
  }

  // Bootstrap for the call sites below; binds them to the static method "a".
  private static Object c(MethodHandles.Lookup lookup, String site, MethodType type) {
    try {
      MethodHandle target = lookup
          .findStatic(CipherStrings.class, new String(new byte[] {97}, StandardCharsets.UTF_8),
          MethodType.fromMethodDescriptorString(StringDecoderThree.unmask("\u0135\u0157\u0159\u0139\u015d\u017c\u0174\u018a\u0176\u0145\u0183\u0179\u0187\u0181\u014a\u016f\u0191\u0190\u0188\u018e\u0188\u015d", (byte) 71, 65),
          CipherStrings.class.getClassLoader())).asType(type);
      return new MutableCallSite(target);
    } catch (Exception e) {
      throw new RuntimeException(StringDecoderM.restore("\u0566\u0573\u0572\u0535\u0575\u0571\u056c\u0575\u0580\u056f\u053c\u0571\u0577\u0571\u0585\u0541\u08d5\u08cc\u08a8\u08df\u08c0\u08d8\u08cc\u08c3\u08c4\u08b0\u08cf\u08c6\u08e8\u055a",
          (byte) 71, 70) + site + LabelCodec.unscramble("\u04c4", (byte) 71, 68) + type.toString(),
          e);
    }
  }

  // Decrypts the string at the given index once and caches it.
  private static String a(int index, long k)
      throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
          BadPaddingException, IllegalBlockSizeException {
    long key2 = k ^ ((long) 0x71) ^ 0xb414bfc7e29dfa5L;
    if (decryptedStrings[index] == null) {
      Cipher cipher;
      SecretKeyFactory factory;
      try {
        cipher = Cipher.getInstance(new String(
            new byte[] {68, (byte) (35 + 34), 83, (byte) (34 + 13), (byte) (19 + 48), (byte) (51 + 15), (byte) (5 + 62), (byte) (39 + 8), (byte) (74 + 6), (byte) (69 + 6), (byte) (53 + 14), (byte) (56 + 27), (byte) (29 + 24), (byte) (10 + 70), (byte) (74 + 23), (byte) (6 + 94), (byte) (57 + 43), (byte) (11 + 94), (byte) (76 + 34), (byte) (101 + 2)},
            StandardCharsets.UTF_8));
        factory = SecretKeyFactory.getInstance(
            new String(new byte[] {(byte) (21 + 47), 69, (byte) (73 + 10)}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(StringDecoder16.decode("\u019e\u01ab\u01aa\u016d\u01ad\u01a9\u01a4\u01ad\u01b8\u01a7\u0174\u01a9\u01af\u01a9\u01bd\u0179\u050d\u0504\u04e0\u0517\u04f8\u0510\u0504\u04fb\u04fc\u04e8\u0507\u04fe\u0520",
            (byte) 94, 66));
      }
      byte[] key = new byte[8];
      key[0] = (byte) (key2 >>> 56);
      for (int i = 1; i < 8; i++) {
        key[i] = (byte) (key2 << (i * 8) >>> 56);
      }
      SecretKey keySpec = factory.generateSecret(new DESKeySpec(key));
      cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(new byte[8]));
      decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
    }
    return decryptedStrings[index];
  }

  public CipherStrings(boolean enabled, int code, long seed) {
    this(enabled, code, seed, null);
  }

  @Generated
  public CipherStrings(boolean enabled, int code, long seed, Throwable cause) {
    this.enabled = enabled;
    this.code = code;
    this.seed = seed;
    this.cause = cause;
  }

  @Override
  @Generated
  public String toString() {
    return decodeSite0(decodedCache & keyOffset, cooldownFactor)
        + isEnabled()
        + decodeSite1(bitMaskE2, bitMaskF ^ keyMaskG)
        + getCode()
        + decodeSite2(bitMaskH, keyMaskI)
        + getSeed()
        + decodeSite3(keyMaskJ, bitMaskK ^ bitMaskL)
        + getCause()
        + decodeSite4(encodedCount, indexN ^ cooldownBase);
  }

  private static void initTables() {
    try {
      cipherKey = -1153190824356153432L;
      long unpackedKey = cipherKey ^ 0xb414bfc7e29dfa5L;
      Cipher cipher =
          Cipher.getInstance(
              new String(new byte[] {68, (byte) (32 + 37), (byte) (3 + 80), (byte) (42 + 5), (byte) (27 + 40), (byte) (21 + 45), (byte) (23 + 44), (byte) (18 + 29), (byte) (56 + 24), (byte) (46 + 29), (byte) (8 + 59), (byte) (77 + 6), (byte) (20 + 33), (byte) (65 + 15), 97, (byte) (32 + 68), (byte) (85 + 15), (byte) (38 + 67), (byte) (63 + 47), (byte) (94 + 9)},
                  StandardCharsets.UTF_8));
      SecretKeyFactory factory = SecretKeyFactory.getInstance(
          new String(new byte[] {68, 69, (byte) (19 + 64)}, StandardCharsets.UTF_8));
      byte[] key = new byte[8];
      key[0] = (byte) (unpackedKey >>> 56);
      for (int i = 1; i < 8; i++) {
        key[i] = (byte) (unpackedKey << (i * 8) >>> 56);
      }
      SecretKey spec = factory.generateSecret(new DESKeySpec(key));
      cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(new byte[8]));
      int length = 1;
      for (int i = 0; i < length; i++) {
        switch (i) {
          case 0:
            encodedStrings[0] = StringDecoder17.decode("\u01e0\u01a2\u01b2\u01da\u01b8\u01e9\u01cd\u01e2\u01cd\u01aa\u01ad\u01bf\u01c1\u01cb\u01b6\u01d6\u01aa\u01f1\u01e6\u01ea\u01fd\u01f1\u01d2\u01d2\u01dd\u01f7\u01f7\u01e4\u01fc\u01fd\u01fe\u01e4",
                (byte) 120, 66);
            encodedStrings[1] = StringDecoderThree.decode("\u01c9\u01e3\u01e2\u01e8\u01b4\u01ed\u01cb\u01be\u01aa\u01f2\u01e1\u01bc\u01df\u01d1\u01d7\u01d6\u01ef\u01d7\u01b6\u01f4\u01e7\u01d5\u01c2\u01c3",
                (byte) 120, 66);
            encodedStrings[2] = MessageStringDecrypter.decipher("\u0553\u0571\u0596\u0598\u058d\u055b\u0588\u056b\u056a\u0595\u055e\u0560\u0559\u059b\u059a\u05a6\u0598\u0572\u059d\u0560\u0561\u0582\u0585\u05a3\u05a0\u059f\u05a7\u058a\u0584\u059f\u059e\u0585",
                (byte) 120, 67);
            encodedStrings[3] = DescriptorDecoder.translate("\u0579\u058e\u05a7\u0584\u0592\u0592\u05a2\u0592\u05a1\u0584\u0595\u05b7\u0596\u058c\u058a\u05ab\u058b\u05af\u0577\u05b3\u05a9\u058a\u0587\u0588",
                (byte) 120, 69);
            encodedStrings[4] = StringDecoderB.restore("\u057b\u058a\u0565\u057b\u0571\u05a0\u05b1\u058c\u0582\u056e\u05a9\u057c",
                (byte) 120, 70);
            break;
          case 1:
            encodedStrings[0] = StringDecoderC.restore("\u05a5\u0567\u0577\u059f\u057d\u05ae\u0592\u05a7\u0592\u056f\u0572\u0584\u0586\u0590\u057b\u059b\u056f\u05b6\u05ab\u05af\u05c2\u05bd\u058e\u05b7\u05bd\u05c2\u05b1\u05a9\u0587\u05bc\u05bf\u05ac\u059b\u058e\u05b7\u058a\u05c3\u05bf\u05c4\u0586\u05c6\u05ca\u05d1\u059c",
                (byte) 120, 70);
            encodedStrings[1] = ErrorCodec.decode("\u01c9\u01e3\u01e2\u01e8\u01b4\u01ed\u01cb\u01be\u01aa\u01f2\u01e3\u01ea\u01d2\u01cd\u01f2\u01b4\u01ae\u01fa\u01e8\u01da\u01f5\u01e6\u01fe\u01d1\u01f3\u01db\u01cf\u01e0\u01c1\u01c0\u01e5\u01be",
                (byte) 120, 66);
            encodedStrings[2] = StringDecoderE.decode("\u01a5\u01c3\u01e8\u01ea\u01df\u01ad\u01da\u01bd\u01bc\u01e7\u01b0\u01b2\u01ab\u01ed\u01ec\u01f8\u01ea\u01c4\u01ef\u01b2\u01b3\u01c6\u01b6\u01db\u01cf\u01d7\u01f7\u01f7\u01f8\u01da\u01d7\u01f6",
                (byte) 120, 66);
            encodedStrings[3] = DescriptorDecoder.unmask("\u01b4\u01c9\u01e2\u01bf\u01cd\u01cd\u01dd\u01cd\u01dc\u01bf\u01d0\u01f3\u01cd\u01eb\u01de\u01c4\u01c7\u01ea\u01b3\u01f3\u01e5\u01eb\u01c2\u01c3",
                (byte) 120, 65);
            encodedStrings[4] = LabelCodec.unmask("\u01d6\u01bd\u01a8\u01dd\u01e5\u01bb\u01e3\u01ce\u01c7\u01cf\u01b1\u01b7",
                (byte) 120, 65);
            break;
          case 2:
            encodedStrings[0] = StringDecoder1.unscramble("\u0597\u057f\u054e\u0574\u054c\u059a\u0597\u055b\u0589\u055d\u057c\u0565",
                (byte) 120, 68);
            break;
          case 4:
            encodedStrings[0] = StringDecoder17.translate("\u057a\u059b\u057e\u05a0\u0567\u0580\u05a1\u056f\u0580\u05b6\u05b4\u05b7\u0588\u05a7\u0594\u0599\u0573\u0574\u05af\u05a0\u05b0\u05b0\u0587\u0588",
                (byte) 120, 69);
            break;
        }
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  private static String decodeSite0(int index, long k) {
    CallSiteCache slot = CallSiteCache.cells.get(0);
    if (slot == null) {
      try {
        Object temp = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType());
        slot = CallSiteCache.keep(0, temp, null);
      } catch (LinkageError e) {
        slot = CallSiteCache.keep(0, null, e);
      }
    }
    try {
      return (String) ((CallSite) slot.get()).getTarget().invokeExact(index, k);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static MethodHandle bootstrapHandle() {
    CallSiteCache slot = CallSiteCache.cells.get(1);
    if (slot == null) {
      try {
        MethodHandle handle = MethodHandles.lookup()
            .findStatic(CipherStrings.class, "c",
            bootstrapType());
        slot = CallSiteCache.keep(1, handle, null);
      } catch (ReflectiveOperationException e) {
        slot = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
      } catch (LinkageError e) {
        slot = CallSiteCache.keep(1, null, e);
      }
    }
    return (MethodHandle) slot.get();
  }

  private static String decodeSite1(int index, long k) {
    CallSiteCache slot = CallSiteCache.cells.get(2);
    if (slot == null) {
      try {
        Object temp = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeType());
        slot = CallSiteCache.keep(2, temp, null);
      } catch (LinkageError e) {
        slot = CallSiteCache.keep(2, null, e);
      }
    }
    try {
      return (String) ((CallSite) slot.get()).getTarget().invokeExact(index, k);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static MethodType bootstrapType() {
    return MethodType.methodType(Object.class,
        MethodHandles.Lookup.class, String.class, MethodType.class);
  }

  private static MethodType decodeType() {
    return MethodType.methodType(String.class, int.class, long.class);
  }

  private static String decodeSite2(int index, long k) {
    CallSiteCache slot = CallSiteCache.cells.get(3);
    if (slot == null) {
      try {
        Object temp = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decodeType());
        slot = CallSiteCache.keep(3, temp, null);
      } catch (LinkageError e) {
        slot = CallSiteCache.keep(3, null, e);
      }
    }
    try {
      return (String) ((CallSite) slot.get()).getTarget().invokeExact(index, k);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static String decodeSite3(int index, long k) {
    CallSiteCache slot = CallSiteCache.cells.get(4);
    if (slot == null) {
      try {
        Object temp = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decodeType());
        slot = CallSiteCache.keep(4, temp, null);
      } catch (LinkageError e) {
        slot = CallSiteCache.keep(4, null, e);
      }
    }
    try {
      return (String) ((CallSite) slot.get()).getTarget().invokeExact(index, k);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static String decodeSite4(int index, long k) {
    CallSiteCache slot = CallSiteCache.cells.get(5);
    if (slot == null) {
      try {
        Object temp = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decodeType());
        slot = CallSiteCache.keep(5, temp, null);
      } catch (LinkageError e) {
        slot = CallSiteCache.keep(5, null, e);
      }
    }
    try {
      return (String) ((CallSite) slot.get()).getTarget().invokeExact(index, k);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T) t;
  }

  // Lazily linked call site or handle, or the error raised while linking it.
  private static final class CallSiteCache {
    static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(6);

    final Object value;
    final LinkageError error;

    CallSiteCache(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteCache keep(int id, Object value, LinkageError error) {
      cells.compareAndSet(id, null, new CallSiteCache(value, error));
      return cells.get(id);
    }

    Object get() {
      if (error == null) {
        return value;
      } else {
        throw error;
      }
    }

    static Object site(MethodHandle bootstrap, Object... params) {
      Object site;
      try {
        site = bootstrap.invokeWithArguments(params);
        if (!(site instanceof CallSite)) {
          throw new ClassCastException();
        } else if (!((CallSite) site).getTarget().type().equals(params[2])) {
          throw new WrongMethodTypeException();
        } else {
          return site;
        }
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... params) {
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        } else {
          return MethodHandles.identity((Class<?>) params[2])
              .invoke(bootstrap.invokeWithArguments(params));
        }
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    static LinkageError failure(ReflectiveOperationException e) {
      if (e.getCause() instanceof LinkageError) {
        return (LinkageError) e.getCause();
      }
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
      error.initCause(e.getCause() == null ? e : e.getCause());
      return error;
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T) t;
    }
  }
}
