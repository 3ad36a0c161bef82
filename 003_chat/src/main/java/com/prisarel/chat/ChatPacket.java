/*
 * ChatPacket is a small immutable-looking holder of a byte payload, an int status code and an
 * optional Throwable, with accessors for the payload as UTF-8 text and a flag derived from the
 * code. Its toString joins the field values with four label strings, each fetched through one of
 * linkString0 to linkString3. Each of these lazily builds a MutableCallSite through bootstrap,
 * keeps it in a LinkCache slot, and invokes it with an int index and a long key. The target,
 * method a, Base64-decodes and decrypts entry index of encodedStrings and caches the text in
 * decodedCache. The static initializer must fill those tables before any label is requested.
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
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Getter;

/**
 * Holds a payload, a status code and an optional cause.
 */
public class ChatPacket {

    @Getter
    private final byte[] payload;

    @Getter
    private final int code;

    @Getter
    private final Throwable cause;

    /**
     * Shortcut for a packet with no cause; getCause then returns null.
     */
    public ChatPacket(byte[] payload, int code) {
        this(payload, code, null);
    }

    /**
     * The payload array is stored as given, not copied, so later changes by the caller show
     * through getPayload and toString.
     */
    public ChatPacket(byte[] payload, int code, Throwable cause) {
        this.payload = payload;
        this.code = code;
        this.cause = cause;
    }

    /**
     * Read by isFlagged; with the values set here, a non-zero code reports flagged and code 0
     * reports not flagged.
     */
    private static int bitMask = 0x00000001;
    private static int flagMask = 0x00000000;

    /**
     * These statics feed toString: each ctxMask or tag is a table index, and each key pair is
     * XORed into the long key passed with it.
     */
    private static long cipherKey;
    private static long keyPartA;
    private static long keyPartB;
    private static int ctxMaskA;
    private static long ctxPartB;
    private static int ctxMaskB;
    private static long ctxPartC;
    private static long ctxPartD;
    private static int ctxMaskC;
    private static long ctxPartE;
    private static long ctxPartF;
    /**
     * Index 0, used by linkString0 in toString.
     */
    private static int tag = 0x00000000;
    /**
     * Decrypted label text, filled lazily by a; a null entry means not yet decoded.
     */
    private static String[] decodedCache;
    private static String[] encodedStrings;
    private static int cacheSize;
    private static int stringCount;

    static {
        // keyPartA/keyPartB, ctxPartC/ctxPartD and ctxPartE/ctxPartF are each set from the same
        // two reversed constants, so all three XORs give the same key.
        keyPartA = Long.reverse(1566049553042441534L);
        keyPartB = Long.reverse(3170534137668829184L);

        ctxMaskA = 0x00000001;
        ctxPartB = Long.reverse(4160122938407847230L);
        ctxMaskB = 0x00000002;
        ctxPartC = Long.reverse(1566049553042441534L);
        ctxPartD = Long.reverse(3170534137668829184L);
        ctxMaskC = 0x00000003;
        ctxPartE = Long.reverse(1566049553042441534L);
        ctxPartF = Long.reverse(3170534137668829184L);

        cipherKey = 8980322477429087656L;
        // Both tables hold four entries, one for each index 0 to 3 that toString passes.
        cacheSize = 0x00000004;
        stringCount = 0x00000004;

        decodedCache = new String[cacheSize];

        encodedStrings = new String[stringCount];
        // Must run after the arrays are allocated, since it writes into encodedStrings.
        initStrings();
    }

