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
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

public class HandlerTracker {

  private static long bootSeed;
  private static String[] decodedStrings;
  private static String[] encodedStrings;
  private static int cacheSize;
  private static int encSize;
  private static int firstIndex;
  private static int resetIndex = (0 >>> 191 | 0 << ~191 + 1) & ~0;
  private static int indexStep;
  private static int formatArgCount;
  private static int formatArgIndex;
  private static int alreadyStartedId;
  private static int alreadyStartedMask;
  private static long alreadyStartedKey;
  private static int notStartedId;
  private static long notStartedKey;
  private static int emptyId;
  private static long emptyKey;
  private static long emptyMask;
  private static int separatorId;
  private static long separatorKey;
  private static long separatorMask;
  private static int indexTokenId;
  private static long indexTokenKey;
  private static long indexTokenMask;
  private static int nameTokenId;
  private static long nameTokenKey;
  private static long nameTokenMask;
  private static int startTokenId;
  private static long startTokenKey;
  private static long startTokenMask;
  private static int endTokenId;
  private static int endTokenMask;
  private static long endTokenKey;
  private static int elapsedTokenId;
  private static long elapsedTokenKey;
  private static long elapsedTokenMask;
  private static int totalId;
  private static int totalMask;
  private static long totalKey;

  private final SecretStore options;
  private long stamp;
  private Long startedAt;
  private final ChatSegment[] entries;
  private int index;

  public HandlerTracker(int capacity) {
    this(capacity, System.nanoTime());
  }

  public HandlerTracker(int capacity, long stamp) {
    this(capacity, stamp, SecretStore.defaultInstance);
  }

  public HandlerTracker(int capacity, long stamp, SecretStore options) {
    this.stamp = stamp;
    this.entries = new ChatSegment[capacity];
    this.options = options;
  }

  @Generated
  public ChatSegment[] getEntries() {
    return this.entries;
  }

  public void start() {
    if (this.startedAt != null) {
      throw new IllegalArgumentException(
        linkedText8(alreadyStartedId & alreadyStartedMask, alreadyStartedKey));
    } else {
      this.startedAt = System.nanoTime();
    }
  }

  public void endSegment(String name) {
    if (this.startedAt == null) {
      throw new IllegalArgumentException(
        linkedText9(notStartedId, notStartedKey));
    } else {
      int slot = this.index;
      this.index = slot + indexStep;
      this.entries[slot] = new ChatSegment(name, this.startedAt, System.nanoTime());
      this.startedAt = null;
    }
  }

  public void stop() {
    this.stamp = System.nanoTime();
    this.index = resetIndex;
    Arrays.fill(this.entries, null);
    this.startedAt = null;
  }

  public void restart(String name) {
    this.endSegment(name);
    this.startedAt = System.nanoTime();
  }

  public void run(String name, Runnable runnable) {
    this.start();
    try {
      runnable.run();
    } finally {
      this.endSegment(name);
    }
  }

