package com.prisarel.chat;

import com.prisarel.chat.api.util.Component;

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

class DecryptedComponent extends ChatText {
  private static long keyPartTwo;
  private static long keyPartOne;
  private static int cacheSize;
  private static String[] cache;
  private static String[] encryptedStrings;
  private static int stringIndex;
  private static long cipherSeed;
  private static int encryptedSize;

  static {
    stringIndex = ((0 >>> 119) | (0 << (-119))) & ~0;
  }

  @Override
  public ChatText setText(String text) {
    if (!text.isEmpty()) {
      throw new UnsupportedOperationException(linkString(stringIndex, keyPartOne ^ keyPartTwo));
    } else {
      return this;
    }
  }

  static {
    keyPartOne = Long.reverse(8216597201232893121L);
    keyPartTwo = Long.reverse(-5332261958806667264L);
    cacheSize = (((64) >>> 102) | ((64) << (~102 + 1)));
    encryptedSize = Integer.reverse(-2147483648);
    cache = new String[cacheSize];
    encryptedStrings = new String[encryptedSize];
    initTables();
  }

  DecryptedComponent(String text) {
    super(text);
  }

  @Override
  public EditableComponent editCommand(String command) {
    return super.withCommand(command);
  }

  private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      MethodHandle handle = lookup.findStatic(DecryptedComponent.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder15.D("", (byte)105, 68), DecryptedComponent.class.getClassLoader())).asType(type);
      return new MutableCallSite(handle);
    } catch (Exception e) {
      throw new RuntimeException(StringDecoder10Helper3.D("", (byte)105, 68) + name + ErrorMessageDecoder.E("", (byte)105, 69) + type.toString(), e);
    }
  }

  @Override
  public EditableComponent editSuggest(String suggest) {
    return super.withSuggest(suggest);
  }

  @Override
  public Component clone() {
    return super.copy();
  }

  private static void initTables() {
    try {
      cipherSeed = -8995606549700485042L;
      long key = cipherSeed ^ 0x96d2390cbd9699b2L;
      Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte)((int)(key >>> 56));

      for(int i = 1; i < 8; ++i) {
        keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
      }

      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      int count = 1;

      for(int index = 0; index < count; ++index) {
        switch(index) {
          case 0:
            encryptedStrings[0] = StringTableDecoder.D("", (byte)31, 68);
            break;
          case 1:
            encryptedStrings[0] = StringDecoder13Helper.F("", (byte)31, 70);
            break;
          case 2:
            encryptedStrings[0] = MapPacketDecoder.E("", (byte)31, 69);
            break;
          case 4:
            encryptedStrings[0] = StringDecoder02.C("", (byte)31, 67);
        }
      }

    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  @Override
  public EditableComponent editText(String text) {
    return this.setText(text);
  }

  @Override
  public Object component() {
    return super.getText();
  }

  // Name stays "a": bootstrapCallSite looks this method up by name.
  private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    long derivedKey = key ^ 109L ^ 0x96d2390cbd9699b2L;
    if (cache[index] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(StringDecoder06.B("", (byte)98, 66));
      }

      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte)((int)(derivedKey >>> 56));

      for(int i = 1; i < 8; ++i) {
        keyBytes[i] = (byte)((int)(derivedKey << i * 8 >>> 56));
      }

      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      cache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
    }

    return cache[index];
  }

  @Override
  public EditableComponent editHover(String hover) {
    return super.withHover(hover);
  }

  @Override
  public EditableComponent editUrl(String url) {
    return super.withUrl(url);
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  private static String linkString(int index, long key) {
    DecryptedComponent.CallSiteLinkage linked = DecryptedComponent.CallSiteLinkage.cache.get(0);
    if (linked == null) {
      try {
        Object callSite = DecryptedComponent.CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType());
        linked = DecryptedComponent.CallSiteLinkage.keep(0, callSite, (LinkageError)null);
      } catch (LinkageError e) {
        linked = DecryptedComponent.CallSiteLinkage.keep(0, (Object)null, e);
      }
    }

    try {
      return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable e) {
      throw DecryptedComponent.CallSiteLinkage.pass(e);
    }
  }

  private static MethodHandle bootstrapHandle() {
    DecryptedComponent.CallSiteLinkage linked = DecryptedComponent.CallSiteLinkage.cache.get(1);
    if (linked == null) {
      try {
        MethodHandle handle = MethodHandles.lookup().findStatic(DecryptedComponent.class, "", bootstrapType());
        linked = DecryptedComponent.CallSiteLinkage.keep(1, handle, (LinkageError)null);
      } catch (ReflectiveOperationException e) {
        LinkageError error = DecryptedComponent.CallSiteLinkage.exception(e);
        linked = DecryptedComponent.CallSiteLinkage.keep(1, (Object)null, error);
      } catch (LinkageError e) {
        linked = DecryptedComponent.CallSiteLinkage.keep(1, (Object)null, e);
      }
    }

    return (MethodHandle)linked.get();
  }

  private static MethodType bootstrapType() {
    return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
  }

  private static MethodType stringType() {
    return MethodType.methodType(String.class, new Class[]{int.class, long.class});
  }

  private static final class CallSiteLinkage {
    static final AtomicReferenceArray<DecryptedComponent.CallSiteLinkage> cache;
    final LinkageError error;
    final Object value;

    static {
      cache = new AtomicReferenceArray<>(2);
    }

    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static DecryptedComponent.CallSiteLinkage keep(int id, Object callSite, LinkageError error) {
      cache.compareAndSet(id, null, new DecryptedComponent.CallSiteLinkage(callSite, error));
      return cache.get(id);
    }

    Object get() {
      if (error != null) {
        throw error;
      } else {
        return value;
      }
    }

    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        }

        if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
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

    static LinkageError exception(ReflectiveOperationException thrown) {
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError)thrown.getCause();
      } else {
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
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