    private static void initStrings() {
        try {
            // Derives the 64-bit key, which is then split into eight bytes most significant first.
            long key = cipherKey ^ 0x383C8D1D86740EC4L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int j = 1; j < 8; j++) {
                // Shifting left by j bytes and then right by 56 keeps byte j counted from the top;
                // for key 0x0102030405060708 the bytes come out 01 through 08.
                keyBytes[j] = (byte) ((key << (j * 8)) >>> 56);
            }

            cipher.init(
                Cipher.DECRYPT_MODE,
                keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(new byte[8])
            );

            // fills the encoded string table; only the first pass runs
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        // Each slot i holds the Base64 ciphertext that a later decrypts when asked
                        // for index i.
                        encodedStrings[0] = TextTable.decode("", (byte) 42, 68);
                        encodedStrings[1] = TextPool.decode("", (byte) 42, 67);
                        encodedStrings[2] = TextTable.resolve("", (byte) 42, 65);
                        encodedStrings[3] = TextStore.decode("", (byte) 42, 70);
                        break;
                    case 1:
                        encodedStrings[0] = TextBank.decode("", (byte) 42, 68);
                        encodedStrings[1] = TextVault.resolve("", (byte) 42, 67);
                        encodedStrings[2] = TextShelf.decode("", (byte) 42, 66);
                        encodedStrings[3] = TextLedger.decode("", (byte) 42, 66);
                        break;
                    case 2:
                        encodedStrings[0] = TextVault.decode("", (byte) 42, 68);
                        break;
                    case 4:
                        encodedStrings[0] = TextArchive.decode("", (byte) 42, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            // Passes any failure on unwrapped; thrown during class initialization, a non-Error
            // surfaces to the first user of the class as ExceptionInInitializerError.
            throw rethrow(e);
        }
    }

    // looked up by name "a" from the bootstrap method
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Mixes fixed constants into the caller's key before the eight key bytes are built, the
        // same way initStrings builds them.
        key ^= 0x34L ^ 0x383C8D1D86740EC4L;

        // Decrypts at most once per index in normal use; later calls return the cached text. An
        // index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        if (decodedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Lookup failures for the cipher or key factory become an unchecked exception,
                // while init and doFinal failures leave as the declared checked exceptions.
                throw new RuntimeException(TextSource.decode("", (byte) 0x75, 0x46));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int j = 1; j < 8; j++) {
                keyBytes[j] = (byte) ((key << (j * 8)) >>> 56);
            }

            cipher.init(
                Cipher.DECRYPT_MODE,
                keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(new byte[8])
            );
            // Base64-decodes the stored entry, decrypts it with a zero IV, and reads the plaintext
            // as UTF-8.
            decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    public boolean isFlagged() {
        // Picks the mask by whether the code is non-zero and tests its lowest bit; code 5 reads
        // bitMask (1) and returns true, code 0 reads flagMask (0) and returns false.
        return code != 0 ? (bitMask & 0x00000001) != 0 : (flagMask & 0x00000001) != 0;
    }

    public String getPayloadText() {
        if (payload == null) {
            return null;
        }
        // Malformed UTF-8 sequences are replaced rather than rejected.
        return new String(payload, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        // Arrays.toString renders the payload as a bracketed number list, and a null payload or
        // cause prints as null.
        return linkString0(tag, keyPartA ^ keyPartB)
            + Arrays.toString(getPayload())
            + linkString1(ctxMaskA, ctxPartB)
            + getCode()
            + linkString2(ctxMaskB, ctxPartC ^ ctxPartD)
            + getCause()
            + linkString3(ctxMaskC, ctxPartE ^ ctxPartF);
    }

/**
 * Generic erasure lets a checked Throwable leave without being declared; the RuntimeException
 * return type lets callers write throw rethrow(e) although this never returns.
 */
private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
  throw (T) thrown;
}

private static String linkString0(final int key, final long salt){
  // Slot 0 caches the call site, or the LinkageError from building it, so later calls skip
  // bootstrapping and repeat the same outcome.
  LinkCache $LinkCache = LinkCache.cells.get(0);
  if ($LinkCache == null) {
    try {
      $LinkCache = LinkCache.keep(0, LinkCache.site(bootstrapHandle(), MethodHandles.lookup(),
           "", stringSiteType()),
          null
      );
    } catch (final LinkageError $error) {
      $LinkCache = LinkCache.keep(0, null, $error);
    }
  }
  try {
    // invokeExact requires exactly (int, long) returning String, which stringSiteType fixes and
    // LinkCache.site checks.
    return (String) ((CallSite) $LinkCache.get())
        .getTarget()
        .invokeExact(key, salt);
  } catch (final Throwable $throwable) {
    throw LinkCache.<RuntimeException>pass($throwable);
  }
}

