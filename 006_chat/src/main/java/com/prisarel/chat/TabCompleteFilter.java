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
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.server.TabCompleteEvent;

public class TabCompleteFilter implements PluginRegistrar {

    private final Set<String> blockedNames;

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onTabComplete(TabCompleteEvent event) {
        List<String> completions = new ArrayList<>(event.getCompletions());
        completions.removeIf(s -> {
            String[] nameArgs = s.split(siteString(delimiterCode, splitKeyLow ^ splitKeyHigh));
            if (nameArgs.length > 0) {
                String name = nameArgs[tokenIndex].toLowerCase(Locale.ENGLISH);
                return blockedNames.contains(name);
            }
            return keepEmpty != 0;
        });
        event.setCompletions(completions);
    }

  // Resolves a protected string through a lazily linked call site
  private static String siteString(int cellHint, long key) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(siteHandle(), MethodHandles.lookup(), "", stringType()), null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(0, null, error);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(cellHint, key);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static MethodHandle siteHandle() {
    // Resolve bootstrap on demand
    CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(1,
            MethodHandles.lookup().findStatic(TabCompleteFilter.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] parameterTypes =
        {
          MethodHandles.Lookup.class,
          String.class,
          MethodType.class
        };

    // Bootstrap type
    return MethodType.methodType(Object.class, parameterTypes);
  }

  private static MethodType stringType() {
    // Build String (int,long) invocation type
    Class<?>[] parameterTypes =
        {
          int.class,
          long.class
        };

    return MethodType.methodType(String.class, parameterTypes);
  }

  private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      // Links to the string decryptor, which is looked up by its name "a"
      return new MutableCallSite(lookup.findStatic(TabCompleteFilter.class, "a",
          MethodType.fromMethodDescriptorString(DescriptorText.reveal("", (byte) 99, 69),
              TabCompleteFilter.class.getClassLoader())).asType(type));
    } catch (Exception error) {
      throw new RuntimeException(MessageText.reveal("", (byte) 99, 66)
          + name + SeparatorText.reveal("", (byte) 99, 69)
          + type.toString(), error);
    }
  }

  private static int decryptedCount = 16 >>> 4 | 16 << ~4 + 1;
  private static int encryptedCount = Integer.reverse(Integer.MIN_VALUE);

  private static String[] decryptedStrings = new String[decryptedCount];
  private static long cipherKey;

  private static String[] encryptedStrings = new String[encryptedCount];
  static {
    initStrings();
  }

  private static void initStrings() {
    try {
      cipherKey = -3519046468793095763L;
      long decryptKey = cipherKey ^ 0xee5d0ef2cd59cac6L;
      Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));

      byte[] keyBytes = new byte[8];
      for (int i = 0; i < keyBytes.length; i++) {
        keyBytes[i] = (byte)(decryptKey << i*8 >>> 56);
      }
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      for (int i = 0; i < 1; i++) {
        switch (i) {
          case 0:
            encryptedStrings[0] = TextVault.reveal("", (byte) 56, 70);
            break;
          case 1:
            encryptedStrings[0] = StringLedger.reveal("", (byte) 56, 69);
            break;
          case 2:
            encryptedStrings[0] = MaskedText.reveal("", (byte) 56, 65);
            break;
          case 4:
            encryptedStrings[0] = CipherText.reveal("", (byte) 56, 69);
            break;
          default:
            break;
        }
      }
    } catch (Throwable error) {
      throw rethrow(error);
    }
  }

  private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    long decryptKey = seed ^ 0x55L ^ 0xee5d0ef2cd59cac6L;
    if (decryptedStrings[index] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(SealedStrings.reveal("", (byte) 1, 68));
      }

      byte[] keyBytes = new byte[8];
      for (int i = 0; i < keyBytes.length; i++) {
        keyBytes[i] = (byte)(decryptKey << i*8 >>> 56);
      }
      cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
    }
    return decryptedStrings[index];
  }

  private static long splitKeyLow = Long.reverse(-5362240171126582029L);

  private static long splitKeyHigh = Long.reverse(-6196953087261802496L);
  private static int tokenIndex = Integer.reverse(0);
  private static int keepEmpty = (0 >>> 60 | 0 << ~60 + 1) & ~0;

  private static int delimiterCode = Integer.reverse(0);

  @Generated
  TabCompleteFilter(Set<String> blockedNames) {
      this.blockedNames = blockedNames;
    }

  private static <T extends Throwable> RuntimeException rethrow(Throwable error)
    throws T {
      throw (T) error;
    }

  private static final class CallSiteLinkage {
    static final AtomicReferenceArray<CallSiteLinkage>
      cells = new AtomicReferenceArray<>(2);

    final Object value;
    final LinkageError error;

    private CallSiteLinkage(Object value, LinkageError error) {
      // Hold link result
      this.value = value;
      this.error = error;
    }

    // Store link result
    static CallSiteLinkage keep(int slot, Object value, LinkageError error) {
      cells.compareAndSet(slot,null,new CallSiteLinkage(value, error));

      return cells.get(slot);
    }

    Object get() {
      // Return link result
      if (error != null) {
        throw error;
      }

      return value;
    }

    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object result = bootstrap.invokeWithArguments(arguments);
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }

        CallSite site = (CallSite) result;
        if (!site.getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }

        return site;
      } catch (Error error) {
        throw error;
      } catch (Throwable error) {
        throw new BootstrapMethodError(error);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if ((bootstrap.type().parameterCount() < 2)
            || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
          throw new BootstrapMethodError();
        }

        return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
      } catch (Error error) {
        throw error;
      } catch (Throwable error) {
        throw new BootstrapMethodError(error);
      }
    }

    static LinkageError failure(ReflectiveOperationException error) {
      if (error.getCause() instanceof LinkageError) {
        return (LinkageError) error.getCause();
      }

      LinkageError result = new IncompatibleClassChangeError(error.getMessage());
      if (error instanceof IllegalAccessException) {
        result = new IllegalAccessError(error.getMessage());
      }
      if (error instanceof NoSuchMethodException) {
        result = new NoSuchMethodError(error.getMessage());
      }
      if (error instanceof NoSuchFieldException) {
        result = new NoSuchFieldError(error.getMessage());
      }

      result.initCause(error.getCause() == null ? error : error.getCause());
      return result;
    }

    static <T extends Throwable> RuntimeException pass(Throwable error)
      throws T {
        throw (T) (error);
      }
  }
}
