/*
 * Turns a Bukkit Location into a Base64 string and back. encode writes the location through the
 * shared LocationSerializer into an in-memory byte stream and Base64-encodes the bytes, and decode
 * reverses each step. An IOException on either path becomes a RuntimeException whose message comes
 * from a two-slot string table. Method a decrypts each entry on first use and caches it, and a is
 * reached through call sites that are linked lazily and stored in CallSiteLinkage cells. The
 * static initializer must fill the encrypted table before any lookup.
 */
package com.prisarel.chat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Location;

public class LocationCodec {

  /**
   * This field and every other list-index field up to byteCloseSlot evaluate to zero, so get on a
   * one-element list returns that list's only element.
   */
  private static int streamSlot = Integer.reverse(0);
  private static int dataSlot = (0 >>> 0 | 0 << ~0 + 1) & ~0;
  private static int zeroSlot = 0 >>> 156 | 0 << ~156 + 1;
  private static int byteSlot = Integer.reverse(0);
  private static int siteFlag = (0 >>> 185 | 0 << ~185 + 1) & ~0;
  /**
   * Integer.reverse(-1) is -1, with all bits set, so siteFlag & allBits leaves siteFlag, which is
   * zero, unchanged.
   */
  private static int allBits = Integer.reverse(-1);
  private static long siteKey = Long.reverse(-3807168293439342397L);
  private static int dataCloseSlot = 0 >>> 213 | 0 << ~213 + 1;
  private static int streamCloseSlot = Integer.reverse(0);
  private static int dataReadSlot = 0 >>> 100 | 0 << ~100 + 1;
  private static int byteCloseSlot = (0 >>> 56 | 0 << -56) & ~0;
  /**
   * Shift counts are masked to five bits: MIN_VALUE >>> 31 gives 1 and MIN_VALUE << 1 gives 0, so
   * this is 1, the table index used for the decode error message.
   */
  private static int keyLowSlot = Integer.MIN_VALUE >>> 127 | Integer.MIN_VALUE << ~127 + 1;
  private static long keyPart = Long.reverse(8010277128780839107L);

  /**
   * keyPart and keyMask are combined with XOR at the decode call to form the key for entry 1.
   */
  private static long keyMask = Long.reverse(-6629298651489370112L);

  /**
   * One serializer instance serves every encode and decode call, and getLocationIO hands out that
   * same instance.
   */
  private static final LocationSerializer locationIO;

  /**
   * Cache of plaintext entries, filled slot by slot by a; a null slot means the entry is not yet
   * decrypted.
   */
  private static String[] decryptedStrings;
  private static String[] encryptedStrings;
  private static int decryptedCapacity;
  private static int encryptedCapacity;
  private static long cipherKey;

  static {
    // 1073741824 is 1 << 30, and reversing its bits gives 1 << 1, so both tables hold 2 entries,
    // at indexes 0 and 1.
    decryptedCapacity = Integer.reverse(1073741824);

    encryptedCapacity = Integer.reverse(1073741824);

    decryptedStrings = new String[decryptedCapacity];
    encryptedStrings = new String[encryptedCapacity];
    // Must run before any lookup, because a reads encryptedStrings.
    initEncryptedStrings();
    locationIO = new LocationSerializer();
  }

  public static String encode(Location location) {
    try {
      // The nested try blocks close the data stream before the byte stream, on success and on
      // failure, and then rethrow the original throwable.
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      String encoded;
      try {
        DataOutputStream dos = new DataOutputStream(bos);
        try {
          locationIO.writeLocation(location, dos);
          // The bytes are taken before any stream is closed; Base64 output is ASCII, so reading it
          // as UTF-8 gives the same text.
          encoded = new String(Base64.getEncoder().encode(bos.toByteArray()), StandardCharsets.UTF_8);
        } catch (Throwable thrown) {
          // the list lookup is a null check on the stream before closing it
          if (Collections.singletonList(dos).get(dataSlot) != null) {
            dos.close();
          }
          throw thrown;
        }
        if (Collections.singletonList(dos).get(streamSlot) != null) {
          dos.close();
        }
      } catch (Throwable thrown) {
        if (Collections.singletonList(bos).get(zeroSlot) != null) {
          bos.close();
        }
        throw thrown;
      }
      if (Collections.singletonList(bos).get(byteSlot) != null) {
        bos.close();
      }
      return encoded;
    } catch (IOException e) {
      // siteFlag & allBits is 0 & -1 = 0, so the message is table entry 0, and the IOException is
      // kept as the cause.
      throw new RuntimeException(linkDecryptForEncode(siteFlag & allBits, siteKey), e);
    }
  }

