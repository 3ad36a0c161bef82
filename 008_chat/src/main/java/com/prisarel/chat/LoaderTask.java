package com.prisarel.chat;

import com.prisarel.chat.loader.platform.VelocityLoader;
import com.velocitypowered.api.scheduler.ScheduledTask;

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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

public class LoaderTask implements ChatHandler {
  private final Runnable wrappedTask;
  private boolean cancelled;
  private final String creationSite;
  private ScheduledTask scheduledTask;

  LoaderTask(TaskLifecycle lifecycle, Consumer<ChatHandler> consumer) {
    creationSite = new Exception().getStackTrace()[consumerCallerFrameIndex].toString();
    wrappedTask = new Runnable() {
      public void run() {
        try {
          lifecycle.beforeRun(LoaderTask.this);
          consumer.accept(LoaderTask.this);
        } finally {
          lifecycle.afterRun(LoaderTask.this);
        }
      }
    };
  }

  LoaderTask(TaskLifecycle lifecycle, Runnable runnable) {
    creationSite = new Exception().getStackTrace()[callerFrameIndex].toString();
    Runnable task = new Runnable() {
      public void run() {
        try {
          lifecycle.beforeRun(LoaderTask.this);
          runnable.run();
        } finally {
          lifecycle.afterRun(LoaderTask.this);
        }
      }
    };
    this.wrappedTask = task;
  }

  @Generated
  LoaderTask(Runnable wrappedTask, String creationSite) {
    this.wrappedTask = wrappedTask;
    this.creationSite = creationSite;
  }

  @Override
  public boolean isAsync() {
    return asyncFlag != 0;
  }

  @Override
  public String getCreationSite() {
    return this.creationSite;
  }

  @Override
  public <T> T getHandle() {
    return (T) this.scheduledTask;
  }

  @Override
  public boolean isCancelled() {
    return this.cancelled;
  }

  @Override
  public void close() {
    this.cancelled = (cancelFlag != 0);
    if (this.scheduledTask != null) {
      this.scheduledTask.cancel();
    }
  }

  public LoaderTask start(VelocityLoader loader) {
    if (this.scheduledTask != null) {
      throw new IllegalStateException(alreadyStartedMessage(startMessageIndex & indexMask, startMessageKey));
    }
    this.scheduledTask = loader.getServer().getScheduler().buildTask(loader, this.wrappedTask).schedule();
    return this;
  }

  public LoaderTask startDelayed(VelocityLoader loader, long delay, TimeUnit unit) {
    if (this.scheduledTask != null) {
      throw new IllegalStateException(alreadyDelayedMessage(delayedMessageIndex, delayedMessageKey));
    }
    this.scheduledTask = loader.getServer().getScheduler().buildTask(loader, this.wrappedTask).delay(delay, unit).schedule();
    return this;
  }

  public LoaderTask startRepeating(VelocityLoader loader, long delay, long period, TimeUnit unit) {
    if (this.scheduledTask != null) {
      throw new IllegalStateException(alreadyRepeatingMessage(repeatingMessageIndex, repeatingMessageKey ^ repeatingKeyMask));
    }
    this.scheduledTask = loader.getServer().getScheduler().buildTask(loader, this.wrappedTask).delay(delay, unit).repeat(period, unit).schedule();
    return this;
  }

  // ======================== string decryption =========================
  private static long cipherKey;

  private static String[] decryptedStrings;
  private static String[] encryptedStrings;
  private static int asyncFlag;
  private static int cancelFlag;

