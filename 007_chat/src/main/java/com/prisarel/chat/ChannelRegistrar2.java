/*
 * Registers and unregisters a plugin messaging channel with the server's Messenger, and keeps the
 * text of its argument errors encrypted. sendTo validates its arguments, then registers the
 * outgoing channel and an incoming channel bound to the listener. send removes both directions,
 * and receive is unsupported. Each error message comes from a decryptSiteN helper: it lazily links
 * a MutableCallSite through bootstrap c to method a, which DES-decrypts a Base64 entry of
 * encryptedStrings15 and memoizes the text in decryptedCache. The static initializer fills
 * encryptedStrings15 before any lookup, and CallSiteDecryptor.cache keeps one link result or link
 * failure per slot.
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

public class ChannelRegistrar2 extends AbstractChatHandler<PluginHost> {

  public ChannelRegistrar2(PluginHost host) {
    super(host);
  }

  @Override
  public void sendTo(Object channel, Object handler) {
    // The checks run in a fixed order: null handler, then handler type, then channel type. A null
    // handler with a non-String channel therefore reports only the null case, and
    // handler.getClass() below cannot see null.
    if (handler == null) {
      throw new IllegalArgumentException(
          decryptSite0(site0Index, site0Key));
    } else if (!(handler instanceof PluginMessageListener)) {
      // getCanonicalName returns null for anonymous and local classes, so such a handler yields
      // the message text followed by the word null.
      throw new IllegalArgumentException(
              decryptSite1(site1Index, site1Key ^ site1Mask)
                      + handler.getClass().getCanonicalName());
    } else if (!(channel instanceof String)) {
      throw new IllegalArgumentException(
          decryptSite2(site2Index, site2Key ^ site2Mask));
    }

    String channelStr = (String) channel;
    Plugin plugin = PluginProvider.getPlugin();
    Messenger messenger = plugin.getServer().getMessenger();

    // Registration is skipped when the channel is already registered, so repeated calls are
    // harmless. If the incoming side is already registered, the handler passed here is not
    // attached and the existing listener stays in place.
    if (!messenger.isOutgoingChannelRegistered(plugin, channelStr)) {
      messenger.registerOutgoingPluginChannel(plugin, channelStr);
    }
    if (!messenger.isIncomingChannelRegistered(plugin, channelStr)) {
      messenger.registerIncomingPluginChannel(
          plugin, channelStr, (PluginMessageListener) handler);
    }
  }

  /**
   * Always throws, whatever the message, including null.
   */
  @Override
  public void receive(Object message) {
    throw new UnsupportedOperationException();
  }

  /**
   * Despite its name, this tears the channel down rather than sending anything. Incoming is
   * unregistered before outgoing, and neither is checked for prior registration first.
   */
  @Override
  public void send(Object channel) {
    if (!(channel instanceof String)) {
      throw new IllegalArgumentException(
              decryptSite3(site3Index, site3Key));
    }
    String channelStr = (String) channel;
    Plugin plugin = PluginProvider.getPlugin();
    Messenger messenger = plugin.getServer().getMessenger();

    messenger.unregisterIncomingPluginChannel(plugin, channelStr);
    messenger.unregisterOutgoingPluginChannel(plugin, channelStr);
  }

  /**
   * Each siteN index and key pair is what sendTo and send pass to the matching decryptSite helper.
   * The site1 and site2 keys are XORed with their masks at the call, so the seed that reaches a
   * differs from the stored key.
   */
  private static int site0Index = 0 >>> 163 | 0 << -163;
  private static long site0Key = Long.reverse(2327527304854775950L);
  private static int site1Index = Integer.reverse(Integer.MIN_VALUE);
  private static long site1Key = Long.reverse(2183412116778920078L);
  private static long site1Mask = Long.reverse(4467570830351532032L);
  private static int site2Index = Integer.reverse(1073741824);
  private static long site2Key = Long.reverse(2183412116778920078L);
  private static long site2Mask = Long.reverse(4467570830351532032L);
  private static int site3Index = Integer.reverse(-1073741824);
  private static long site3Key = Long.reverse(2327527304854775950L);
  /**
   * decryptedCount sizes decryptedCache and encryptedCount sizes encryptedStrings15. An index
   * given to a must be below both, or the array access throws ArrayIndexOutOfBoundsException.
   */
  private static int decryptedCount = 16777216 >>> 86 | 16777216 << ~86 + 1;
  private static int encryptedCount = Integer.reverse(536870912);
  private static String[] decryptedCache = new String[decryptedCount];
  private static String[] encryptedStrings15 = new String[encryptedCount];
  // DES key material
  private static long keyBits;

  static {
    // This block follows the array initializers in the source, so encryptedStrings15 already
    // exists when initEncryptedStrings writes into it.
    initEncryptedStrings();
  }

  // Looked up by name from the call site bootstrap c(...)
  private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
          BadPaddingException,
          IllegalBlockSizeException {
    // The eight bytes of factor, most significant first, become the DES key. For example, factor
    // 0x0102030405060708 gives key bytes 01 through 08.
    long factor = 124 ^ seed ^ 0x534147f2db07359cL;
    // A null slot means the entry is not yet decrypted. Once a slot is filled, later calls return
    // it without touching the cipher and ignore seed, so a different seed for the same index still
    // returns the first result.
    if (decryptedCache[index] == null) {
      Cipher cipher;
      SecretKeyFactory secretKeyFactory;
      try {
        cipher = Cipher.getInstance(new String(new byte[]{55 + 13, 39 + 30, 82 + 1, 44 + 3, 19 + 48, 64 + 2, 51 + 16, 14 + 33, 58 + 22, 5 + 70, 67, 43 + 40, 17 + 36, 75 + 5, 28 + 69, 100, 40 + 60, 74 + 31, 96 + 14, 17 + 86}, StandardCharsets.UTF_8));
        secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 78 + 5}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        // Any lookup failure becomes an unchecked exception, and the original exception is not
        // attached as its cause.
        throw new RuntimeException(ErrorTextDecoder.decode("\u0190\u019d\u019c\u015f\u019f\u019b\u0196\u019f\u01aa\u0199\u0166\u019b\u01a1\u019b\u01af\u016b\u04f4\u0502\u0501\u0502\u0508\u04f9\u04ff\u04d8\u050c\u04ec", (byte) 87, 65));
      }
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (factor >>> 56);
      for (int i = 1; i < 8; ++i) {
        // Shifting left by i*8 and then unsigned right by 56 isolates byte i, counted from the
        // most significant end.
        keyBytes[i] = (byte) (factor << i * 8 >>> 56);
      }
      // The IV is a fresh 8-byte array. DESKeySpec reads the first 8 bytes of keyBytes as the key.
      cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // The stored entry is Base64-decoded, decrypted and read as UTF-8. Padding or block-size
      // failures are declared checked exceptions, and they reach the decryptSite callers through
      // invokeExact and rethrow unchanged.
      decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings15[index])), StandardCharsets.UTF_8);
    }
    return decryptedCache[index];
  }

  private static void initEncryptedStrings() {
    try {
      keyBits = 8148180786006241912L;
      // Uses the same XOR constant as a, applied to keyBits instead of a per-call seed.
      long cipherKey = keyBits ^ 0x534147f2db07359cL;
      Cipher cipher = Cipher.getInstance(new String(new byte[]{44 + 24, 64 + 5, 24 + 59, 18 + 29, 53 + 14, 7 + 59, 17 + 50, 28 + 19, 79 + 1, 75, 33 + 34, 75 + 8, 39 + 14, 14 + 66, 59 + 38, 64 + 36, 26 + 74, 36 + 69, 54 + 56, 103}, StandardCharsets.UTF_8));
      SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{56 + 12, 69, 83}, StandardCharsets.UTF_8));
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (cipherKey >>> 56);
      int k = 1;
      while (true) {
        if (k >= 8) {
          break;
        }
        keyBytes[k] = (byte) (cipherKey << k * 8 >>> 56);
        k++;
      }
      cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      int entryCount = 1;
      for (int i = 0; i < entryCount; ++i) {
        switch (i) {
          case 0:
            // Slots 0 to 3 receive Base64 text from separate decoder helpers, and a later decodes
            // and decrypts that text on demand.
            encryptedStrings15[0] = StringDecoder29.decodeSecondary("\u041b\u040e\u045a\u0415\u043d\u043b\u041b\u041a\u045a\u0432\u0454\u045e\u0426\u043f\u0454\u0449\u042b\u0435\u0427\u046b\u045d\u0447\u0440\u0430\u0473\u046d\u046c\u0460\u0450\u0457\u0462\u047b\u046c\u0476\u0472\u047d\u045e\u0450\u0439\u0451\u047a\u0456\u043c\u044a", (byte) 15, 68);
            encryptedStrings15[1] = KeyTextDecoder.decode("\u052e\u0543\u052e\u04fe\u0514\u051f\u0542\u0519\u051d\u0503\u0547\u0543\u0502\u052f\u0546\u053f\u0545\u0550\u054b\u0513\u0532\u052a\u0513\u052b\u0525\u0533\u052b\u055c\u054f\u0551\u0539\u0550", (byte) 15, 69);
            encryptedStrings15[2] = PayloadTextDecoder.decode("\u052e\u0501\u0506\u050f\u0526\u051b\u0525\u051b\u0528\u0536\u0504\u0526\u0502\u051a\u0549\u052c\u053c\u0526\u0524\u0520\u0559\u0545\u0535\u052e\u0524\u055b\u053f\u055f\u051c\u0560\u0563\u0543\u0564\u052f\u0564\u055e\u0560\u0523\u0552\u0543\u0526\u0569\u056c\u0533", (byte) 15, 69);
            encryptedStrings15[3] = CopyTextDecoder.decode("\u052e\u0501\u0506\u050f\u0526\u051b\u0525\u051b\u0528\u0536\u0504\u0526\u0502\u051a\u0549\u052c\u053c\u0526\u0524\u0520\u0559\u0545\u0535\u052e\u0524\u055b\u053f\u055f\u051c\u0560\u0563\u0543\u0564\u052f\u0564\u055e\u0560\u0523\u0552\u0543\u0526\u0569\u056c\u0533", (byte) 15, 69);
            break;
          case 1:
            encryptedStrings15[0] = TableTextDecoder.decode("\u00d6\u00c9\u0115\u00d0\u00f8\u00f6\u00d6\u00d5\u0115\u00ed\u010f\u0119\u00e1\u00fa\u010f\u0104\u00e6\u00f0\u00e2\u0126\u0118\u0102\u00fb\u00eb\u012e\u0128\u0127\u011b\u010b\u0112\u011d\u0136\u0110\u012d\u0129\u012f\u0110\u0116\u0119\u0127\u0129\u011b\u00f7\u0105", (byte) 15, 65);
            encryptedStrings15[1] = ShortTextDecoder.decode("\u0100\u0115\u0100\u00d0\u00e6\u00f1\u0114\u00eb\u00ef\u00d5\u0119\u0115\u00d4\u0101\u0118\u0111\u0117\u0122\u011d\u00e5\u0104\u00fb\u00fb\u010c\u0117\u00ee\u0106\u012a\u00ff\u0101\u0135\u0132", (byte) 15, 65);
            encryptedStrings15[2] = BlockTextDecoder.decode("\u052e\u0501\u0506\u050f\u0526\u051b\u0525\u051b\u0528\u0536\u0504\u0526\u0502\u051a\u0549\u052c\u053c\u0526\u0524\u0520\u0559\u0545\u0535\u052e\u0524\u055b\u053f\u055f\u051c\u0560\u0563\u0543\u0565\u0565\u053a\u0547\u0521\u0526\u0558\u0529\u0523\u0536\u0525\u0533", (byte) 15, 69);
            encryptedStrings15[3] = ShiftTextDecoder.decode("\u0445\u0418\u041d\u0426\u043d\u0432\u043c\u0432\u043f\u044d\u041b\u043d\u0419\u0431\u0460\u0443\u0453\u043d\u043b\u0437\u0470\u045c\u044c\u0445\u043b\u0472\u0456\u0476\u0433\u0477\u047a\u045a\u046a\u0453\u0468\u043c\u045d\u043c\u045d\u0483\u047f\u046d\u0465\u044a", (byte) 15, 68);
            break;
          case 2:
            encryptedStrings15[0] = SpareTextDecoder.decode("\u0439\u0424\u0458\u044a\u042a\u0437\u044d\u0455\u041c\u0445\u0434\u0430\u045f\u041a\u0464\u0467\u0442\u044d\u0464\u045c\u0421\u0448\u0435\u0436", (byte) 15, 67);
            break;
          case 4:
            encryptedStrings15[0] = ReserveTextDecoder.decode("\u0429\u042f\u040f\u041a\u043e\u043c\u0420\u043e\u043e\u0456\u0454\u0436\u0436\u0432\u0425\u0467\u0447\u0468\u043f\u0449\u0448\u045c\u044b\u0447\u042d\u044e\u0433\u046e\u0472\u0446\u0466\u0433", (byte) 15, 68);
            break;
          default:
            break;
        }
      }
    } catch (Throwable throwable) {
      // Any throwable, checked or not, is rethrown as it is. Because this runs during class
      // initialization, the JVM wraps a non-Error throwable in ExceptionInInitializerError.
      throw rethrowUnchecked(throwable);
    }
  }

    // Bootstrap for the string call sites; looked up by name from bootstrapHandle()
    private static Object c(MethodHandles.Lookup callerLookup, String instructionName, MethodType bootstrapMethodType) {
        // Resolves a static method of this class by name through the caller's lookup, with a type
        // parsed from a descriptor string. It adapts the method to the requested type and wraps it
        // in a MutableCallSite, so the site's target is that method itself. instructionName is
        // used only in the failure message.
        try {
            return new MutableCallSite(callerLookup.findStatic(ChannelRegistrar2.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder12.decode("\u04ef\u0511\u0513\u04f3\u0517\u0536\u052e\u0544\u0530\u04ff\u053d\u0533\u0541\u053b\u0504\u0529\u054b\u054a\u0542\u0548\u0542\u0517", (byte) 11, 69),
                    ChannelRegistrar2.class.getClassLoader()))
                    .asType(bootstrapMethodType));
        }
        catch (Exception exception) {
            // The failure message names the requested site and its type, and the original
            // exception is kept as the cause.
            throw new RuntimeException(StringDecoder29.decode("\u0439\u0446\u0445\u0408\u0448\u0444\u043f\u0448\u0453\u0442\u040f\u0444\u044a\u0444\u0458\u0414\u079d\u07ab\u07aa\u07ab\u07b1\u07a2\u07a8\u0781\u07b5\u0795\u042a", (byte) 11, 67) + instructionName + LabelStringDecryptor.decode("\u0501", (byte) 11, 69) + bootstrapMethodType.toString(),
                    exception);
        }
    }

    /**
     * The cast is unchecked and erased, so the original object is thrown unchanged, even a checked
     * exception. The caller sees T inferred as unchecked, and the return type only lets it write
     * throw.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static String decryptSite0(int arg0, long arg1) {
    // Cache slot 0 belongs to this site. A LinkageError from linking is stored too, so later calls
    // rethrow that same error without trying to link again.
    CallSiteDecryptor linked = CallSiteDecryptor.cache.get(0);
    if (linked == null) {
      try {
        linked = CallSiteDecryptor.keep(0, CallSiteDecryptor.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteDecryptor.keep(0, null, error);
      }
    }

    try {
      // invokeExact requires exactly (int, long) returning String. siteType supplies that type,
      // and linkCallSite has already checked the target against it.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable thrown) {
      throw CallSiteDecryptor.rethrow(thrown);
    }
  }

    /**
     * Cache slot 1 holds the handle to bootstrap c, shared by all four sites. failure turns
     * reflective exceptions into LinkageErrors so they can be cached the same way as the others.
     */
    private static MethodHandle bootstrapHandle() {
    CallSiteDecryptor linked = CallSiteDecryptor.cache.get(1);
    if (linked == null) {
      try {
        linked = CallSiteDecryptor.keep(1, MethodHandles.lookup().findStatic(ChannelRegistrar2.class, "c", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = CallSiteDecryptor.keep(1, null, CallSiteDecryptor.failure(error));
      } catch (LinkageError error) {
        linked = CallSiteDecryptor.keep(1, null, error);
      }
    }

    // Throws the cached error when the lookup failed.
    return (MethodHandle) linked.get();
  }

    private static MethodType bootstrapType() {
    // Must match the signature of c exactly, because findStatic matches types exactly.
    Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(Object.class, parameters);
  }

    private static MethodType siteType() {
    // Matches the (int, long) signature of a and the String it returns, which invokeExact in the
    // site helpers relies on.
    Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
    return MethodType.methodType(String.class, parameters);
  }

    private static String decryptSite1(int arg0, long arg1) {
    // Same scheme as decryptSite0, using cache slot 2.
    CallSiteDecryptor linked = CallSiteDecryptor.cache.get(2);
    if (linked == null) {
      try {
        linked = CallSiteDecryptor.keep(2, CallSiteDecryptor.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", siteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteDecryptor.keep(2, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable thrown) {
      throw CallSiteDecryptor.rethrow(thrown);
    }
  }

    private static String decryptSite2(int arg0, long arg1) {
    // Same scheme, using cache slot 3.
    CallSiteDecryptor linked = CallSiteDecryptor.cache.get(3);
    if (linked == null) {
      try {
        linked = CallSiteDecryptor.keep(3, CallSiteDecryptor.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", siteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteDecryptor.keep(3, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable thrown) {
      throw CallSiteDecryptor.rethrow(thrown);
    }
  }

    private static String decryptSite3(int arg0, long arg1) {
    // Same scheme, using cache slot 4. It passes the same name as decryptSite0, which changes
    // nothing because c uses the name only for error text.
    CallSiteDecryptor linked = CallSiteDecryptor.cache.get(4);
    if (linked == null) {
      try {
        linked = CallSiteDecryptor.keep(4, CallSiteDecryptor.linkCallSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
      } catch (LinkageError error) {
        linked = CallSiteDecryptor.keep(4, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
    } catch (Throwable thrown) {
      throw CallSiteDecryptor.rethrow(thrown);
    }
  }

    /**
     * Holds either a linked value or the LinkageError from linking it. Slots 0 and 2 to 4 are the
     * sites and slot 1 is the bootstrap handle, which is why the array has five entries.
     */
    private static final class CallSiteDecryptor {
        static final AtomicReferenceArray<CallSiteDecryptor> cache = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        CallSiteDecryptor(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteDecryptor keep(int cacheSlot, Object value, LinkageError error) {
            // compareAndSet only succeeds on an empty slot, so the first stored holder wins. A
            // thread that loses the race gets the winner through cache.get, so every thread sees
            // the same outcome.
            cache.compareAndSet(cacheSlot, null, new CallSiteDecryptor(value, error));
            return cache.get(cacheSlot);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * bootstrapArgs are lookup, name and type, and index 2 is the expected type. Errors pass
         * through unchanged, and other throwables become BootstrapMethodError, a LinkageError that
         * the callers' catch blocks then cache.
         */
        static Object linkCallSite(MethodHandle bootstrapMethod, Object... bootstrapArgs) {
            try {
                Object result = bootstrapMethod.invokeWithArguments(bootstrapArgs);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(bootstrapArgs[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrapMethod, Object... bootstrapArgs) {
            try {
                // Requires at least two parameters with a Lookup first. It then passes the
                // bootstrap result through identity of the class at bootstrapArgs[2], whose
                // generic invoke casts it. A mismatch surfaces as a BootstrapMethodError.
                if (bootstrapMethod.type().parameterCount() < 2
                        || bootstrapMethod.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) bootstrapArgs[2]).invoke(bootstrapMethod.invokeWithArguments(bootstrapArgs));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is. Otherwise a subclass is chosen by
            // exception type, defaulting to IncompatibleClassChangeError. For example, a
            // NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
            // exception.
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

        static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
            // Same erased-cast rethrow as rethrowUnchecked, used by the site helpers.
            throw (T) throwable;
        }
    }
}