  public <T> T call(String name, Callable<T> callable) {
    Object result;
    this.start();
    try {
      try {
        result = callable.call();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    } finally {
      this.endSegment(name);
    }

    return (T) result;
  }

  @Override
  public String toString() {
    if (this.entries.length == 0) {
      return linkedText0(emptyId, emptyKey ^ emptyMask);
    } else {
      StringBuilder builder = new StringBuilder();
      Stopwatch main = Stopwatch.start(this.stamp);

      for (int i = firstIndex; i < this.entries.length; i++) {
        ChatSegment entry = this.entries[i];
        if (entry == null) {
          break;
        }

        if (builder.length() > 0) {
          builder.append(linkedText1(separatorId, separatorKey ^ separatorMask));
        }

        builder.append(this.options.name
          .replace(linkedText6(indexTokenId, indexTokenKey ^ indexTokenMask), Integer.toString(i))
          .replace(linkedText5(nameTokenId, nameTokenKey ^ nameTokenMask), entry.text)
          .replace(
            linkedText4(startTokenId, startTokenKey ^ startTokenMask),
            main.formatElapsedAt(this.options.unit, entry.startTime, this.options.level))
          .replace(
            linkedText3(endTokenId & endTokenMask, endTokenKey),
            main.formatElapsedAt(this.options.unit, entry.endTime, this.options.level))
          .replace(
            linkedText2(elapsedTokenId, elapsedTokenKey ^ elapsedTokenMask),
            Stopwatch.start(entry.startTime)
              .formatElapsedAt(this.options.unit, entry.endTime, this.options.level)));
      }

      if (this.options.label != null) {
        builder.append(linkedText7(totalId & totalMask, totalKey));
        String label = this.options.label;
        Object[] args = new Object[formatArgCount];
        args[formatArgIndex] = main.formatElapsed(this.options.unit, this.options.level);
        builder.append(String.format(label, args));
      }

      return builder.toString();
    }
  }

  private static void initStrings() {
    try {
      bootSeed = -7535512170435618392L;
      long xorK = bootSeed ^ 0x4eae8030badcf173L;
      Cipher cipher =
        Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      byte[] key = new byte[8];
      key[0] = (byte) (xorK >>> 56);

      int i;
      for (i = 1; i < key.length; i++) {
        key[i] = (byte) (xorK << i * 8 >>> 56);
      }

      cipher.init(2, factory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));

      for (i = 0; i < 1; i++) {
        switch (i) {
          case 0:
            encodedStrings[0] = StringDecoder18.decodeB("", (byte) 0x51, 0x42);
            encodedStrings[1] = StringDecryptor.decodeB("", (byte) 0x51, 0x42);
            encodedStrings[2] = StringDecryptorI.decodeB("", (byte) 0x51, 0x42);
            encodedStrings[3] = FormatStringDecoderF.decodeB("", (byte) 0x51, 0x42);
            encodedStrings[4] = StringDecryptorB.decodeC("", (byte) 0x51, 0x43);
            encodedStrings[5] = FormatStringDecoderH.decodeA("", (byte) 0x51, 0x41);
            encodedStrings[6] = StringDecoder10.decodeD("", (byte) 0x51, 0x44);
            encodedStrings[7] = FormatStringDecoderA.decodeA("", (byte) 0x51, 0x41);
            encodedStrings[8] = StringDecoder2.decodeA("", (byte) 0x51, 0x41);
            encodedStrings[9] = StringCipherC.decodeD("", (byte) 0x51, 0x44);
            break;
          case 1:
            encodedStrings[0] = FormatStringDecoderG.decodeE("", (byte) 0x51, 0x45);
            encodedStrings[1] = StringPoolD.decodeB("", (byte) 0x51, 0x42);
            encodedStrings[2] = FormatStringDecoderF.decodeE("", (byte) 0x51, 0x45);
            encodedStrings[3] = StringDecoder20.decodeE("", (byte) 0x51, 0x45);
            encodedStrings[4] = MethodDescriptorDecoder.decodeE("", (byte) 0x51, 0x45);
            encodedStrings[5] = StringDecoder10.decodeE("", (byte) 0x51, 0x45);
            encodedStrings[6] = StringDecryptorM.decodeC("", (byte) 0x51, 0x43);
            encodedStrings[7] = StringPoolH.decodeF("", (byte) 0x51, 0x46);
            encodedStrings[8] = StringDecoder15.decodeB("", (byte) 0x51, 0x42);
            encodedStrings[9] = FormatStringDecoderA.decodeC("", (byte) 0x51, 0x43);
            break;
          case 2:
            encodedStrings[0] = CipherStringDecoder.decodeD("", (byte) 0x51, 0x44);
            break;
          case 4:
            encodedStrings[0] = StringDecoder.decodeE("", (byte) 0x51, 0x45);
            break;
          default:
            break;
        }
      }

    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  // Call-site target; the bootstrap looks this method up by its name "a".
  private static String a(int index, long quickKey)
    throws InvalidAlgorithmParameterException,
      InvalidKeyException,
      InvalidKeySpecException,
      BadPaddingException,
      IllegalBlockSizeException {
    long xorK = quickKey ^ 0x7cL ^ 0x4eae8030badcf173L;
    if (decodedStrings[index] == null) {
      Cipher cipher;
      SecretKeyFactory factory;
      try {
        cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(FormatStringDecoderD.decodeC("", (byte) 0x03, 0x43));
      }

      byte[] key = new byte[8];
      key[0] = (byte) (xorK >>> 56);

      for (int i = 1; i < key.length; i++) {
        key[i] = (byte) (xorK << i * 8 >>> 56);
      }

      cipher.init(2, factory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
      decodedStrings[index] =
        new String(
          cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
    }

    return decodedStrings[index];
  }

  private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType mt) {
    try {
      return new MutableCallSite(
          lookup.findStatic(
                  HandlerTracker.class,
                  new String(new byte[] {0x61}, StandardCharsets.UTF_8),
                  MethodType.fromMethodDescriptorString(
                      StringCipherC.decodeB("", (byte) 0x13, 0x42),
                      HandlerTracker.class.getClassLoader()))
              .asType(mt));
    } catch (Exception e) {
      throw new RuntimeException(
          StringDecoder10.decodeF("", (byte) 0x13, 0x46) + name + StringDecoder7.decodeE("", (byte) 0x13, 0x45) + mt.toString(),
          e);
    }
  }

  static {
    alreadyStartedId = Integer.reverse(0);
    alreadyStartedMask = Integer.reverse(-1);
    alreadyStartedKey = Long.reverse(3142018410336892649L);
    notStartedId = 1024 >>> 138 | 1024 << -138;
    notStartedKey = Long.reverse(3142018410336892649L);
    indexStep = (Integer.MIN_VALUE >>> 223 | Integer.MIN_VALUE << -223) & ~0;
    emptyId = Integer.reverse(1073741824);
    emptyKey = Long.reverse(1556751341502478057L);
    emptyMask = Long.reverse(4467570830351532032L);
    firstIndex = Integer.reverse(0);
    separatorId = Integer.reverse(-1073741824);
    separatorKey = Long.reverse(1556751341502478057L);
    separatorMask = Long.reverse(4467570830351532032L);
    indexTokenId = Integer.reverse(536870912);
    indexTokenKey = Long.reverse(1556751341502478057L);
    indexTokenMask = Long.reverse(4467570830351532032L);
    nameTokenId = 5120 >>> 42 | 5120 << ~42 + 1;
    nameTokenKey = Long.reverse(1556751341502478057L);
    nameTokenMask = Long.reverse(4467570830351532032L);
    startTokenId = (384 >>> 134 | 384 << ~134 + 1) & ~0;
    startTokenKey = Long.reverse(1556751341502478057L);
    startTokenMask = Long.reverse(4467570830351532032L);
    endTokenId = Integer.reverse(-536870912);
    endTokenMask = Integer.reverse(-1);
    endTokenKey = Long.reverse(3142018410336892649L);
    elapsedTokenId = Integer.reverse(268435456);
    elapsedTokenKey = Long.reverse(1556751341502478057L);
    elapsedTokenMask = Long.reverse(4467570830351532032L);
    totalId = 9216 >>> 138 | 9216 << ~138 + 1;
    totalMask = Integer.reverse(-1);
    totalKey = Long.reverse(3142018410336892649L);
    formatArgCount = Integer.MIN_VALUE >>> 127 | Integer.MIN_VALUE << -127;
    formatArgIndex = Integer.reverse(0);
    cacheSize = 671088640 >>> 250 | 671088640 << ~250 + 1;
    encSize = Integer.reverse(1342177280);
    decodedStrings = new String[cacheSize];
    encodedStrings = new String[encSize];
    initStrings();
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T) t;
  }

  private static String linkedText0(int m, long k) {
    CallSiteCache e = CallSiteCache.cells.get(0);
    if (e == null) {
      try {
        e = CallSiteCache.keep(0,
            CallSiteCache.site(
                bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()),
            null);
      } catch (LinkageError err) {
        e = CallSiteCache.keep(0, null, err);
      }
    }
    try {
      return (String)
          ((CallSite) e.get())
              .getTarget()
              .invokeExact(m, k);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static MethodHandle bootstrapHandle() {
    CallSiteCache e = CallSiteCache.cells.get(1);
    if (e == null) {
      try {
        e = CallSiteCache.keep(1,
            MethodHandles.lookup()
                .findStatic(
                    HandlerTracker.class,
                    "",
                    bootstrapType()),
            null);
      } catch (ReflectiveOperationException err) {
        e = CallSiteCache.keep(1, null, CallSiteCache.failure(err));
      } catch (LinkageError err) {
        e = CallSiteCache.keep(1, null, err);
      }
    }
    return (MethodHandle) e.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] p = {
        MethodHandles.Lookup.class, String.class, MethodType.class
    };
    return MethodType.methodType(Object.class, p);
  }

  private static MethodType stringIntLongType() {
    Class<?>[] p = {int.class, long.class};
    return MethodType.methodType(String.class, p);
  }

  private static String linkedText1(int m, long k) {
    CallSiteCache e = CallSiteCache.cells.get(2);
    if (e == null) {
      try {
        e = CallSiteCache.keep(2,
            CallSiteCache.site(
                bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()),
            null);
      } catch (LinkageError err) {
        e = CallSiteCache.keep(2, null, err);
      }
    }
    try {
      return (String)
          ((CallSite) e.get())
              .getTarget()
              .invokeExact(m, k);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static String linkedText2(int m, long k) {
    CallSiteCache e = CallSiteCache.cells.get(3);
    if (e == null) {
      try {
        e = CallSiteCache.keep(3,
            CallSiteCache.site(
                bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()),
            null);
      } catch (LinkageError err) {
        e = CallSiteCache.keep(3, null, err);
      }
    }
    try {
      return (String)
          ((CallSite) e.get())
              .getTarget()
              .invokeExact(m, k);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static String linkedText3(int m, long k) {
    CallSiteCache e = CallSiteCache.cells.get(4);
    if (e == null) {
      try {
        e = CallSiteCache.keep(4,
            CallSiteCache.site(
                bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()),
            null);
      } catch (LinkageError err) {
        e = CallSiteCache.keep(4, null, err);
      }
    }
    try {
      return (String)
          ((CallSite) e.get())
              .getTarget()
              .invokeExact(m, k);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static String linkedText4(int m, long k) {
    CallSiteCache e = CallSiteCache.cells.get(5);
    if (e == null) {
      try {
        e = CallSiteCache.keep(5,
            CallSiteCache.site(
                bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()),
            null);
      } catch (LinkageError err) {
        e = CallSiteCache.keep(5, null, err);
      }
    }
    try {
      return (String)
          ((CallSite) e.get())
              .getTarget()
              .invokeExact(m, k);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static String linkedText5(int m, long k) {
    CallSiteCache e = CallSiteCache.cells.get(6);
    if (e == null) {
      try {
        e = CallSiteCache.keep(6,
            CallSiteCache.site(
                bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()),
            null);
      } catch (LinkageError err) {
        e = CallSiteCache.keep(6, null, err);
      }
    }
    try {
      return (String)
          ((CallSite) e.get())
              .getTarget()
              .invokeExact(m, k);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static String linkedText6(int m, long k) {
    CallSiteCache e = CallSiteCache.cells.get(7);
    if (e == null) {
      try {
        e = CallSiteCache.keep(7,
            CallSiteCache.site(
                bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()),
            null);
      } catch (LinkageError err) {
        e = CallSiteCache.keep(7, null, err);
      }
    }
    try {
      return (String)
          ((CallSite) e.get())
              .getTarget()
              .invokeExact(m, k);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static String linkedText7(int m, long k) {
    CallSiteCache e = CallSiteCache.cells.get(8);
    if (e == null) {
      try {
        e = CallSiteCache.keep(8,
            CallSiteCache.site(
                bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()),
            null);
      } catch (LinkageError err) {
        e = CallSiteCache.keep(8, null, err);
      }
    }
    try {
      return (String)
          ((CallSite) e.get())
              .getTarget()
              .invokeExact(m, k);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static String linkedText8(int m, long k) {
    CallSiteCache e = CallSiteCache.cells.get(9);
    if (e == null) {
      try {
        e = CallSiteCache.keep(9,
            CallSiteCache.site(
                bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()),
            null);
      } catch (LinkageError err) {
        e = CallSiteCache.keep(9, null, err);
      }
    }
    try {
      return (String)
          ((CallSite) e.get())
              .getTarget()
              .invokeExact(m, k);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static String linkedText9(int m, long k) {
    CallSiteCache e = CallSiteCache.cells.get(10);
    if (e == null) {
      try {
        e = CallSiteCache.keep(10,
            CallSiteCache.site(
                bootstrapHandle(), MethodHandles.lookup(), "", stringIntLongType()),
            null);
      } catch (LinkageError err) {
        e = CallSiteCache.keep(10, null, err);
      }
    }
    try {
      return (String)
          ((CallSite) e.get())
              .getTarget()
              .invokeExact(m, k);
    } catch (Throwable t) {
      throw CallSiteCache.pass(t);
    }
  }

  private static final class CallSiteCache {

    static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(11);
    final Object value;
    final LinkageError error;

    CallSiteCache(Object v, LinkageError err) {
      this.value = v;
      this.error = err;
    }

    static CallSiteCache keep(int sid, Object s, LinkageError err) {
      cells.compareAndSet(sid, null, new CallSiteCache(s, err));
      return cells.get(sid);
    }

    Object get() {
      if (this.error != null) {
        throw this.error;
      } else {
        return this.value;
      }
    }

    static Object site(MethodHandle bsm, Object... args) {
      try {
        Object r = bsm.invokeWithArguments(args);
        if (!(r instanceof CallSite)) {
          throw new ClassCastException();
        } else if (!((CallSite) r).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        } else {
          return r;
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static Object constant(MethodHandle bsm, Object... args) {
      try {
        if (bsm.type().parameterCount() < 2
            || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        } else {
          return MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static LinkageError failure(ReflectiveOperationException err) {
      if (err.getCause() instanceof LinkageError) {
        return (LinkageError) err.getCause();
      } else {
        LinkageError le = new IncompatibleClassChangeError(err.getMessage());
        if (err instanceof IllegalAccessException) {
          le = new IllegalAccessError(err.getMessage());
        }

        if (err instanceof NoSuchMethodException) {
          le = new NoSuchMethodError(err.getMessage());
        }

        if (err instanceof NoSuchFieldException) {
          le = new NoSuchFieldError(err.getMessage());
        }

        le.initCause(err.getCause() == null ? err : err.getCause());
        return le;
      }
    }

    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T) t;
    }
  }
}
