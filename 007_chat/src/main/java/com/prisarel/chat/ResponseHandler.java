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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Checks a stored checksum against the UTF-8 bytes of prefix, data, a name-derived part and
 * suffix, joined in that order.
 */
public class ResponseHandler {

  private final String prefix;
  private final String suffix;

  // Rebuilds prefix + data + marked name + suffix and compares its checksum with the stored value.
  public boolean verify(JSONObject element, String playerName, byte[] data) {
    // The key holding the expected checksum comes from the string table at callSiteIndex.
    String computed = element.getString(invokeSite(callSiteIndex, siteSeed));
    // Swaps the first prefixSkip characters of the name for the single char prefixChar; a name
    // shorter than prefixSkip throws StringIndexOutOfBoundsException.
    byte[] suffix = ((char) prefixChar + playerName.substring(prefixSkip)).getBytes(StandardCharsets.UTF_8);
    byte[] prefixBytes = this.prefix.getBytes(StandardCharsets.UTF_8);
    byte[] suffixBytes = this.suffix.getBytes(StandardCharsets.UTF_8);
    // The buffer is exactly the four parts' total length. Each copy writes at the end offset of
    // the part before it, so the order of the copies matters.
    byte[] payload = new byte[prefixBytes.length + data.length + suffix.length + suffixBytes.length];
    // All source offsets and prefixTarget are set to 0 in the static block, so each array is
    // copied whole.
    System.arraycopy(prefixBytes, prefixStart, payload, prefixTarget, prefixBytes.length);
    System.arraycopy(data, payloadStart, payload, prefixBytes.length, data.length);
    System.arraycopy(suffix, middleStart, payload, prefixBytes.length + data.length, suffix.length);
    System.arraycopy(suffixBytes, suffixStart, payload, prefixBytes.length + data.length + suffix.length, suffixBytes.length);
    // String equality, so the match must be exact, including case.
    return Checksums.DEFAULT.encode(payload).equals(computed);
  }

  public String getSuffix() {
    return this.suffix;
  }

  public String getPrefix() {
    return this.prefix;
  }

  public ResponseHandler(String prefix, String suffix) {
    this.prefix = prefix;
    this.suffix = suffix;
  }

  /**
   * Every field below is set in the static initializer; callSiteIndex stays 0.
   */
  private static int callSiteIndex = 0;
  private static long siteSeed;
  private static int prefixStart;
  private static int prefixChar;
  private static int prefixSkip;
  private static int prefixTarget;
  private static int payloadStart;
  private static int middleStart;
  private static int suffixStart;
  private static int decryptedCount;
  private static int encryptedCount;
  private static long cipherKey;
  private static String[] decryptedStrings;
  private static String[] encryptedStrings;

  /**
   * Links the call site once and caches it in cell 0. A LinkageError is cached too and rethrown on
   * every later call.
   */
  private static String invokeSite(int index, long seed) {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
    if (linkage == null) {
      try {
        linkage = CallSiteLinkage.keep(0,
          CallSiteLinkage.site(
            bootstrapHandle(),
            MethodHandles.lookup(),
            "\u3e80",
            siteType()
          ), null);
      } catch (LinkageError error) {
        linkage = CallSiteLinkage.keep(0, null, error);
      }
    }
    try {
      MethodHandle handle = ((CallSite) linkage.get()).getTarget();
      // invokeExact needs exactly (int, long) -> String; siteType and the asType in c keep it so.
      return (String) handle.invokeExact(index, seed);
    } catch (Throwable throwable) {
      // pass rethrows checked exceptions unchecked, so the caller gets the original throwable.
      throw CallSiteLinkage.pass(throwable);
    }
  }