private static MethodHandle bootstrapHandle(){
  // Slot 1 caches the bootstrap method handle shared by all four linkString methods.
  LinkCache $LinkCache = LinkCache.cells.get(1);
  if ($LinkCache == null) {
    try {
      $LinkCache = LinkCache.keep(1, MethodHandles.lookup()
          .findStatic(ChatPacket.class, "",
              bootstrapType()),
          null
      );
    } catch (final ReflectiveOperationException $reflect) {
      // A reflective failure is turned into a LinkageError so it can be cached and rethrown like
      // the other slots.
      $LinkCache = LinkCache.keep(1, null, LinkCache.failure($reflect));
    } catch (final LinkageError $error) {
      $LinkCache = LinkCache.keep(1, null, $error);
    }
  }
  return (MethodHandle) ($LinkCache.get());
}

private static MethodType bootstrapType(){
  // Signature of a call site bootstrap: lookup, name and requested type in, call site out.
  return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
}

private static MethodType stringSiteType(){
  return MethodType.methodType(String.class, int.class, long.class);
}

private static String linkString1(final int key, final long salt){
  // linkString1 to linkString3 repeat linkString0 using slots 2, 3 and 4.
  LinkCache $LinkCache = LinkCache.cells.get(2);
  if ($LinkCache == null) {
    try {
      $LinkCache = LinkCache.keep(2, LinkCache.site(bootstrapHandle(), MethodHandles.lookup(),
           "", stringSiteType()),
          null
      );
    } catch (final LinkageError $error) {
      $LinkCache = LinkCache.keep(2, null, $error);
    }
  }
  try {
    return (String) ((CallSite) $LinkCache.get())
        .getTarget()
        .invokeExact(key, salt);
  } catch (final Throwable $throwable) {
    throw LinkCache.<RuntimeException>pass($throwable);
  }
}

private static String linkString2(final int key, final long salt){
  LinkCache $LinkCache = LinkCache.cells.get(3);
  if ($LinkCache == null) {
    try {
      $LinkCache = LinkCache.keep(3, LinkCache.site(bootstrapHandle(), MethodHandles.lookup(),
           "", stringSiteType()),
          null
      );
    } catch (final LinkageError $error) {
      $LinkCache = LinkCache.keep(3, null, $error);
    }
  }
  try {
    return (String) ((CallSite) $LinkCache.get())
        .getTarget()
        .invokeExact(key, salt);
  } catch (final Throwable $throwable) {
    throw LinkCache.<RuntimeException>pass($throwable);
  }
}

private static String linkString3(final int key, final long salt){
  LinkCache $LinkCache = LinkCache.cells.get(4);
  if ($LinkCache == null) {
    try {
      $LinkCache = LinkCache.keep(4, LinkCache.site(bootstrapHandle(), MethodHandles.lookup(),
           "", stringSiteType()),
          null
      );
    } catch (final LinkageError $error) {
      $LinkCache = LinkCache.keep(4, null, $error);
    }
  }
  try {
    return (String) ((CallSite) $LinkCache.get())
        .getTarget()
        .invokeExact(key, salt);
  } catch (final Throwable $throwable) {
    throw LinkCache.<RuntimeException>pass($throwable);
  }
}

