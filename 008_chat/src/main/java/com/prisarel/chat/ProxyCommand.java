package com.prisarel.chat;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

/**
 * Forwards Velocity's command execution to internal logic.
 *
 */
public class ProxyCommand implements Lifecycle, SimpleCommand {

  private final ProxyServer proxy;
  private final NChatCommand<?> commandHandler;

  @Generated
  public ProxyCommand(ProxyServer proxy, NChatCommand<?> commandHandler) {
    this.proxy = proxy;
    this.commandHandler = commandHandler;
  }

  @Override
  public void execute(SimpleCommand.Invocation invocation) {
    dispatchCommand(invocation);
  }

  @Override
  public List<String> suggest(SimpleCommand.Invocation invocation) {
    return suggestCompletions(invocation);
  }

  private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      return new MutableCallSite(lookup.findStatic(
          ProxyCommand.class,
          new String(new byte[] {
              (byte) 97
          }, StandardCharsets.UTF_8),
          MethodType.fromMethodDescriptorString(
              AltEncodedFirstEntry.decode(
                  "",
                  (byte) 108,
                  65),
              ProxyCommand.class.getClassLoader())).asType(type));
    } catch (Exception e) {
      throw new RuntimeException(StringDecryptorI.decodeThird(
          "",
          (byte) 108,
          68) + name + AlderStrings.decodeFourth(
          "",
          (byte) 108,
          69) + type.toString(), e);
    }
  }

  private static long maskOne;
  private static long keyOne;
  private static int usernameIndex;
  private static long maskTwo;
  private static long keyTwo;
  private static int cacheIndex;

  // Keys and table indices are kept in scrambled form and unscrambled here.
  static {
    maskOne = Long.reverse(-1297036692682702848L);

    keyOne = Long.reverse(75667610167565552L);

    usernameIndex = Integer.reverse(0);

    maskTwo = Long.reverse(-1297036692682702848L);

    keyTwo = Long.reverse(75667610167565552L);

    cacheIndex = 64 >>> 198 | 64 << -198;
  }

  private static long keyThree;

  public void dispatchCommand(SimpleCommand.Invocation invocation) {
    CommandSource source = invocation.source();
    boolean isPlayer = source instanceof Player;
    String alias;
    if (isPlayer) {
      alias = ((Player) source).getUsername();
    } else {
      alias = decryptCallSiteFirst(
          usernameIndex,
          keyOne ^ maskOne);

    }
    commandHandler.dispatch(
        source,
        alias,
        isPlayer,
        invocation.alias(),
        invocation.arguments());
  }

  private static String[] decryptedCache;
  private static String[] encryptedTable;
  private static int aliasCount;
  private static int cacheSize;
  private static int encryptedCount;

  static {
    aliasCount = 0 >>> 125 | 0 << -125;
    cacheSize = Integer.reverse(1073741824);
    encryptedCount = (4194304 >>> 213 | 4194304 << ~213 + 1) & ~0;
    decryptedCache = new String[cacheSize];
    encryptedTable = new String[encryptedCount];
    initEncryptedTable();
  }

  public List<String> suggestCompletions(SimpleCommand.Invocation invocation) {
    CommandSource source = invocation.source();
    boolean isPlayer = source instanceof Player;
    String alias;
    if (isPlayer) {
      alias = ((Player) source).getUsername();
    } else {
      alias = decryptCallSiteSecond(
          cacheIndex,
          keyTwo ^ maskTwo);

    }
    List<String> completions = commandHandler.complete(
        source,
        alias,
        isPlayer,
        invocation.alias(),
        invocation.arguments());
    return completions != null ? completions : Collections.emptyList();
  }

  // Resolved by name from the call-site bootstrap; decrypts one table entry and caches it.
  private static String a(int index, long key) throws InvalidAlgorithmParameterException,
      InvalidKeyException, InvalidKeySpecException, BadPaddingException,
      IllegalBlockSizeException {
    byte[] keyBytes = new byte[8];
    key ^= 0x77L;
    key ^= 0xdcb59f66e4a1ab32L;
    String cached = decryptedCache[index];
    if (cached == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[] {

        }, StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {

        }, StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(CipherStringDecoder.decodeFirst(
            "",
            (byte) 36,
            66));
      }

      keyBytes[0] = (byte) (((int) (key >>> 56)));
      for (int i = 1; i < 8; ++i) {
        keyBytes[i] = (byte) (((int) (key << i * 8 >>> 56)));
      }

      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      cached = decryptedCache[index] = new String(cipher
          .doFinal(Base64.getDecoder().decode(encryptedTable[index])), StandardCharsets.UTF_8);
    }

    return cached;
  }

  @Override
  public void unregisterCommand() {
    proxy.getCommandManager().unregister(commandHandler.getCommandName());
  }

  @Override
  public void registerCommand() {
    CommandManager commandManager = proxy.getCommandManager();
    commandManager.register(commandManager.metaBuilder(commandHandler.getCommandName())
        .aliases(commandHandler.getAliases().toArray(new String[aliasCount])).build(), this);
  }

  private static void initEncryptedTable() {
    try {
      keyThree = 1097277997063024768L;
      long invoke = keyThree ^ 0xdcb59f66e4a1ab32L;
      Cipher instance = Cipher.getInstance(new String(new byte[] {

      }, StandardCharsets.UTF_8));
      SecretKeyFactory instance2 = SecretKeyFactory.getInstance(new String(new byte[] {

      }, StandardCharsets.UTF_8));
      byte[] array = new byte[8];
      array[0] = (byte) (invoke >>> 56);
      for (int i = 1; i < 8; i++)
        array[i] = (byte) (invoke << i * 8 >>> 56);

      instance.init(Cipher.DECRYPT_MODE,
          instance2.generateSecret(new DESKeySpec(array)), new IvParameterSpec(new byte[8]));

      int count = 1;
      for (int i = 0; i < count; i++) {
        switch (i) {
          case 0:
            encryptedTable[0] =
                CipherStringDecoder.decodeFirst("", (byte) 81, 66);

            encryptedTable[1] =
                BirchStrings.decodeSecond("", (byte) 81, 67);

            break;
          case 1:
            encryptedTable[0] =
                CipherStringDecoder.decodeThird("", (byte) 81, 68);

            encryptedTable[1] =
                StringPoolD.decodeThird("", (byte) 81, 68);

            break;
          case 2:
            encryptedTable[0] =
                CipherStringDecoder.decodeFirst("", (byte) 81, 66);

            break;
          case 4:
            encryptedTable[0] =
                MethodDescriptorDecoder.decodeSecond("", (byte) 81, 67);

            break;
        }
      }

    } catch (Throwable e) {
      throw rethrow(e);
    }

  }


  private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
    throw (E) (thrown);
  }

  private static String decryptCallSiteFirst(int index, long key) {
    CallSiteCache cache = CallSiteCache.cells.get(0);
    if (cache == null) {
      try {
        cache = CallSiteCache.keep(0, CallSiteCache.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            decryptType()), null);
      } catch (LinkageError error) {
        cache = CallSiteCache.keep(0, null, error);
      }
    }
    try {
      return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }

  private static MethodHandle bootstrapHandle() {
    CallSiteCache cache = CallSiteCache.cells.get(1);
    if (cache == null) {
      try {
        cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(
            ProxyCommand.class,
            "",
            bootstrapType()), null);
      } catch (ReflectiveOperationException err) {
        cache = CallSiteCache.keep(1, null, CallSiteCache.failure(err));
      } catch (LinkageError error) {
        cache = CallSiteCache.keep(1, null, error);
      }
    }
    return (MethodHandle) cache.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] clss = {
        MethodHandles.Lookup.class,
        String.class,
        MethodType.class
    };
    return MethodType.methodType(Object.class, clss);
  }

  private static MethodType decryptType() {
    Class<?>[] clss = {int.class, long.class};
    return MethodType.methodType(String.class, clss);
  }

  private static final class CallSiteCache {

    static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(3);

    final Object value;
    final LinkageError error;

    CallSiteCache(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteCache keep(int index, Object value, LinkageError error) {
      cells.compareAndSet(index, null, new CallSiteCache(value, error));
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
        return MethodHandles.identity((Class<?>) arguments[2])
            .invoke(bootstrap.invokeWithArguments(arguments));

      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static LinkageError failure(ReflectiveOperationException export) {
      if (export.getCause() instanceof LinkageError) {
        return (LinkageError) export.getCause();
      } else {
        LinkageError failure = new IncompatibleClassChangeError(export.getMessage());
        if (export instanceof IllegalAccessException) {
          failure = new IllegalAccessError(export.getMessage());
        }
        if (export instanceof NoSuchMethodException) {
          failure = new NoSuchMethodError(export.getMessage());
        }
        if (export instanceof NoSuchFieldException) {
          failure = new NoSuchFieldError(export.getMessage());
        }
        failure.initCause(export.getCause() == null ? export : export.getCause());
        return failure;
      }
    }

    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }

  private static String decryptCallSiteSecond(int index, long key) {
    CallSiteCache cache = CallSiteCache.cells.get(2);
    if (cache == null) {
      try {
        cache = CallSiteCache.keep(2, CallSiteCache.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "",
            decryptType()), null);
      } catch (LinkageError error) {
        cache = CallSiteCache.keep(2, null, error);
      }
    }
    try {
      return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
    } catch (Throwable throwable) {
      throw CallSiteCache.pass(throwable);
    }
  }
}