  /**
   * Cell 1 caches the handle to bootstrap method c, or the lookup failure mapped to a
   * LinkageError.
   */
  private static MethodHandle bootstrapHandle() {
    CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
    if (linkage == null) {
      try {
        linkage = CallSiteLinkage.keep(1,
          MethodHandles.lookup()
            .findStatic(ResponseHandler.class, "c", bootstrapType()), null);
      } catch (ReflectiveOperationException exception) {
        linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(exception));
      } catch (LinkageError error) {
        linkage = CallSiteLinkage.keep(1, null, error);
      }
    }
    return (MethodHandle) linkage.get();
  }

  private static MethodType bootstrapType() {
    Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodType siteType() {
    Class<?>[] parameters = {int.class, long.class};
    return MethodType.methodType(String.class, parameters);
  }

  // Bootstrap method, looked up by name; links the call site to the string decryptor "a".
  private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      String owner = new String(new byte[] {97}, StandardCharsets.UTF_8);
      MethodHandle handle =
          lookup
                  .findStatic(
                ResponseHandler.class,
        owner,
        MethodType.fromMethodDescriptorString(
          Decoder.decode("\u0133\u0155\u0157\u0137\u015b\u017a\u0172\u0188\u0174\u0143\u0181\u0177\u0185\u017f\u0148\u016d\u018f\u018e\u0186\u018c\u0186\u015b", (byte) 70, 66),
          ResponseHandler.class.getClassLoader()));
      // asType adapts the target to the requested site type; site() then checks that the two types
      // match exactly.
      return new MutableCallSite(handle.asType(type));
    } catch (Exception exception) {
      throw new RuntimeException(
        BootstrapErrorDecoder.decode("\u016e\u017b\u017a\u013d\u017d\u0179\u0174\u017d\u0188\u0177\u0144\u0179\u017f\u0179\u018d\u0149\u04e3\u04dd\u04d9\u04dd\u04e5\u04e5\u04de\u04e3\u04e3\u04b7\u04e5\u04e9\u04f0\u0162", (byte) 70, 66)
        + name + BootstrapDetailDecoder.decode("\u053c", (byte) 70, 69) + type.toString(), exception);
    }
  }

  /**
   * The generic cast throws a checked Throwable without declaring it; the return type lets callers
   * write "throw rethrow(...)".
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    throw (T) throwable;
  }

  // Decrypts and caches the string at the given index; looked up by name from the bootstrap method.
  private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // The key depends on the seed argument, so a different seed yields a different key and wrong
    // output or a padding failure.
    long keyMask = seed
                                                  ^ (long) 0b11100
                                                  ^ 0x1686693d1f9f35a3L;
    // Each index is decrypted once and then cached. The check is unsynchronized, so concurrent
    // first calls may both decrypt; both store the same text.
    if (decryptedStrings[index] == null) {
      Cipher cipher;
      SecretKeyFactory factory;
      try {
        String transformationName = new String(new byte[] {(byte) (37 + 31),
            (byte) (3 + 66),
            (byte) (63 + 20),
            (byte) (33 + 14),
            (byte) (61 + 6),
            (byte) (17 + 49),
            (byte) (41 + 26),
            47,
            (byte) (25 + 55),
            (byte) (27 + 48),
            (byte) (49 + 18),
            (byte) (38 + 45),
            (byte) (38 + 15),
            (byte) (15 + 65),
            (byte) (47 + 50),
            (byte) (3 + 97),
            100,
            (byte) (15 + 90),
            (byte) (32 + 78),
            (byte) (31 + 72)
        }, StandardCharsets.UTF_8);
        
        cipher = Cipher.getInstance(transformationName);
        
        String algName = new String(new byte[] {68,
            (byte) (7 + 62),
            (byte) (75 + 8)
        }, StandardCharsets.UTF_8);
        
        factory = SecretKeyFactory.getInstance(algName);
      } catch (Exception exception) {
        throw new RuntimeException(CipherErrorDecoder.decode("\u056e\u057b\u057a\u053d\u057d\u0579\u0574\u057d\u0588\u0577\u0544\u0579\u057f\u0579\u058d\u0549\u08e3\u08dd\u08d9\u08dd\u08e5\u08e5\u08de\u08e3\u08e3\u08b7\u08e5\u08e9\u08f0", (byte) 79, 70));
      }
      // Key bytes are the 64-bit mask in big-endian order. Example: mask 0x0102030405060708 gives
      // bytes 01 02 03 04 05 06 07 08.
      byte[] keyData = new byte[8];
      keyData[0] = (byte) (keyMask >>> 8 * 7);
      for (int i = 1; i < keyData.length; ++i) {
        keyData[i] = (byte) (keyMask << i * 8 >>> 8 * 7);
      }
      // Mode 2 is Cipher.DECRYPT_MODE.
      cipher.init(2, factory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
      // Table entries are Base64 text; a null entry throws NullPointerException here.
      byte[] decryptedBytes = cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index]));
      decryptedStrings[index] = new String(decryptedBytes, StandardCharsets.UTF_8);
    }
    return decryptedStrings[index];
  }

  static {
    // Order matters: the counts must exist before the arrays are built, and the arrays before
    // initialize fills them.
    siteSeed = Long.reverse(-7813333608454077322L);
    prefixChar = Integer.reverse(-570425344);
    prefixSkip = Integer.reverse(167772160);
    // Shift counts are taken mod 32, so this and the similar expressions below are 0, as is
    // Integer.reverse(0).
    prefixStart = 0 >>> 36 | 0 << -36;
    prefixTarget = Integer.reverse(0);
    payloadStart = Integer.reverse(0);
    middleStart = 0 >>> 206 | 0 << ~206 + 1;
    suffixStart = Integer.reverse(0);
    // Integer.reverse(Integer.MIN_VALUE) is 1. For the next line, 176 mod 32 is 16: 65536 >>> 16
    // is 1 and 65536 << 16 overflows to 0. Both tables therefore hold one entry.
    decryptedCount = Integer.reverse(Integer.MIN_VALUE);
    encryptedCount = (65536 >>> 176 | 65536 << -176) & ~0;
    decryptedStrings = new String[decryptedCount];
    encryptedStrings = new String[encryptedCount];
    initialize();
  }

  // Fills the table of encrypted strings.
  private static void initialize() {
    try {
      cipherKey = 7936079471204796885L;
      long keyMask = cipherKey
                                       ^ 0x1686693d1f9f35a3L;
      
      String transformationName = new String(new byte[] {(byte) (11 + 57),
          (byte) (5 + 64),
          (byte) (29 + 54),
          (byte) (21 + 26),
          (byte) (13 + 54),
          (byte) (8 + 58),
          (byte) (41 + 26),
          (byte) (4 + 43),
          (byte) (21 + 59),
          75,
          67,
          (byte) (9 + 74),
          (byte) (38 + 15),
          (byte) (41 + 39),
          (byte) (36 + 61),
          (byte) (35 + 65),
          (byte) (6 + 94),
          (byte) (74 + 31),
          (byte) (64 + 46),
          (byte) (21 + 82)
      }, StandardCharsets.UTF_8);
      
      Cipher cipher = Cipher.getInstance(transformationName);
      
      String algName = new String(new byte[] {68,
          (byte) (12 + 57),
          83
      }, StandardCharsets.UTF_8);
      
      SecretKeyFactory factory = SecretKeyFactory.getInstance(algName);
      byte[] keyData = new byte[8];
      keyData[0] = (byte) (keyMask >>> 8 * 7);
      for (int i = 1; i < keyData.length; ++i) {
        keyData[i] = (byte) (keyMask << i * 8 >>> 8 * 7);
      }
      cipher.init(2, factory.generateSecret(new DESKeySpec(keyData)), new IvParameterSpec(new byte[8]));
      // With the bound at 1, only iteration 0 runs, filling slot 0.
      int decryptedIndex = 1;
      int iteration = 0;
      while (iteration < decryptedIndex) {
        switch (iteration) {
        case 0:
          encryptedStrings[0] = FormatStringDecryptor.decode("\u00e7\u00d2\u00dc\u00d0\u00bb\u00be\u00d0\u0104\u00ee\u00d0\u00fe\u00d3\u00d9\u00cb\u00c3\u00cb\u00f8\u0103\u010f\u00f2\u00f3\u00eb\u00d8\u00d9"
          , (byte) 3, 65);
          break;
        case 1:
          encryptedStrings[0] = StringDecoderD.decode("\u00e7\u00d2\u00dc\u00d0\u00bb\u00be\u00d0\u0104\u00ee\u00d0\u00ff\u00f6\u00e3\u00df\u00ec\u010a\u0106\u00cf\u010c\u00f1\u00e5\u00db\u00d8\u00d9"
          , (byte) 3, 65);
          break;
        case 2:
          encryptedStrings[0] = StringDecoder12.decode("\u0410\u0422\u03f0\u0439\u03f2\u042f\u041b\u0438\u040a\u03f8\u040d\u0406"
          , (byte) 3, 68);
          break;
        case 4:
          encryptedStrings[0] = MessageDecryptor.decode("\u0413\u0418\u03f4\u03f8\u0413\u0409\u0406\u0439\u0417\u0428\u0442\u0440\u0435\u03fa\u043e\u041e\u0421\u0441\u0416\u0449\u0426\u044a\u0411\u0412"
          , (byte) 3, 67);
          break;
        default:
          break;
        }
        ++iteration;
      }
    } catch (Throwable throwable) {
      // Any failure, checked or not, makes class initialization fail.
      throw rethrow(throwable);
    }
  }

  /**
   * Write-once holders for linked values: cell 0 holds the call site, cell 1 the bootstrap handle.
   */
  private static final class CallSiteLinkage {

    static final AtomicReferenceArray<CallSiteLinkage> cells =
                                                           new AtomicReferenceArray<>(2);
                                
    final Object value;
    final LinkageError error;

    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet keeps the first stored result; a racing thread gets the winner's holder
      // back, so all callers share one outcome.
      cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
      return cells.get(cell);
    }

    Object get() {
      // A cached error is rethrown on every access, so a failed link is never retried.
      if (error != null) {
        throw error;
      }
      return value;
    }

    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object result = bootstrap.invokeWithArguments(arguments);
        // The bootstrap must return a CallSite whose target type equals the requested type, which
        // is argument index 2.
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        }
        return result;
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() < 2) {
          throw new BootstrapMethodError();
        }
        if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        Object value = bootstrap.invokeWithArguments(arguments);
        return MethodHandles.identity((Class<?>) arguments[2]).invoke(value);
      } catch (Error error) {
        throw error;
      } catch (Throwable throwable) {
        throw new BootstrapMethodError(throwable);
      }
    }

    /**
     * Maps a reflection exception to the matching LinkageError, but a LinkageError cause is
     * returned as is. The new error's cause is the original cause, or the exception itself when it
     * has none.
     */
    static LinkageError failure(ReflectiveOperationException exception) {
      if (exception.getCause() instanceof LinkageError) {
        return (LinkageError) exception.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
      if (exception instanceof IllegalAccessException) {
        error = new IllegalAccessError(exception.getMessage());
      }
      if (exception instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(exception.getMessage());
      }
      if (exception instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(exception.getMessage());
      }
      error.initCause(exception.getCause() == null ? exception : exception.getCause());
      return error;
    }

    static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
      throw (T) throwable;
    }
  }
}