  public static Location decode(String str) {
    try {
      // Null yields null; input that is not valid Base64 makes the decoder throw
      // IllegalArgumentException, which the IOException handler does not catch.
      if (str == null)
        return null;
      byte[] data = Base64.getDecoder().decode(str.getBytes(StandardCharsets.UTF_8));
      ByteArrayInputStream bis = new ByteArrayInputStream(data);
      Location location;
      try {
        DataInputStream dis = new DataInputStream(bis);
        try {
          location = locationIO.readLocation(dis);
        } catch (Throwable thrown) {
          if (Collections.singletonList(dis).get(dataReadSlot) != null) {
            dis.close();
          }
          throw thrown;
        }
        if (Collections.singletonList(dis).get(dataCloseSlot) != null) {
          dis.close();
        }
      } catch (Throwable thrown) {
        if (Collections.singletonList(bis).get(byteCloseSlot) != null) {
          bis.close();
        }
        throw thrown;
      }
      if (Collections.singletonList(bis).get(streamCloseSlot) != null) {
        bis.close();
      }
      return location;
    } catch (IOException e) {
      // keyLowSlot is 1, so the message is table entry 1, decrypted with the key keyPart ^
      // keyMask.
      throw new RuntimeException(linkDecryptForDecode(keyLowSlot, keyPart ^ keyMask), e);
    }
  }