  private static void initStrings() {
    try {
      cipherKey = -5924940353469616705L;
      long _k = cipherKey ^ 0xa5b2b7e17b330022L;
      Cipher _c = Cipher.getInstance(new String(new byte[]{(byte) (10 + 58), (byte) (7 + 62),
          (byte) (70 + 13), (byte) (22 + 25), (byte) (62 + 5), (byte) (46 + 20), 67, (byte) (36 + 11),
          (byte) (39 + 41), (byte) (21 + 54), (byte) (38 + 29), (byte) (9 + 74), (byte) (19 + 34),
          (byte) (26 + 54), (byte) (79 + 18), 100, (byte) (46 + 54), (byte) (71 + 34), (byte) (96 + 14),
          (byte) (84 + 19)}, StandardCharsets.UTF_8));
      SecretKeyFactory _f = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (18 + 51), 83}, StandardCharsets.UTF_8));
      byte[] _keyBytes = new byte[8];
      _keyBytes[0] = (byte)(_k >>> 56);
      for (int _i = 1; _i < 8; _i++) _keyBytes[_i] = (byte)(_k << _i * 8 >>> 56);
      SecretKey _sk = _f.generateSecret(new DESKeySpec(_keyBytes));
      _c.init(2, _sk, new IvParameterSpec(new byte[8]));

      int _count = 1;
      for (int i = 0; i < _count; i++) {
        switch (i) {
          case 0:
            encryptedStrings[0] = StringDecoderA.decipher(
              "\u0429\u042d\u041b\u0445\u0433\u0442\u040e\u0410\u0441\u0431\u044e\u0446\u0427\u0450\u0438\u042b\u044a\u045c\u042e\u0442\u043f\u0442\u0422\u0420\u043d\u0448\u043f\u0442\u0426\u0443\u042c\u045b", (byte)11, 68);
            encryptedStrings[1] = ChannelStrings.decode(
              "\u00e8\u00ec\u00da\u0104\u00f2\u0101\u00cd\u00cf\u0100\u00f0\u010d\u0105\u00e6\u010f\u00f7\u00ea\u0109\u011b\u00ed\u0101\u00fe\u0101\u00e1\u00df\u00fc\u0107\u00fe\u0101\u00e5\u0102\u00eb\u011a", (byte)11, 66);
            encryptedStrings[2] = StringDecoderC4.reveal(
              "\u051a\u051e\u050c\u0536\u0524\u0533\u04ff\u0501\u0532\u0522\u053f\u0537\u0518\u0541\u0529\u051c\u053b\u054d\u051f\u0533\u0530\u0533\u0513\u0511\u052e\u0539\u0530\u0533\u0517\u0534\u051d\u054c", (byte)11, 70);
            break;
          case 1:
            encryptedStrings[0] = StringDecoderB.unscramble(
              "\u0429\u042d\u041b\u0445\u0433\u0442\u040e\u0410\u0441\u0431\u044e\u0446\u0427\u0450\u0438\u042b\u044a\u045c\u042e\u0442\u043f\u044d\u044d\u041c\u0441\u045e\u046a\u0435\u0443\u0424\u043a\u0457", (byte)11, 67);
            encryptedStrings[1] = StringDecoderC.decode(
              "\u00e8\u00ec\u00da\u0104\u00f2\u0101\u00cd\u00cf\u0100\u00f0\u010d\u0105\u00e6\u010f\u00f7\u00ea\u0109\u011b\u00ed\u0101\u00fe\u00fe\u00e4\u0116\u011f\u0124\u00f0\u0115\u011a\u010c\u0124\u00f6\u0101\u010f\u010b\u00f0\u010f\u012b\u010a\u011e\u0116\u00f4\u00f3\u00fd", (byte)11, 66);
            encryptedStrings[2] = AlderStrings.reveal(
              "\u051a\u051e\u050c\u0536\u0524\u0533\u04ff\u0501\u0532\u0522\u053f\u0537\u0518\u0541\u0529\u051c\u053b\u054d\u051f\u0533\u0530\u052d\u0531\u0522\u0518\u0524\u0548\u0534\u0537\u053c\u053d\u053e", (byte)11, 70);
            break;
          case 2:
            encryptedStrings[0] = StringDecoderA.decode(
              "\u010a\u00fe\u0102\u0108\u00ee\u010e\u00e0\u0102\u00e3\u00f8\u00f1\u010e\u010d\u00ea\u010b\u0116\u00e6\u010a\u00eb\u0122\u00d4\u0121\u00e8\u00e9", (byte)11, 66);
            break;
          case 4:
            encryptedStrings[0] = StringDecoderF2.reveal(
              "\u051d\u0515\u0532\u0500\u0530\u0534\u050f\u0516\u0518\u0524\u0536\u053f\u051d\u0545\u0517\u0544\u050c\u053c\u0524\u0510\u0551\u052d\u051a\u051b", (byte)11, 70);
            break;
          default:
            break;
        }
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  // Resolved by name from the bootstrap method c, so the name must stay "a"
  private static String a(int i, long k) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    long t = k ^ 0xbL ^ 0xa5b2b7e17b330022L;
    if (decryptedStrings[i] == null) {
      Cipher _c;
      SecretKeyFactory _f;
      try {
        _c = Cipher.getInstance(new String(new byte[]{(byte) (13 + 55), (byte) (51 + 18),
            (byte) (37 + 46), (byte) (17 + 30), (byte) (28 + 39), (byte) (5 + 61), (byte) (46 + 21),
            (byte) (20 + 27), (byte) (53 + 27), 75, (byte) (20 + 47), (byte) (54 + 29), (byte) (27 + 26),
            (byte) (4 + 76), (byte) (82 + 15), (byte) (49 + 51), (byte) (39 + 61), 105, (byte) (43 + 67),
            (byte) (33 + 70)}, StandardCharsets.UTF_8));
        _f = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (64 + 5), 83}, StandardCharsets.UTF_8));
      } catch (Exception exception) {
        throw new RuntimeException(StringDecoder02.unmask("\u0138\u0145\u0144\u0107\u0147\u0143\u013e\u0147\u0152\u0141\u010e\u0143\u0149\u0143\u0157\u0113\u04ab\u04a5\u04ac\u04a9\u04b0\u04aa\u04b1\u04a7\u048d", (byte)43, 65));
      }
      byte[] _keyBytes = new byte[8];
      _keyBytes[0] = (byte)(t >>> 56);
      int _i = 1;
      for (; _i < 8; _i++) _keyBytes[_i] = (byte)(t << _i * 8 >>> 56);
      SecretKey _sk = _f.generateSecret(new DESKeySpec(_keyBytes));
      _c.init(2, _sk, new IvParameterSpec(new byte[8]));
      decryptedStrings[i] = new String(_c.doFinal(Base64.getDecoder().decode(encryptedStrings[i])), StandardCharsets.UTF_8);
    }
    return decryptedStrings[i];
  }
  // ======================== string decryption =========================

  private static int callerFrameIndex = Integer.reverse(1073741824);
  private static int consumerCallerFrameIndex = Integer.reverse(1073741824);

  // ======================== call site linkage =========================
  private static int startMessageIndex = Integer.reverse(0);
  private static int indexMask = (-1 >>> 11 | -1 << -11) & ~0;
  private static long startMessageKey;
  private static int delayedMessageIndex;
  private static long delayedMessageKey;
  private static int repeatingMessageIndex;
  private static long repeatingMessageKey;
  private static long repeatingKeyMask;
  private static int decryptedCount;
  private static int encryptedCount;

  static {
    startMessageKey = Long.reverse(3294110619334501301L);
    delayedMessageIndex = Integer.reverse(Integer.MIN_VALUE);
    delayedMessageKey = Long.reverse(3294110619334501301L);
    repeatingMessageIndex = Integer.reverse(1073741824);
    repeatingMessageKey = Long.reverse(-164653894486039627L);
    repeatingKeyMask = Long.reverse(-3458764513820540928L);
    asyncFlag = (65536 >>> 80 | 65536 << -80) & ~0;
    cancelFlag = (268435456 >>> 60 | 268435456 << -60) & ~0;
    decryptedCount = Integer.reverse(-1073741824);
    encryptedCount = 25165824 >>> 119 | 25165824 << -119;
    decryptedStrings = new String[decryptedCount];
    encryptedStrings = new String[encryptedCount];
    initStrings();
  }

  private static final class CallSiteLinkage {
    private static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);
    private static LinkageError failure(ReflectiveOperationException cause) {
      Throwable t;
      if ((t = cause.getCause()) instanceof LinkageError) return (LinkageError) cause.getCause();
      LinkageError _e = new IncompatibleClassChangeError(cause.getMessage());
      if (cause instanceof IllegalAccessException)
        _e = new IllegalAccessError(cause.getMessage());
      if (cause instanceof NoSuchMethodException)
        _e = new NoSuchMethodError(cause.getMessage());
      if (cause instanceof NoSuchFieldException)
        _e = new NoSuchFieldError(cause.getMessage());
      _e.initCause(t == null ? cause : t);
      return _e;
    }

    private static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      throw (T) throwable;
    }

    private static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
      cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
      return cells.get(cell);
    }

    private static Object site(MethodHandle _mh, Object... _args) {
      try {
        Object _o = _mh.invokeWithArguments(_args);
        if (!(_o instanceof CallSite))
          throw new ClassCastException();
        if (!((CallSite) _o).getTarget().type().equals(_args[2]))
          throw new WrongMethodTypeException();
        return _o;
      } catch (Error _e) {
        throw _e;
      } catch (Throwable _err) {
        throw new BootstrapMethodError(_err);
      }
    }

    private static Object constant(MethodHandle _mh, Object... _args) {
      try {
        if (_mh.type().parameterCount() < 2 || _mh.type().parameterType(0) != MethodHandles.Lookup.class)
          throw new BootstrapMethodError();
        return MethodHandles.identity((Class<?>)_args[2]).invoke(_mh.invokeWithArguments(_args));
      } catch (Error _e) {
        throw _e;
      } catch (Throwable _err) {
        throw new BootstrapMethodError(_err);
      }
    }

    private final Object value;
    private final LinkageError error;

    private CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    private Object get() {
      if (this.error != null) throw this.error;
      return this.value;
    }
  }

  // Bootstrap method, looked up by name: links each call site to the string decryption method
  private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      return new MutableCallSite(lookup.findStatic(LoaderTask.class,
          new String(new byte[]{97}, StandardCharsets.UTF_8),
          MethodType.fromMethodDescriptorString(LinkStringDecoder.decode("\u015b\u017d\u017f\u015f\u0183\u01a2\u019a\u01b0\u019c\u016b\u01a9\u019f\u01ad\u01a7\u0170\u0195\u01b7\u01b6\u01ae\u01b4\u01ae\u0183",
          (byte)90, 66), LoaderTask.class.getClassLoader())).asType(type));
    } catch (Exception exception) {
      throw new RuntimeException(StringDecoderC4.decode("\u0196\u01a3\u01a2\u0165\u01a5\u01a1\u019c\u01a5\u01b0\u019f\u016c\u01a1\u01a7\u01a1\u01b5\u0171\u0509\u0503\u050a\u0507\u050e\u0508\u050f\u0505\u04eb\u0186",
          (byte)90, 66) + name + BackupLabelStrings.unmask("\u016d", (byte)90, 65)
          + type.toString(), exception);
    }
  }

  private static MethodHandle bootstrapHandle() {
    CallSiteLinkage _ln = CallSiteLinkage.cells.get(1);
    if (_ln == null) try {
      _ln = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(LoaderTask.class, "c", bootstrapType()), null);
    } catch (ReflectiveOperationException _err) {
      _ln = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(_err));
    } catch (LinkageError _err) {
      _ln = CallSiteLinkage.keep(1, null, _err);
    }
    return (MethodHandle)_ln.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] _ptypes = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class };
    return MethodType.methodType(Object.class, _ptypes);
  }

  private static MethodType messageType() {
    Class<?>[] _ptypes = new Class[] { int.class, long.class };
    return MethodType.methodType(String.class, _ptypes);
  }

  private static String alreadyStartedMessage(int index, long key) {
    CallSiteLinkage _ln = CallSiteLinkage.cells.get(0);
    if (_ln == null) try {
      _ln = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "㾀", messageType()), null);
    } catch (LinkageError _err) {
      _ln = CallSiteLinkage.keep(0, null, _err);
    }
    try {
      return (String)((CallSite)_ln.get()).getTarget().invokeExact(index, key);
    } catch (Throwable _err) {
      throw CallSiteLinkage.pass(_err);
    }
  }

  private static String alreadyDelayedMessage(int index, long key) {
    CallSiteLinkage _ln = CallSiteLinkage.cells.get(2);
    if (_ln == null) try {
      _ln = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "㾀", messageType()), null);
    } catch (LinkageError _err) {
      _ln = CallSiteLinkage.keep(2, null, _err);
    }
    try {
      return (String)((CallSite)_ln.get()).getTarget().invokeExact(index, key);
    } catch (Throwable _err) {
      throw CallSiteLinkage.pass(_err);
    }
  }

  private static String alreadyRepeatingMessage(int index, long key) {
    CallSiteLinkage _ln = CallSiteLinkage.cells.get(3);
    if (_ln == null) try {
      _ln = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "㾀", messageType()), null);
    } catch (LinkageError _err) {
      _ln = CallSiteLinkage.keep(3, null, _err);
    }
    try {
      return (String)((CallSite)_ln.get()).getTarget().invokeExact(index, key);
    } catch (Throwable _err) {
      throw CallSiteLinkage.pass(_err);
    }
  }
}
