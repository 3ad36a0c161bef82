/*
 * Registers and unregisters Bukkit plugin messaging channels for a chat handler: bind validates
 * its arguments and then registers the channel's outgoing side and, with the given
 * PluginMessageListener, its incoming side; receive unregisters both sides; submit is unsupported.
 * The messages for rejected arguments are stored as Base64 ciphertext, decrypted on first use with
 * a DESKeySpec key and cached per index. Each message is reached through a stringSiteN method that
 * lazily links a call site from the bootstrap method and keeps it in a shared atomic slot table.
 * The static initializer must size both arrays before the table is filled.
 */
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
import java.security.Key;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class PluginChannelManager extends AbstractChatHandler<AbstractBukkitBootstrap> {

  /**
   * Each index field below is paired with a key field of the same prefix; the pair picks one table
   * entry and the key bits used to decrypt it.
   */
  private static long receiveKey;
  private static long bindKeyMask;
  private static int indexMask;
  private static long listenerTypeKey;
  private static long nullListenerKey;
  /**
   * Base64 ciphertexts at indices 0 to 3, written once during class initialization.
   */
  private static String[] encrypted;
  private static int cacheSize;
  private static int tableSize;
  /**
   * Decrypted text per index; a null slot means that entry has not been decrypted yet.
   */
  private static String[] decrypted;
  /**
   * Integer.reverse(0) is 0, so null-listener messages use entry 0.
   */
  private static int nullListenerIndex = Integer.reverse(0);
  private static int receiveIndex;
  private static long bindKeyPart;
  private static int listenerTypeIndex;
  private static int bindIndex;
  private static long seed;

  static {
    nullListenerKey = Long.reverse(7594494802005017625L);
    // Reversing Integer.MIN_VALUE gives 1, so listener-type messages use entry 1.
    listenerTypeIndex = Integer.reverse(Integer.MIN_VALUE);
    listenerTypeKey = Long.reverse(7594494802005017625L);
    // Each `v >>> n | v << ~n + 1` expression rotates v right by n mod 32; 16 rotated right by 3
    // is 2, so bind messages use entry 2.
    bindIndex = (16 >>> 99 | 16 << ~99 + 1) & ~0;
    bindKeyPart = Long.reverse(2406348031274206233L);
    bindKeyMask = Long.reverse(5188146770730811392L);
    // 98304 rotated right by 15 is 3, so receive messages use entry 3.
    receiveIndex = (98304 >>> 207 | 98304 << ~207 + 1) & ~0;
    // Rotating -1 still gives -1, so masking with indexMask keeps the index unchanged.
    indexMask = -1 >>> 61 | -1 << ~61 + 1;
    receiveKey = Long.reverse(7594494802005017625L);
    // 33554432 rotated right by 23 is 4, and 32 rotated right by 3 is also 4, so both arrays have
    // four slots, one per index 0 to 3.
    cacheSize = 33554432 >>> 55 | 33554432 << ~55 + 1;
    tableSize = 32 >>> 227 | 32 << ~227 + 1;
    decrypted = new String[cacheSize];
    encrypted = new String[tableSize];
    // Runs last because it writes into the encrypted array allocated just above.
    loadEncryptedTable();
  }

  @Override
  public void receive(Object registration) {
    // Any non-String registration, including null, is rejected before the plugin's messenger is
    // touched.
    if (!(registration instanceof String))
      throw new IllegalArgumentException(stringSite0(receiveIndex & indexMask, receiveKey));
    String channel = (String) registration;
    Plugin plugin = this.session.getPlugin();
    Messenger messenger = plugin.getServer().getMessenger();
    // Both sides are unregistered without first checking whether they were registered.
    messenger.unregisterIncomingPluginChannel(plugin, channel);
    messenger.unregisterOutgoingPluginChannel(plugin, channel);
  }

  public PluginChannelManager(AbstractBukkitBootstrap bootstrap) {
    super(bootstrap);

  }

  // Decrypts the table entry at the given index once and caches it; looked up by the name "a" in bootstrap.
  private static String a(int stringIndex, long keyBits)
      throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
      BadPaddingException, IllegalBlockSizeException {
    // Fixed constants are mixed into the caller's key bits, so the same caller key always yields
    // the same eight key bytes.
    keyBits = keyBits ^ 18L ^ 0xDCBC782B15953442L;
    if (decrypted[stringIndex] == null) {
      Cipher cipher;
      SecretKeyFactory secretKeyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      } catch (Exception ex) {
        throw new RuntimeException(ErrorTextCodec.cipherError("", (byte) 118, 67));
      }
      // The key is the 64-bit value split big-endian: for 0x0102030405060708, key[0] is 1 and the
      // loop fills key[1..7] with 2 to 8.
      byte[] key = new byte[8];
      key[0] = (byte) (int) (keyBits >>> 56);

      for (int i = 1; i < 8; ++i) {
        key[i] = (byte) (int) (keyBits << i * 8 >>> 56);
      }

      Key secretKey = secretKeyFactory.generateSecret(new DESKeySpec(key));
      // Mode 2 is Cipher.DECRYPT_MODE; the IV is a fresh eight-byte array that is never filled.
      cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));
      // The entry is Base64-decoded, decrypted and read as UTF-8, and the result is cached so
      // later calls skip the cipher.
      decrypted[stringIndex] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[stringIndex])), StandardCharsets.UTF_8);
    }

    return decrypted[stringIndex];
  }

  // Fills the encrypted string table; only the first pass runs.
  private static void loadEncryptedTable() {
    try {
      seed = -7484155339604449660L;
      long keyBits = seed ^ 0xdcbc782b15953442L;

      Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      byte[] key = new byte[8];
      key[0] = (byte) (int) (keyBits >>> 56);

      for (int i = 1; i < 8; ++i) {
        key[i] = (byte) (int) (keyBits << i * 8 >>> 56);
      }

      Key secretKey = keyFactory.generateSecret(new DESKeySpec(key));
      cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));
      int passes = 1;

      for (int pass = 0; pass < passes; ++pass) {
        switch (pass) {
          case 0:
            // Entries 0 to 3 line up with nullListenerIndex 0, listenerTypeIndex 1, bindIndex 2
            // and receiveIndex 3.
            encrypted[0] = NullListenerText.encoded("", (byte) 93, 68);
            encrypted[1] = ListenerTypeText.encoded("", (byte) 93, 65);
            encrypted[2] = BindChannelText.encoded("", (byte) 93, 65);
            encrypted[3] = ReceiveChannelText.encoded("", (byte) 93, 68);
            break;
          case 1:
            encrypted[0] = SecondPassText.encoded("", (byte) 93, 68);
            encrypted[1] = SecondPassPairText.encodedLead("", (byte) 93, 66);
            encrypted[2] = SecondPassExtraText.encoded("", (byte) 93, 69);
            encrypted[3] = SecondPassPairText.encodedTrail("", (byte) 93, 65);
            break;
          case 2:
            encrypted[0] = ThirdPassText.encoded("", (byte) 93, 69);
            break;
          case 4:
            encrypted[0] = FifthPassText.encoded("", (byte) 93, 68);
            break;
        }
      }
    } catch (Throwable thrown) {
      // Any failure, checked or not, escapes static initialization unchanged through rethrow.
      throw rethrow(thrown);
    }
  }

  // Bootstrap that links the string call sites to the decryption method.
  private static Object bootstrap(MethodHandles.Lookup cIn, String type, MethodType mt) {
    try {
      // The found static method is adapted with asType to the requested type;
      // CallSiteCache.callSite later insists the target type equals that request.
      return new MutableCallSite(cIn.findStatic(PluginChannelManager.class, new String(new byte[] {97}, StandardCharsets.UTF_8),
          MethodType.fromMethodDescriptorString(DescriptorCodec.targetDescriptor("", (byte) 77, 70), PluginChannelManager.class.getClassLoader()))
              .asType(mt));
    } catch (Exception e) {
      // The message carries the requested name and type so a linking failure identifies which site
      // failed.
      throw new RuntimeException(ErrorTextCodec.linkError("", (byte) 77, 69) + type
          + LinkTextCodec.typeLabel("", (byte) 77, 65) + mt.toString(), e);
    }

  }

  @Override
  public void submit(Object stream) {
    // Sending is not supported here; every call throws.
    throw new UnsupportedOperationException();
  }

  @Override
  public void bind(Object registration, Object listener) {
    // The null check comes first so that getClass on the next check cannot throw
    // NullPointerException.
    if (listener == null)
      throw new IllegalArgumentException(stringSite1(nullListenerIndex, nullListenerKey));
    if (!(listener instanceof PluginMessageListener)) {
      // The rejected object's class name is appended to the decrypted message.
      throw new IllegalArgumentException(stringSite2(listenerTypeIndex, listenerTypeKey) + listener.getClass().getCanonicalName());
    }
    if (!(registration instanceof String)) {
      throw new IllegalArgumentException(stringSite3(bindIndex, bindKeyPart ^ bindKeyMask));
    }
    String channel = (String) registration;
    Plugin plugin = this.session.getPlugin();
    Messenger messenger = plugin.getServer().getMessenger();
    // Registering only when absent lets bind be called repeatedly for one channel.
    if (!messenger.isOutgoingChannelRegistered(plugin, channel))
      messenger.registerOutgoingPluginChannel(plugin, channel);

    // If the incoming side is already registered, the new listener is not attached and the earlier
    // one stays in place.
    if (!messenger.isIncomingChannelRegistered(plugin, channel))
      messenger.registerIncomingPluginChannel(plugin, channel, (PluginMessageListener) listener);
  }

  /**
   * The unchecked cast to T lets a checked exception leave without a throws clause; returning
   * RuntimeException lets callers write `throw rethrow(x)`.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
    throw (T) x;
  }

  /**
   * Links slot 0 on first use, then calls its current target with the index and key bits to obtain
   * the decrypted text.
   */
  private static String stringSite0(int x, long y) {
    CallSiteCache cell = CallSiteCache.cells.get(0);
    if (cell == null) {
      try {
        cell = CallSiteCache.keep(0, CallSiteCache.callSite(bootstrapHandle(),
            MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError e) {
        // A linking error is cached, so every later call rethrows the same error instead of
        // retrying.
        cell = CallSiteCache.keep(0, null, e);
      }
    }
    try {
      // invokeExact needs the exact (int, long) to String type built by stringSiteType.
      return (String) ((CallSite) cell.get()).getTarget().invokeExact(x, y);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  /**
   * Slot 1 holds the handle to the bootstrap method, shared by every string site.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteCache cell = CallSiteCache.cells.get(1);
    if (cell == null) {
      try {
        cell = CallSiteCache.keep(1, MethodHandles.lookup()
            .findStatic(PluginChannelManager.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException e) {
        // Reflective lookup failures are turned into the matching LinkageError before caching.
        cell = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
      } catch (LinkageError e) {
        cell = CallSiteCache.keep(1, null, e);
      }
    }
    return (MethodHandle) cell.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] params = {MethodHandles.Lookup.class, String.class,
        MethodType.class};
    return MethodType.methodType(Object.class, params);
  }

  private static MethodType stringSiteType() {
    Class<?>[] params = {int.class, long.class};
    return MethodType.methodType(String.class, params);
  }

  private static String stringSite1(int x, long y) {
    // Same lazy link-then-invoke pattern as stringSite0, using slot 2.
    CallSiteCache cell = CallSiteCache.cells.get(2);
    if (cell == null) {
      try {
        cell = CallSiteCache.keep(2, CallSiteCache.callSite(bootstrapHandle(),
            MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError e) {
        cell = CallSiteCache.keep(2, null, e);
      }
    }
    try {
      return (String) ((CallSite) cell.get()).getTarget().invokeExact(x, y);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String stringSite2(int x, long y) {
    // Same pattern using slot 3.
    CallSiteCache cell = CallSiteCache.cells.get(3);
    if (cell == null) {
      try {
        cell = CallSiteCache.keep(3, CallSiteCache.callSite(bootstrapHandle(),
            MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError e) {
        cell = CallSiteCache.keep(3, null, e);
      }
    }
    try {
      return (String) ((CallSite) cell.get()).getTarget().invokeExact(x, y);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  private static String stringSite3(int x, long y) {
    // Same pattern using slot 4.
    CallSiteCache cell = CallSiteCache.cells.get(4);
    if (cell == null) {
      try {
        cell = CallSiteCache.keep(4, CallSiteCache.callSite(bootstrapHandle(),
            MethodHandles.lookup(), "", stringSiteType()), null);
      } catch (LinkageError e) {
        cell = CallSiteCache.keep(4, null, e);
      }
    }
    try {
      return (String) ((CallSite) cell.get()).getTarget().invokeExact(x, y);
    } catch (Throwable thrown) {
      throw CallSiteCache.pass(thrown);
    }
  }

  /**
   * Immutable holder of either a linked value or the LinkageError raised while linking it, stored
   * per slot in cells.
   */
  private static final class CallSiteCache {

    /**
     * Slots 0, 2, 3 and 4 hold call sites; slot 1 holds the bootstrap handle.
     */
    static final AtomicReferenceArray<CallSiteCache> cells =
        new AtomicReferenceArray<>((5));

    final Object value;
    final LinkageError error;

    CallSiteCache(Object value, LinkageError error) {
      this.value = value;
      this.error = error;

    }

    /**
     * compareAndSet keeps whichever holder arrived first when threads race, and the returned cell
     * is that winner, not necessarily the one built here.
     */
    static CallSiteCache keep(int i, Object s, LinkageError throwable) {
      cells.compareAndSet(i, null, new CallSiteCache(s, throwable));

      return cells.get(i);
    }

    /**
     * A failed link rethrows its stored error on every access.
     */
    Object get() {
      if ((error != null))
        throw error;
      return value;
    }

    /**
     * Invokes the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
     * type matches.
     */
    static Object callSite(MethodHandle bootstrap, Object... args) {
      try {
        Object site = ((Object) bootstrap.invokeWithArguments(args));

        if (!(site instanceof CallSite))
          throw new ClassCastException();

        // args[2] is the MethodType the caller asked for.
        if (!(((CallSite) site).getTarget().type()).equals(((Object[]) args)[2]))
          throw new WrongMethodTypeException();

        return site;
      } catch (Error e) {
        // Errors pass through unwrapped; any other throwable becomes a BootstrapMethodError.
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }

    }

    static Object constant(MethodHandle bootstrap, Object... args) {
      Class<?> typeToken;
      try {
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
          throw new BootstrapMethodError();
        typeToken = (Class<?>) args[2];

        return MethodHandles.identity(typeToken)
            .invoke(bootstrap.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }

    }

    /**
     * Maps a reflective exception to a LinkageError: an existing LinkageError cause is returned as
     * is, otherwise the error type follows the exception type, defaulting to
     * IncompatibleClassChangeError.
     */
    static LinkageError failure(ReflectiveOperationException e) {
      if (e.getCause() instanceof LinkageError)
        return (LinkageError) e.getCause();
      LinkageError x = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException)
        x = new IllegalAccessError(e.getMessage());
      if (e instanceof NoSuchMethodException)
        x = new NoSuchMethodError(e.getMessage());
      if (e instanceof NoSuchFieldException)
        x = new NoSuchFieldError(e.getMessage());
      // The cause is the original's cause when present, otherwise the original exception itself.
      x.initCause(e.getCause() == null ? e : e.getCause());

      return x;
    }

    /**
     * Rethrows any throwable unchanged, checked ones included, through an unchecked generic cast.
     */
    static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
      throw (T) e;
    }

  }
}
