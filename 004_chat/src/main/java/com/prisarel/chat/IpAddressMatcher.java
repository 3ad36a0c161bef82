/*
 * Matches InetAddress values against a rule made of an address with an optional prefix part, and
 * builds three shared matchers at class load. The constructor splits the rule, resolves the
 * address with InetAddress.getByName, and records the prefix length, an exact-match flag and the
 * index of the byte where prefix comparison ends; matches() reads only those fields and the static
 * constants. String literals are held Base64-encoded in encryptedStrings and turned into text on
 * demand by a(int, long), which caches results in decryptedStrings. The linkedStringN helpers
 * reach a(int, long) through call sites cached in CallSiteLinkage.cells. The static block must set
 * its constants and arrays before the three shared matchers are constructed.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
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

public class IpAddressMatcher {
   /**
    * Together with splitDelimiterSeed, supplies the index and seed passed to linkedString3 to
    * obtain the delimiter the constructor splits rules on.
    */
   private static int strideMask = Integer.reverse(0);
   private static int ipv6MaskCheck = Integer.reverse(-1);
   private static long splitDelimiterSeed = Long.reverse(5216688762440233824L);
   private static long stringKeySeed;
   private static int addressPartCount;
   private static int addressIndex;
   private static int prefixIndex;
   private static int defaultPrefix;
   private static int ipv4PartCount;
   private static int ipv4MaxPrefix;
   private static int ipv4ExplicitFlag;
   private static int ipv4Flag;
   private static int ipv6PartCount;
   private static int ipv6MaxPrefix;
   private static int ipv6DefaultFlag;
   private static int ipv6MatchFlag;
   private static int ipv6ExplicitFlag;
   private static long cipherKeyF;
   private static long ipv6Seed;
   private static int ipv4LastIndex;
   private static int prefixByteDivisor;
   private static int ipv6NoMatchValue;
   private static int ipv4MaskOffset;
   private static int maskShiftLimit;
   private static int zeroIndex;
   private static int ipv4NoMatchFlag;
   private static int ipv4MatchFlag;
   private static int ipv6MatchCheck;
   private static int ipv6NoMatchFlag;
   private static int encryptedCount;
   private static int decryptedCount;
   private static int zeroSeedOffset;
   private static long cipherKeyE;
   private static long cipherKeyD;
   private static int ipv6ZeroFlag;
   private static long cipherKeyC;
   private static long cipherKeyG;
   private static int cipherSeedOffset;
   private static long cipherKeyB;
   private static long cipherKeyA;
   /**
    * Cache of text produced by a(int, long), filled lazily per index; a null entry means that
    * index has not been deciphered yet.
    */
   private static String[] decryptedStrings;
   /**
    * Base64 input for a(int, long), filled by initEncryptedStrings during static initialisation.
    */
   private static String[] encryptedStrings;
   /**
    * Shared matchers built in the static block from rule strings obtained through linkedString0,
    * linkedString1 and linkedString2.
    */
   public static final IpAddressMatcher rangeOne;
   public static final IpAddressMatcher rangeTwo;
   public static final IpAddressMatcher rangeThree;
   private final InetAddress address;
   /**
    * Index of the first byte not fully covered by the prefix; matches() compares bytes before it
    * exactly and this byte under a mask.
    */
   private final int lastByteIndex;
   private final int prefixLength;
   /**
    * When set, matches() ignores the prefix and compares the whole address with
    * InetAddress.equals.
    */
   private final boolean exactMatch;

   public boolean matches(InetAddress address) {
      // An IPv4 address is never compared bytewise with an IPv6 one; a differing address class
      // returns the result fixed by ipv6NoMatchValue.
      if (!this.address.getClass().equals(address.getClass())) {
         return ipv6NoMatchValue != 0;
      } else if (this.exactMatch) {
         return address.equals(this.address);
      } else {
         byte[] remoteAddress = address.getAddress();
         byte[] ourAddress = this.address.getAddress();
         // Only the bits of prefixLength selected by maskShiftLimit choose the shift, so finalMask
         // keeps the leading bits of the partially covered byte and drops the rest.
         int maskBits = prefixLength & maskShiftLimit;
         byte finalMask = (byte)(ipv4MaskOffset >> maskBits);

         // bytes fully covered by the prefix must be equal
         for(int i = zeroIndex; i < lastByteIndex; ++i) {
            // The length checks stop an index past either array, so a shorter address yields the
            // no-match result instead of an ArrayIndexOutOfBoundsException. For example, with
            // lastByteIndex 2, bytes 0 and 1 must be equal before the partial byte is looked at.
            if (remoteAddress.length <= i
               || ourAddress.length <= i
               || remoteAddress[i] != ourAddress[i]) {
               return ipv4NoMatchFlag != 0;
            }
         }

         // the remaining prefix bits are compared under the mask
         if (finalMask != 0) {
            // Both arrays must contain the byte at lastByteIndex; only the masked bits of that
            // byte take part, so differences in the low bits outside the prefix are ignored.
            boolean matches = remoteAddress.length > this.lastByteIndex && ourAddress.length > this.lastByteIndex
               && (remoteAddress[this.lastByteIndex] & finalMask) == (ourAddress[this.lastByteIndex] & finalMask);
            // The boolean result is taken from the low bit of the chosen flag field rather than a
            // literal.
            return matches ? (ipv4MatchFlag & 1) != 0 : (ipv6MatchCheck & 1) != 0;
         } else {
            // A zero mask means the prefix ends on a byte boundary, so equality of the leading
            // bytes checked above decides the outcome.
            return ipv6NoMatchFlag != 0;
         }
      }
   }

   public IpAddressMatcher(String rule) throws UnknownHostException {
      // Splitting with the delimiter from linkedString3 separates address and prefix; String.split
      // treats the delimiter as a regular expression.
      String[] parts = rule.split(linkedString3(strideMask & ipv6MaskCheck, splitDelimiterSeed));
      String ipPart;
      // Only a split yielding exactly addressPartCount parts is read as address plus prefix; any
      // other count treats the whole rule as the address and uses defaultPrefix.
      if (parts.length == addressPartCount) {
         ipPart = parts[addressIndex];
         // A non-numeric prefix makes Integer.parseInt throw NumberFormatException out of the
         // constructor.
         this.prefixLength = Integer.parseInt(parts[prefixIndex]);
      } else {
         ipPart = rule;
         this.prefixLength = defaultPrefix;
      }

      // getByName accepts literal addresses and host names; a name that cannot be resolved raises
      // UnknownHostException to the caller.
      this.address = InetAddress.getByName(ipPart);
      if (this.address instanceof Inet4Address) {
         // The exact-match flag depends on both the part count and whether the prefix equals the
         // IPv4 maximum; the flag values come from the low bits of ipv4Flag and ipv4ExplicitFlag.
         this.exactMatch = parts.length == ipv4PartCount && this.prefixLength != ipv4MaxPrefix ? (ipv4Flag & 1) != 0 : (ipv4ExplicitFlag & 1) != 0;
      } else {
         if (!(this.address instanceof Inet6Address)) {
            // Address types other than IPv4 and IPv6 are rejected; the message is text from
            // linkedString4 followed by the class name.
            throw new IllegalArgumentException(linkedString4(ipv6ExplicitFlag, cipherKeyF ^ ipv6Seed) + this.address.getClass().getCanonicalName());
         }

         this.exactMatch = parts.length == ipv6PartCount && this.prefixLength != ipv6MaxPrefix ? (ipv6MatchFlag & 1) != 0 : (ipv6DefaultFlag & 1) != 0;
      }

      // For a prefix match, dividing prefixLength by prefixByteDivisor gives the count of whole
      // bytes the prefix covers, which matches() compares exactly.
      this.lastByteIndex = this.exactMatch ? ipv4LastIndex : this.prefixLength / prefixByteDivisor;
   }

   // Resolved by name from bootstrap(), so the name must stay as it is.
   private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The cipher key comes from the caller's seed mixed with fixed constants, so the same index
      // deciphers correctly only with its matching seed.
      long key = seed ^ 5L ^ 0xaf5dd137fc02dc9bL;
      if (decryptedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         } catch (Exception e) {
            // Failure to obtain the cipher or key factory is turned into a RuntimeException, which
            // ends the caller's lookup.
            throw new RuntimeException(StringDecoder8.decode("", (byte)115, 66));
         }

         byte[] keyBytes = new byte[8];
         // The 64-bit key is written big-endian: byte 0 holds bits 56 to 63, and for j equal to 1
         // the shift left by 8 then unsigned right by 56 leaves bits 48 to 55.
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int j = 1; j < 8; ++j) {
            keyBytes[j] = (byte)((int)(key << 8 * j >>> 56));
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, matching the 8-byte block
         // the DESKeySpec key is used with.
         cipher.init(2, keyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));
         // The Base64 text is decoded, deciphered and read as UTF-8, then stored so later calls
         // for this index skip the cipher work.
         decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
      }

      return decryptedStrings[index];
   }

   /**
    * Fills encryptedStrings at class load; it must run before any linkedStringN call reaches
    * a(int, long), which reads these entries.
    */
   private static void initEncryptedStrings() {
      try {
         stringKeySeed = 490224622217111063L;
         long key = stringKeySeed ^ 0xaf5dd137fc02dc9bL;
         Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         for(int j = 1; j < 8; ++j) {
            keyBytes[j] = (byte)((int)(key << 8 * j >>> 56));
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         cipher.init(2, keyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));
         int i = 0;
         int len = 1;

         // With len set to 1, the body runs once with i equal to 0, so the five entries are set by
         // the case 0 branch.
         while(i < len) {
            switch(i) {
               case 0:
                  encryptedStrings[0] = StringDecoder15.decode("", (byte)7, 69);
                  encryptedStrings[1] = StringDecoder17.decode("", (byte)7, 65);
                  encryptedStrings[2] = StringDecoder4.decode("", (byte)7, 67);
                  encryptedStrings[3] = MessageCodec.decode("", (byte)7, 66);
                  encryptedStrings[4] = StringDecoder16.decode("", (byte)7, 67);
                  break;
               case 1:
                  encryptedStrings[0] = StringDecoderC.decode("", (byte)7, 66);
                  encryptedStrings[1] = StringDecoder15.decodeSecondary("", (byte)7, 65);
                  encryptedStrings[2] = StringDecoderC.decodeSecondary("", (byte)7, 70);
                  encryptedStrings[3] = StringDecoder9.decode("", (byte)7, 69);
                  encryptedStrings[4] = MessageFormatter.decode("", (byte)7, 65);
                  break;
               case 2:
                  encryptedStrings[0] = StringDecoderC.decode("", (byte)7, 66);
                  break;
               case 4:
                  encryptedStrings[0] = StringDecoder16.decode("", (byte)7, 67);
                  break;
               default:
                  break;
            }

            ++i;
         }

         return;
      } catch (Throwable thrown) {
         // Any failure, checked or not, leaves unchanged through rethrowUnchecked, so static
         // initialisation fails with the original cause.
         throw rethrowUnchecked(thrown);
      }
   }

   // Bootstrap for the linked string call sites; binds them to a(int, long).
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         // The handle found for a(int, long) is adapted with asType to the type the call site asks
         // for, and is wrapped in a MutableCallSite whose target the linkedStringN helpers invoke.
         return new MutableCallSite(lookup.findStatic(IpAddressMatcher.class,
               new String(new byte[]{97}, StandardCharsets.UTF_8),
               MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("", (byte)64, 66),
                     IpAddressMatcher.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         // Lookup failures are rethrown with the requested name and type appended to the message
         // and the original exception as cause.
         throw new RuntimeException(MessageCodec.decodeMessage("", (byte)64, 68) + name
               + StringDecoder4.decodeMessage("", (byte)64, 66) + type.toString(), e);
      }
   }

   /**
    * The cast to T is erased at run time, so the throwable propagates as is; the RuntimeException
    * return type only lets callers write throw in front of the call.
    */
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Cell 0 holds the linked call site; the first call creates it through bootstrapHandle, and a
    * LinkageError is stored too, so later calls rethrow that same error from get().
    */
   private static String linkedString0(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact requires the call to match the target type exactly, here (int, long)
         // returning String as given by stringCallType.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Cell 1 caches the handle of the bootstrap method; reflective failures are converted to a
    * LinkageError by failure() and cached, so every later call throws the same error.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(IpAddressMatcher.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Matches the signature of bootstrap(): Lookup, String and MethodType in, Object out.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Matches a(int, long) and the invokeExact calls in the linkedStringN helpers.
    */
   private static MethodType stringCallType() {
      Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same linking scheme as linkedString0, cached in cell 2.
    */
   private static String linkedString1(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking scheme as linkedString0, cached in cell 3.
    */
   private static String linkedString2(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking scheme as linkedString0, cached in cell 4; the constructor uses it for the rule
    * delimiter.
    */
   private static String linkedString3(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Same linking scheme as linkedString0, cached in cell 5; the constructor uses it for its error
    * message.
    */
   private static String linkedString4(int index, long seed) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringCallType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   static {
      // Constants are computed at class load and must all be set before the matchers below are
      // constructed, since the constructor and matches() read them.
      addressPartCount = 2048 >>> 10 | 2048 << -10;
      addressIndex = 0 >>> 229 | 0 << -229;
      prefixIndex = (16 >>> 228 | 16 << ~228 + 1) & ~0;
      defaultPrefix = (-1 >>> 70 | -1 << -70) & ~0;
      ipv4PartCount = 32 >>> 196 | 32 << ~196 + 1;
      ipv4MaxPrefix = (512 >>> 132 | 512 << -132) & ~0;
      ipv4ExplicitFlag = (1024 >>> 42 | 1024 << ~42 + 1) & ~0;
      ipv4Flag = 0 >>> 138 | 0 << -138;
      ipv6PartCount = Integer.reverse(1073741824);
      ipv6MaxPrefix = Integer.reverse(16777216);
      ipv6DefaultFlag = (262144 >>> 210 | 262144 << -210) & ~0;
      ipv6MatchFlag = Integer.reverse(0);
      ipv6ExplicitFlag = Integer.reverse(Integer.MIN_VALUE);
      cipherKeyF = Long.reverse(-1700840265200848032L);
      ipv6Seed = Long.reverse(-6917529027641081856L);
      ipv4LastIndex = Integer.reverse(-1);
      prefixByteDivisor = Integer.reverse(268435456);
      ipv6NoMatchValue = Integer.reverse(0);
      ipv4MaskOffset = Integer.reverse(16711680);
      maskShiftLimit = Integer.reverse(-536870912);
      zeroIndex = (0 >>> 37 | 0 << -37) & ~0;
      ipv4NoMatchFlag = Integer.reverse(0);
      ipv4MatchFlag = (1048576 >>> 148 | 1048576 << -148) & ~0;
      ipv6MatchCheck = (0 >>> 182 | 0 << ~182 + 1) & ~0;
      ipv6NoMatchFlag = Integer.reverse(Integer.MIN_VALUE);
      encryptedCount = Integer.reverse(-1610612736);
      decryptedCount = (1280 >>> 72 | 1280 << -72) & ~0;
      zeroSeedOffset = 2048 >>> 138 | 2048 << -138;
      cipherKeyE = Long.reverse(-1700840265200848032L);
      cipherKeyD = Long.reverse(-6917529027641081856L);
      ipv6ZeroFlag = Integer.reverse(-1073741824);
      cipherKeyC = Long.reverse(-1700840265200848032L);
      cipherKeyG = Long.reverse(-6917529027641081856L);
      cipherSeedOffset = Integer.reverse(536870912);
      cipherKeyB = Long.reverse(-1700840265200848032L);
      cipherKeyA = Long.reverse(-6917529027641081856L);
      // decryptedStrings is sized from encryptedCount and encryptedStrings from decryptedCount;
      // indexes passed to a(int, long) must be in range of both.
      decryptedStrings = new String[encryptedCount];
      encryptedStrings = new String[decryptedCount];
      initEncryptedStrings();

      try {
         // Building the shared matchers here means an unresolvable rule fails class
         // initialisation, surfacing to the first user of the class as
         // ExceptionInInitializerError.
         rangeOne = new IpAddressMatcher(linkedString0(zeroSeedOffset, cipherKeyE ^ cipherKeyD));
         rangeTwo = new IpAddressMatcher(linkedString1(ipv6ZeroFlag, cipherKeyC ^ cipherKeyG));
         rangeThree = new IpAddressMatcher(linkedString2(cipherSeedOffset, cipherKeyB ^ cipherKeyA));
      } catch (UnknownHostException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Holds one outcome of a linking step, either the linked object or the LinkageError raised
    * while producing it.
    */
   private static final class CallSiteLinkage {
      /**
       * Six cells, indexes 0 to 5, used by the linkedStringN helpers and bootstrapHandle.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(6);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet installs an entry only into an empty cell, so concurrent first callers
         // all use whichever entry was stored first.
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            // A cached failure is thrown again on each use rather than retrying the link.
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * The bootstrap must return a CallSite whose target type equals arguments[2], the requested
       * MethodType; Errors pass through and other throwables become BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // Requires a bootstrap taking at least two parameters with Lookup first; its result
            // passes through an identity handle typed by the class in arguments[2].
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

      /**
       * A LinkageError cause is returned directly; otherwise the exception type picks the error,
       * with later checks overriding earlier ones, and the cause is set to the original cause or
       * the exception itself.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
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

      /**
       * Same erased-cast rethrow as rethrowUnchecked, so throwables from invokeExact propagate
       * unchanged.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