  // Looked up by name from the call-site bootstrap, so the name has to stay "a".
  private static String a(int stringIdx, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
      BadPaddingException, IllegalBlockSizeException {
    // The key passed in is XORed with fixed constants before the DES key bytes are taken from it.
    key ^= 0x25L ^ 0x61376c13c5e3527fL;
    // Each index is decrypted once and later calls return the cached string; there is no lock, so
    // two threads may both decrypt a slot and store the same text.
    if (decryptedStrings[stringIdx] == null) {
      Cipher cipher;
      SecretKeyFactory factory;
      try {
        cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      } catch (Exception e) {
        throw new RuntimeException(AltEncodedFirstEntry.decode("", (byte) 41, 70));
      }
      // Splits the long into eight bytes, most significant first: for key 0x0102030405060708 each
      // step shifts byte i to the top and back down, giving 01 02 03 04 05 06 07 08.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) ((key >>> (7 * 8)));
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) ((key << (i * 8)) >>> (7 * 8));
      }
      // The IV is eight zero bytes, one DES block, so the same key and ciphertext always give the
      // same plaintext.
      cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
      // The stored entry is Base64 text; it is decoded to bytes, decrypted, then read as UTF-8.
      decryptedStrings[stringIdx] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[stringIdx])), StandardCharsets.UTF_8);
    }

    return decryptedStrings[stringIdx];
  }

  public static LocationSerializer getLocationIO() {
    return locationIO;
  }

  private static void initEncryptedStrings() {
    try {
      // cipherKey keeps the base value, and the DES key bytes come from that value XORed with a
      // constant, most significant byte first as in a.
      cipherKey = -4386692138644253450L;
      long key = (cipherKey ^ 0x61376c13c5e3527fL);
      Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) ((key >>> 56));
      for (int i = 1; i < 8; i++) {
        keyBytes[i] = (byte) ((key << (i * 8)) >>> 56);
      }
      cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

      // $length is 1, so the body runs once with $i equal to 0, and case 0 fills both slots of the
      // table.
      for (int $i = 0, $length = 1; $i < $length; $i++) {
        switch ($i) {
          case 0:
            encryptedStrings[0] = StringDecoderA2.decode("", (byte) 65, 67);
            encryptedStrings[1] = StringDecoderA2.decodeSecondary("", (byte) 65, 68);
            break;
          case 1:
            encryptedStrings[0] = AltEncodedFirstEntry.decode("", (byte) 65, 66);
            encryptedStrings[1] = StringDecoderH.decode("", (byte) 65, 67);
            break;
          case 2:
            encryptedStrings[0] = StringDecoderC2.decode("", (byte) 65, 70);
            break;
          case 4:
            encryptedStrings[0] = StringDecoderB2.decode("", (byte) 65, 66);
            break;
          default:
            break;
        }
      }
    } catch (Throwable undeclared) {
      // Any failure leaves the static initializer, so the class fails to initialize.
      throw rethrow(undeclared);
    }
  }

  /**
   * Builds the call site for the decrypt method. It finds the method by name using the descriptor
   * from the table, adapts it with asType to the type the site asks for, and wraps any failure in
   * a RuntimeException that includes the site name and type.
   */
  private static Object bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
    try {
      return new MutableCallSite(lookup.findStatic(LocationCodec.class, new String(new byte[] {97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderG.decode("", (byte) 108, 68), LocationCodec.class.getClassLoader()))
          .asType(type));
    } catch (Exception e) {
      throw new RuntimeException(StringDecoderB.decode("", (byte) 108, 67) + name + AltEncodedFirstEntry.decode("", (byte) 108, 68) + type.toString(), e);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(final Throwable e) throws T {
    throw (T) e;
  }

  private static String linkDecryptForEncode(int stringIdx, long key) {
    // Cell 0 holds this method's call site. The first caller links it through bootstrapHandle and
    // stores either the site or the LinkageError, so later calls reuse the site or throw the same
    // error again.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(0, null, error);
      }
    }

    try {
      // invokeExact needs the exact type String (int, long), which decryptType supplies and site
      // checks.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(stringIdx, key);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle() {
    // Cell 1 caches the bootstrap method handle; a reflective lookup failure is turned into the
    // matching LinkageError by failure and stored, so every later call throws it again.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
    if (linked == null) {
      try {
        linked = CallSiteLinkage
            .keep(1, MethodHandles.lookup().findStatic(LocationCodec.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(1, null, error);
      }
    }

    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    // Matches the bootstrap signature: a lookup, a name and the requested type go in, and the call
    // site comes out as Object.
    Class[] parameters = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class };
    return MethodType.methodType(Object.class, parameters);
  }

  private static MethodType decryptType() {
    Class[] parameters = new Class[] { Integer.TYPE, Long.TYPE };
    return MethodType.methodType(String.class, parameters);
  }

  private static String linkDecryptForDecode(int stringIdx, long key) {
    // Links the same way as linkDecryptForEncode but uses cell 2, so each of the two callers has
    // its own call site.
    CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
            null);
      } catch (LinkageError error) {
        linked = CallSiteLinkage.keep(2, null, error);
      }
    }

    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(stringIdx, key);
    } catch (Throwable thrown) {
      throw CallSiteLinkage.pass(thrown);
    }
  }

  // Lazily links and caches the call sites used by the methods above.
  private static final class CallSiteLinkage {
    /**
     * The three cells are 0 for the encode call site, 1 for the bootstrap handle and 2 for the
     * decode call site; null means not yet linked.
     */
    static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(3);
    final Object value;
    final LinkageError error;

    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
      // compareAndSet keeps only the first value stored; a thread that loses the race returns the
      // winner's entry, so all callers see one result per cell.
      cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
      return (CallSiteLinkage) cells.get(cell);
    }

    Object get() {
      if (this.error != null) {
        // A stored linkage failure is thrown again on every get instead of being retried.
        throw this.error;
      } else {
        return this.value;
      }
    }

    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        Object made = bootstrap.invokeWithArguments(arguments);
        // arguments[2] is the MethodType the caller asked for, and a site whose target has any
        // other type is refused before it is cached.
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        } else {
          return made;
        }
      } catch (Error error) {
        // Errors pass through unchanged; any other throwable is wrapped in a BootstrapMethodError.
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        // Requires a bootstrap with at least two parameters whose first is a Lookup. It then runs
        // the bootstrap and passes the result through an identity handle for the class in
        // arguments[2], which casts the result to that class.
        if (bootstrap.type().parameterCount() < 2
            || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        } else {
          return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static LinkageError failure(ReflectiveOperationException thrown) {
      // A LinkageError cause is returned directly. Otherwise the exception type picks
      // IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
      // IncompatibleClassChangeError as the default, all carrying the same message.
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError) thrown.getCause();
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

        // The cause is the original exception's own cause if it has one, else the exception
        // itself.
        error.initCause((Throwable) (thrown.getCause() == null ? thrown : thrown.getCause()));
        return (LinkageError) error;
      }
    }

    static RuntimeException pass(Throwable thrown) {
      // rethrow always throws, so this never returns; the return type lets callers write throw
      // pass(...).
      return rethrow(thrown);
    }
  }
}
