/*
 * Adapts a Velocity ProxyServer to the PlayerRegistry interface: plugin queries go through the
 * proxy's plugin manager, and players are wrapped as ChatUser through SessionRegistry. Some fixed
 * strings are stored in encrypted form and decrypted on demand with a DES key derived from a long.
 * The static initializer must run first: it sizes the string tables and fills the encrypted slot.
 * callDecoder then links a call site on first use, through the bootstrap method d, and invokes its
 * target with an index and a key. Linked call sites, bootstrap handles and linkage failures are
 * cached once in Linkage.cells and shared by all callers.
 */
package com.prisarel.chat;

import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.plugin.PluginDescription;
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
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class VelocityProxyBridge implements PlayerRegistry {

  /**
   * Size of decodedStrings; the static initializer sets it to Integer.reverse(Integer.MIN_VALUE),
   * which is 1, so only index 0 exists.
   */
  private static int decodedCount;
  /**
   * Integer.reverse(0) is 0, so getPlayerArray starts filling at the first slot.
   */
  private static int firstIndex = Integer.reverse(0);
  private static long stringKeySeed;
  private static long defaultVersionMask;
  private static int defaultVersionIndex = Integer.reverse(0);
  private static long defaultVersionKey = Long.reverse(3735909821692024800L);
  private static String[] encodedStrings;
  private static String[] decodedStrings;
  private static int encodedCount;

  // Bootstrap for the call site that resolves encrypted strings; looked up by the name "d".
  private static Object d(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      return new MutableCallSite(
          lookup.findStatic(
              VelocityProxyBridge.class,
              new String(new byte[] {97}, StandardCharsets.UTF_8),
              MethodType.fromMethodDescriptorString(
                  SymbolCipher.decode(
                      "\u049a\u04bc\u04be\u049e\u04c2\u04e1\u04d9\u04ef\u04db\u04aa\u04e8\u04de\u04ec\u04e6\u04af\u04d4\u04f6\u04f5\u04ed\u04f3\u04ed\u04c2",
                      (byte) 63,
                      67),
                  VelocityProxyBridge.class.getClassLoader()))
              .asType(type));
    } catch (Exception e) {
      throw new RuntimeException(
          SymbolCipher.reveal(
              "\u04d5\u04e2\u04e1\u04a4\u04e4\u04e0\u04db\u04e4\u04ef\u04de\u04ab\u04e0\u04e6\u04e0\u04f4\u04b0\u083a\u0846\u083d\u084d\u083f\u081b\u083f\u083f\u0851\u083c\u0842\u0847\u04c8",
              (byte) 63,
              68)
              + name
              + GlyphCipher.decode("\u0535", (byte) 63, 70)
              + type.toString(),
          e);
    }
  }

  static {
    defaultVersionMask = Long.reverse(864691128455135232L);
    decodedCount = Integer.reverse(Integer.MIN_VALUE);
    // rotation that evaluates to 1
    encodedCount = (1048576 >>> 148 | 1048576 << ~148 + 1) & ~0;
    // Both tables have one slot, so every valid index passed to a or callDecoder is 0.
    decodedStrings = new String[decodedCount];
    encodedStrings = new String[encodedCount];
    // Must run after the arrays are allocated, because it writes into encodedStrings.
    initEncoder();
  }

  /**
   * Passed to SessionRegistry.create by adapt and getByName.
   */
  private final AbstractChatPlugin handleRegistry;
  private final ProxyServer proxy;

  @Getter
  private final MessageListener settings;

  @Override
  public boolean containsName(String name) {
    return proxy.getPluginManager().isLoaded(name);
  }

  // Decrypts and caches an encrypted string; looked up by the name "a".
  private static String a(int index, long key)
      throws InvalidAlgorithmParameterException, InvalidKeyException,
          InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // The incoming key is mixed with two fixed constants, so a caller must pass the matching key
    // for the given index or decryption fails.
    long desKey = key ^ 0x30L ^ 0x5e52e6c1e1dc0f52L;
    // The result is cached per index, so the cipher work happens only on the first request for
    // each slot.
    if (decodedStrings[index] == null) {
      Cipher cipher;
      SecretKeyFactory keyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[] {(byte) (60 + 8), (byte) (13 + 56), (byte) (18 + 65),
            (byte) (2 + 45), (byte) (59 + 8), (byte) (40 + 26), (byte) (62 + 5), 47, (byte) (16 + 64),
            (byte) (70 + 5), 67, (byte) (12 + 71), (byte) (42 + 11), (byte) (74 + 6), (byte) (37 + 60),
            (byte) (57 + 43), (byte) (54 + 46), (byte) (99 + 6), (byte) (44 + 66), (byte) (99 + 4)},
            StandardCharsets.UTF_8));
        keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {(byte) (10 + 58), 69, (byte) (70 + 13)},
            StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(TextCipher.decode(
            "\u011c\u0129\u0128\u00eb\u012b\u0127\u0122\u012b\u0136\u0125\u00f2\u0127\u012d\u0127\u013b\u00f7\u0481\u048d\u0484\u0494\u0486\u0462\u0486\u0486\u0498\u0483\u0489\u048e",
            (byte) 29, 66));
      }
      // Splits the 64-bit key into 8 big-endian bytes. For example, 0x0102030405060708L gives
      // bytes 01 through 08. Byte i comes from shifting left by i*8 and keeping the top 8 bits.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (int) (desKey >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (int) (desKey << i * 8 >>> 56);
      }
      // Mode 2 is Cipher.DECRYPT_MODE. The slot's text is Base64-decoded before decryption, and
      // the plaintext is read as UTF-8.
      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      decodedStrings[index] =
          new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
    }
    return decodedStrings[index];
  }

  /**
   * Fills encodedStrings from the cipher helper classes. It runs once, from the static
   * initializer.
   */
  private static void initEncoder() {
    try {
      stringKeySeed = 570016884229479372L;
      long desKey = stringKeySeed ^ 0x5e52e6c1e1dc0f52L;
      Cipher cipher = Cipher.getInstance(new String(new byte[] {(byte) (28 + 40), (byte) (65 + 4),
          (byte) (72 + 11), (byte) (30 + 17), (byte) (59 + 8), (byte) (8 + 58), (byte) (62 + 5),
          (byte) (17 + 30), (byte) (9 + 71), (byte) (14 + 61), (byte) (64 + 3), (byte) (24 + 59),
          (byte) (51 + 2), 80, (byte) (74 + 23), (byte) (50 + 50), (byte) (23 + 77), 105, (byte) (58 + 52),
          (byte) (14 + 89)}, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {(byte) (47 + 21),
          (byte) (59 + 10), 83}, StandardCharsets.UTF_8));
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (int) (desKey >>> 56);
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) (int) (desKey << i * 8 >>> 56);
      }
      cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      int entries = 1;
      // With entries fixed at 1, only index 0 is visited, so only the case 0 branch sets the slot.
      for (int index = 0; index < entries; index++) {
        switch (index) {
          case 0:
            encodedStrings[0] = CharCipher.decode(
                "\u0568\u0564\u059e\u057e\u059e\u0584\u0573\u05b8\u05b2\u05ae\u0583\u0580",
                (byte) 124, 70);
            break;
          case 1:
            encodedStrings[0] = TextCipher.reveal(
                "\u058a\u058f\u0588\u056c\u058d\u0568\u05a6\u058d\u0587\u0585\u05a8\u057b\u056f\u05b5\u05aa\u059c\u05b3\u0597\u059a\u05b4\u05b7\u05c4\u058b\u058c",
                (byte) 124, 69);
            break;
          case 2:
            encodedStrings[0] = RuneCipher.decode(
                "\u05a2\u058e\u056c\u0582\u057f\u055f\u055a\u0564\u0586\u05a9\u058a\u059b\u0568\u05b0\u05ac\u0588\u05af\u058b\u05ae\u0571\u0587\u05a5\u057c\u057d",
                (byte) 124, 67);
            break;
          case 4:
            encodedStrings[0] = LetterCipher.decode(
                "\u05ad\u05a6\u0573\u059e\u0594\u0585\u05a5\u0585\u0575\u05ba\u0587\u057c\u05b1\u058b\u059a\u0592\u057d\u05b3\u0595\u0581\u05a4\u05b4\u058b\u058c",
                (byte) 124, 69);
            break;
          default:
            break;
        }
      }
    } catch (Throwable thrown) {
      // sneakyThrow rethrows checked exceptions without wrapping them. Any failure here surfaces
      // while the class is being initialized.
      throw sneakyThrow(thrown);
    }
  }

  @Override
  @Nullable
  public ChatMessage getPlayerData(String name) {
    return proxy
        .getPluginManager()
        .getPlugin(name)
        .map(
            plugin -> {
              PluginDescription description = plugin.getDescription();
              // The identity map turns the wildcard Optional into one whose fallback can be the
              // container itself, used when the plugin has no instance.
              Object i = plugin.getInstance().map(ignore -> ignore).orElse(plugin);
              return new ChatMessage(
                  description.getName().orElse(null),
                  description.getVersion().orElse(null),
                  i);
            })
        .orElse(null);
  }

  @Override
  public Collection<ChatUser> getAllPlayers() {
    // Each online player is wrapped through adapt, so every element is built by
    // SessionRegistry.create.
    return proxy.getAllPlayers().stream()
        .map(this::adapt)
        .collect(Collectors.toList());
  }

  @Override
  public PluginLifecycle register(ChatService<?> service) {
    return new ChatCommand2(proxy, service);
  }

  @Override
  public ChatUser adapt(Object object) {
    return SessionRegistry.create(handleRegistry, proxy, object);
  }

  /**
   * The cast is unchecked. A caller who asks for a type other than the proxy's gets a
   * ClassCastException where the result is used.
   */
  @Override
  public <T> T getTask() {
    return (T) proxy;
  }

  @Override
  public ChatUser getByName(String name) {
    return SessionRegistry.create(handleRegistry, proxy, name);
  }

  @Override
  public ChatUser getByUuid(UUID uuid) {
    // Returns null when no player with that UUID is online.
    return proxy.getPlayer(uuid).map(this::adapt).orElse(null);
  }

  @Override
  public PluginInfo[] getPlayerArray() {
    Collection<PluginContainer> plugins = proxy.getPluginManager().getPlugins();
    // The array is sized from the collection before the loop, and the loop writes one entry per
    // plugin.
    PluginInfo[] infos = new PluginInfo[plugins.size()];
    int i = firstIndex;
    for (PluginContainer plugin : plugins) {
      PluginDescription description = plugin.getDescription();
      infos[i++] =
          new PluginInfo(
              description.getId(),
              description
                  .getVersion()
                  .orElse(callDecoder(defaultVersionIndex, defaultVersionKey ^ defaultVersionMask)),
              description.getAuthors(),
              description.getSource().orElse(null));
    }
    return infos;
  }

  @Override
  public void reload() {
    proxy.shutdown();
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  // Resolves an encrypted string through a lazily linked call site.
  private static String callDecoder(int index, long key) {
    Linkage linked = Linkage.cells.get(0);
    if (linked == null) {
      try {
        linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decoderType()), null);
      } catch (LinkageError error) {
        linked = Linkage.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs the exact signature (int, long) to String, which matches decoderType and
      // this cast. Errors from the target, including cipher exceptions, are rethrown unchanged
      // through pass.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
    } catch (Throwable thrown) {
      throw Linkage.pass(thrown);
    }
  }

  /**
   * Cell 1 caches the handle to d. A reflective failure is first turned into a LinkageError by
   * Linkage.failure, so it can be stored like any other linkage error.
   */
  private static MethodHandle bootstrapHandle() {
    Linkage linked = Linkage.cells.get(1);
    if (linked == null) {
      try {
        linked = Linkage.keep(1,
            MethodHandles.lookup()
                .findStatic(VelocityProxyBridge.class, "d", bootstrapType()), null);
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

  /**
   * A cached linkage result: a value or an error, but never replaced once stored.
   */
  private static final class Linkage {
    static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(2);
    final Object value;
    final LinkageError error;

    Linkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Linkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet keeps only the first entry for a cell. When threads race, all of them read
      // back and use the winner's entry, not their own.
      cells.compareAndSet(cell, null, new Linkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * arguments[2] is the requested MethodType. The bootstrap result must be a CallSite whose
     * target has exactly that type, or linking fails. Errors pass through as they are, and any
     * other throwable is wrapped in BootstrapMethodError.
     */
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

    /**
     * Requires a bootstrap taking at least two parameters, with a Lookup first. The bootstrap's
     * result goes through an identity handle for the class in arguments[2], which converts it to
     * that type.
     */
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

    /**
     * A LinkageError cause is returned directly. Otherwise the checks run in order, and each later
     * match replaces the default IncompatibleClassChangeError. The new error's cause is the
     * exception's own cause when present, or else the exception itself.
     */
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

    /**
     * Rethrows any throwable without wrapping, so checked exceptions reach the caller with their
     * original type.
     */
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