private static Object bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
    try {
        // The target's type is parsed from a descriptor string resolved against this class's
        // loader.
        MethodType mt = MethodType
            .fromMethodDescriptorString(
                TextCatalog.decode("", (byte) 0x33, 0x43),
                ChatPacket.class.getClassLoader());

        MethodHandle mh = lookup.findStatic(ChatPacket.class,
            new String(new byte[] {97}, StandardCharsets.UTF_8),
            mt
        );
        // asType adapts the found method to the type the call site asked for, which LinkCache.site
        // then checks for an exact match.
        return new MutableCallSite(mh.asType(type));
    } catch (Exception e) {
        // The message names the requested name and type, and the original exception is kept as the
        // cause.
        throw new RuntimeException(TextRegistry.decode("", (byte) 0x33, 0x42) + name + TextIndex.decode("", (byte) 0x33, 0x42) + type.toString(), e);
    }
}

private static final class LinkCache {
  /**
   * Five slots: 0 and 2 to 4 for the call sites, 1 for the bootstrap handle.
   */
  static final AtomicReferenceArray<LinkCache> cells = new AtomicReferenceArray<>(5);

  /**
   * Exactly one of value and error is meaningful; get throws the error if set.
   */
  final Object $value;

  final LinkageError $error;

  private LinkCache(final Object $value, final LinkageError $error) {
    this.$value =$value;
    this.$error =$error;
  }

  static LinkCache keep(final int $slot, final Object $value, final LinkageError $error) {
    // compareAndSet keeps the first stored result; a thread that loses the race gets the winner's
    // entry from the get below.
    cells.compareAndSet($slot, null, new LinkCache($value, $error));
    return cells.get($slot);
  }

  Object get() {
    if ($error != null) {
      throw $error;
    }
    return $value;
  }

  /**
   * Arguments are lookup, name and type; the result must be a CallSite whose target type equals
   * that type.
   */
  static Object site(final MethodHandle $bootstrap, final Object... $args) {
    try {
      final Object $result = $bootstrap.invokeWithArguments($args);
      if (!(($result) instanceof CallSite)) {
        throw new ClassCastException();
      }
      if (!((CallSite) (($result))).getTarget().type().equals($args[2])) {
        throw new WrongMethodTypeException();
      }
      return $result;
    } catch (final Error $error) {
      // Errors pass through unchanged; any other Throwable is wrapped as BootstrapMethodError.
      throw $error;
    } catch (final Throwable $throwable) {
      throw new BootstrapMethodError($throwable);
    }
  }

  static Object constant(final MethodHandle $bootstrap,
      final Object... $args) {
    try {
      // Requires a bootstrap taking at least two parameters with a Lookup first; the identity
      // handle then casts the result to the class given as the third argument.
      if ($bootstrap.type().parameterCount() < 2
          || $bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
        throw new BootstrapMethodError();
      }
      return MethodHandles.identity((Class<?>) ($args[2])).invoke($bootstrap.invokeWithArguments($args));
    } catch (final Error $error) {
      throw $error;
    } catch (final Throwable $throwable) {
      throw new BootstrapMethodError($throwable);
    }
  }

  static LinkageError failure(final ReflectiveOperationException $reflect) {
    // A LinkageError cause is returned directly; otherwise the error subtype follows the exception
    // type, defaulting to IncompatibleClassChangeError.
    if ($reflect.getCause() instanceof LinkageError) {
      return (LinkageError) $reflect.getCause();
    }
    LinkageError $error = new IncompatibleClassChangeError($reflect.getMessage());
    if ($reflect instanceof IllegalAccessException) {
      $error = new IllegalAccessError($reflect.getMessage());
    }
    if ($reflect instanceof NoSuchMethodException) {
      $error = new NoSuchMethodError($reflect.getMessage());
    }
    if ($reflect instanceof NoSuchFieldException) {
      $error = new NoSuchFieldError($reflect.getMessage());
    }
    // Keeps the underlying cause, or the reflective exception itself when it has none.
    $error.initCause($reflect.getCause() == null ? $reflect : $reflect.getCause());
    return $error;
  }

  /**
   * Same unchecked rethrow as rethrow, used for failures from invokeExact.
   */
  static <T extends Throwable> RuntimeException pass(final Throwable $throwable) throws T {
    throw (T) $throwable;
  }
}
}
