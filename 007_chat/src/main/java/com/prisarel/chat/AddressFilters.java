/*
 * Holds one address filter, parsed from a host or address with an optional prefix part, and tests
 * other InetAddress values against it. The test is either plain equality or a comparison of a
 * leading run of whole bytes plus one masked partial byte. The separator, an error message and the
 * three preset filters come from encrypted strings, reached through lazily linked MutableCallSite
 * handles whose bootstrap is c. The static initializer fills encodedStrings first and then builds
 * the presets through the decodeCall methods. CallSiteLinker keeps one shared slot per caller for
 * each linked handle, or for the linkage error raised while linking it.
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

public class AddressFilters {

   /**
    * The resolved address every candidate is compared against; its concrete class also decides
    * whether the IPv4 or IPv6 rules apply.
    */
   private final InetAddress address;
   /**
    * Bit count parsed from the text after the separator, or noPrefix when the filter has no such
    * part.
    */
   private final int prefixLength;
   /**
    * When set, matches uses InetAddress.equals and ignores fullBytes and the mask.
    */
   private final boolean exactMatch;
   /**
    * Number of leading bytes that matches compares whole: the prefix divided by bitsPerByte with
    * integer division, so any leftover bits are handled by the mask.
    */
   private final int fullBytes;
   /**
    * These static ints and longs are computed with shifts, bit reversals and masks in textual
    * order, before the static block runs. The constructor and matches read them as part counts,
    * indexes and true-or-false flags, and the longs serve as keys for the decodeCall methods.
    */
   private static int separatorFlag = 0 >>> 12 | 0 << ~12 + 1;
   private static int allBits = -1 >>> 220 | -1 << ~220 + 1;
   private static long separatorKey = Long.reverse(8333306503212303053L);
   public static final AddressFilters PRESET_ONE;
   private static int twoPartCount = Integer.reverse(1073741824);
   private static int addressIndex = (0 >>> 243 | 0 << ~243 + 1) & ~0;
   private static int oneIndex = 1024 >>> 170 | 1024 << -170;
   private static int noPrefix = -1 >>> 52 | -1 << ~52 + 1;
   private static int prefixedPartCount = (1 >>> 63 | 1 << -63) & ~0;
   private static int ipv4MaxBits = Integer.reverse(67108864);
   private static int ipv4ExactFlag = (8 >>> 131 | 8 << ~131 + 1) & ~0;
   private static int ipv4PrefixFlag = 0 >>> 193 | 0 << ~193 + 1;
   private static int ipv6PartCount = (134217728 >>> 122 | 134217728 << -122) & ~0;
   private static int ipv6MaxBits = Integer.reverse(16777216);
   private static int ipv6ExactFlag = 268435456 >>> 188 | 268435456 << -188;
   private static int ipv6PrefixFlag = Integer.reverse(0);
   private static int messageCode = 2048 >>> 11 | 2048 << -11;
   private static long messageKey = Long.reverse(8333306503212303053L);
   private static int allBytes = Integer.reverse(-1);
   private static int bitsPerByte = Integer.reverse(268435456);
   private static int mismatchValue = Integer.reverse(0);
   private static int maskSource = Integer.reverse(16711680);
   private static int bitIndexMask = 57344 >>> 109 | 57344 << -109;
   private static int startIndex = (0 >>> 239 | 0 << -239) & ~0;
   private static int mismatchFlag = Integer.reverse(0);
   private static int matchFlag = Integer.reverse(Integer.MIN_VALUE);
   private static int mismatchFlagAlt = Integer.reverse(0);
   private static int wholeByteMatch = Integer.reverse(Integer.MIN_VALUE);
   private static int cacheSize = Integer.reverse(-1610612736);
   private static int stringCount = 83886080 >>> 88 | 83886080 << -88;
   private static int siteKey = 524288 >>> 50 | 524288 << -50;
   private static long addressKeyHigh = Long.reverse(8189191315136447181L);
   private static long addressKeyLow = Long.reverse(144115188075855872L);
   private static int prefixSiteKey = Integer.reverse(-1073741824);
   private static long prefixKeyHigh = Long.reverse(8189191315136447181L);
   private static long prefixKeyLow = Long.reverse(144115188075855872L);
   private static int hostSiteKey = Integer.reverse(536870912);
   private static int hostKeyMask = -1 >>> 38 | -1 << ~38 + 1;
   private static long hostKey = Long.reverse(8333306503212303053L);
   public static final AddressFilters PRESET_TWO;
   public static final AddressFilters PRESET_THREE;
   /**
    * Per-index cache of decrypted text; a null slot means a has not yet decrypted that index.
    */
   private static String[] decodedStrings = new String[cacheSize];
   /**
    * Base64 ciphertext filled by initEncodedStrings before the presets are built; a decodes each
    * entry from here.
    */
   private static String[] encodedStrings = new String[stringCount];
   private static long cipherKey;

   /**
    * When the two addresses are of different classes, such as IPv4 against IPv6, returns the flag
    * in mismatchValue, so raw byte arrays of different lengths are never compared. A null argument
    * fails with NullPointerException at getClass.
    */
   public boolean matches(InetAddress other) {
      if (!this.address.getClass().equals(other.getClass())) {
         return mismatchValue != 0;
      } else if (this.exactMatch) {
         return other.equals(this.address);
      } else {
         // getAddress gives the raw bytes in network order, most significant first, so comparing
         // from index 0 checks the highest bits of the prefix first.
         byte[] otherBytes = other.getAddress();
         byte[] ownBytes = this.address.getAddress();
         // mask for the bits of the partially covered byte
         byte mask = (byte)(maskSource >> (this.prefixLength & bitIndexMask));

         // Whole bytes are compared first. Any differing byte, or either array being too short for
         // the index, ends the test at once with mismatchFlag.
         for(int index = startIndex; index < this.fullBytes; index++) {
            if (otherBytes.length <= index || ownBytes.length <= index || otherBytes[index] != ownBytes[index]) {
               return mismatchFlag != 0;
            }
         }

         // A zero mask means the prefix ended on a byte boundary, so the whole-byte loop has
         // already decided the result.
         if (mask != 0) {
            // Only the masked bits of the byte after the full ones are compared. The bounds checks
            // keep a prefix that reaches past the end of either array from throwing.
            return this.fullBytes < otherBytes.length && this.fullBytes < ownBytes.length
                  && (otherBytes[this.fullBytes] & mask) == (ownBytes[this.fullBytes] & mask)
               ? (matchFlag & 1) != 0
               : (mismatchFlagAlt & 1) != 0;
         } else {
            return wholeByteMatch != 0;
         }
      }
   }

   // Decrypts and caches the encoded string at the given index
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The passed key is XORed with two fixed values to give the 64-bit DES key;
      // initEncodedStrings derives its key the same way.
      long mixedKey = key ^ 0x40L;
      long desKey = mixedKey ^ 0x4c529fd060199bacL;
      // Decryption runs once per index, and later calls return the cached string.
      if (decodedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            byte[] transformation = new byte[]{
               (byte)(17 + 51),
               (byte)(23 + 46),
               (byte)(33 + 50),
               (byte)(12 + 35),
               (byte)(28 + 39),
               (byte)(39 + 27),
               (byte)(38 + 29),
               (byte)(30 + 17),
               (byte)(14 + 66),
               (byte)(62 + 13),
               (byte)(13 + 54),
               (byte)(17 + 66),
               (byte)(11 + 42),
               (byte)(66 + 14),
               (byte)(34 + 63),
               (byte)(81 + 19),
               100,
               (byte)(15 + 90),
               110,
               (byte)(66 + 37)
            };
            // The transformation and key-factory names are built from byte arrays at run time. If
            // the provider cannot supply either one, the checked exception is replaced by a
            // RuntimeException carrying a decrypted message.
            cipher = Cipher.getInstance(new String(transformation, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte)(60 + 23)}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(
               MessageDecoder.decrypt(
                  "\u0172\u017f\u017e\u0141\u0181\u017d\u0178\u0181\u018c\u017b\u0148\u017d\u0183\u017d\u0191\u014d\u04df\u04e6\u04c9\u04dd\u04e7\u04c7\u04d6\u04e5\u04c2\u04e5\u04bc\u04be\u04bf\u04f1",
                  (byte)72,
                  66
                  )
            );
         }

         // The key is split into eight bytes, most significant first. For i equal to 1, the shift
         // left by 8 drops the top byte and the shift right by 56 keeps what was the second byte,
         // so keyBytes[1] holds bits 55 down to 48.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(desKey >>> 56);

         for(byte i = 1; i < 8; i++) {
            keyBytes[i] = (byte)(desKey << i * 8 >>> 56);
         }

         // Mode 2 is Cipher.DECRYPT_MODE. The Base64 text is decoded to bytes, decrypted, and read
         // as UTF-8 before it is cached.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
      }

      // An index outside the arrays throws ArrayIndexOutOfBoundsException, and bad ciphertext
      // surfaces as the checked padding or block-size exceptions declared above.
      return decodedStrings[index];
   }

   // Bootstrap that links the call sites to the static decryption method
   private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
      // Looks up a static method of this class by a name and descriptor built at run time, adapts
      // it to the requested type with asType, and wraps it in a MutableCallSite. Any failure
      // becomes a RuntimeException whose message includes the requested name and type.
      try {
         MutableCallSite callSite = new MutableCallSite(
            lookup.findStatic(
               AddressFilters.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(FormatStringDecryptor.unscramble("\u04fb\u051d\u051f\u04ff\u0523\u0542\u053a\u0550\u053c\u050b\u0549\u053f\u054d\u0547\u0510\u0535\u0557\u0556\u054e\u0554\u054e\u0523", (byte)23, 70), AddressFilters.class.getClassLoader())
            ).asType(type)
         );
         return callSite;
      } catch (Exception e) {
         throw new RuntimeException(
            CipherInitErrors.decode("\u0110\u011d\u011c\u00df\u011f\u011b\u0116\u011f\u012a\u0119\u00e6\u011b\u0121\u011b\u012f\u00eb\u047d\u0484\u0467\u047b\u0485\u0465\u0474\u0483\u0460\u0483\u045a\u045c\u045d\u048f\u0105", (byte)23, 65) + name + DefaultKeys.decode("\u00e7", (byte)23, 65) + type.toString(), e
         );
      }
   }

   private static void initEncodedStrings() {
      try {
         // Sets cipherKey, derives a DES key the same way a does, and opens a decrypting Cipher.
         cipherKey = -5530360869053291122L;
         long desKey = cipherKey ^ 0x4c529fd060199bacL;
         Cipher cipher = Cipher.getInstance(
            new String(new byte[]{(byte)(14 + 54), (byte)(45 + 24), (byte)(20 + 63), (byte)(18 + 29), 67, (byte)(30 + 36), (byte)(46 + 21), (byte)(30 + 17), (byte)(11 + 69), (byte)(32 + 43), (byte)(44 + 23), 83, (byte)(51 + 2), (byte)(68 + 12), (byte)(54 + 43), (byte)(84 + 16), (byte)(98 + 2), (byte)(55 + 50), (byte)(98 + 12), (byte)(90 + 13)}, StandardCharsets.UTF_8)
         );
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte)(62 + 21)}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(desKey >>> 56);

         for(byte i = 1; i < 8; i++) {
            keyBytes[i] = (byte)(desKey << i * 8 >>> 56);
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

         // With rounds at one, only round 0 runs, so case 0 alone fills slots 0 through 4 of
         // encodedStrings.
         int rounds = 1;
         for(int round = 0; round < rounds; round++) {
            switch(round) {
               case 0:
                  // Each entry comes from a different helper's static method; the results are the
                  // Base64 inputs that a later decrypts.
                  encodedStrings[0] = TextDecoder.decrypt("\u01bc\u01c0\u01ba\u01a0\u01e5\u01a2\u01e3\u01d6\u01b2\u01e4\u01ea\u01b1", (byte)117, 66);
                  encodedStrings[1] = KeyDecoder.decrypt(
                     "\u01cb\u01b2\u01b8\u01c6\u01b3\u01e4\u01b4\u01c9\u01a5\u01e9\u01d4\u01da\u01e5\u01e1\u01e1\u01f0\u01ae\u01ca\u01c5\u01ea\u01ea\u01b2\u01b4\u01f4\u01c3\u01d3\u01f7\u01d2\u01b6\u01ea\u01bc\u01da\u01d5\u01ce\u0205\u01d5\u01d7\u01f1\u0200\u01c9\u01e7\u01e7\u01f6\u01d1",
                     (byte)117,
                     66
                     );
                  encodedStrings[2] = ClickStringDecryptor.decode(
                     "\u01e3\u01d3\u0196\u01e5\u019c\u01e5\u01e0\u01c4\u01b3\u01c8\u01cd\u01c4\u01ad\u01da\u01ef\u01a9\u01f0\u01d0\u01c1\u01b5\u01c2\u01e5\u01bc\u01bd", (byte)117, 65
                     );
                  encodedStrings[3] = LabelStringDecryptor.unscramble("\u0569\u05a5\u0575\u0576\u05a4\u0569\u056b\u0585\u058c\u0588\u058c\u05af\u0582\u0581\u05a1\u0593\u0571\u057a\u056e\u057b\u05bc\u0587\u0584\u0585", (byte)117, 70);
                  encodedStrings[4] = ValueDecoder.decipher("\u0546\u054c\u054f\u058f\u057d\u056c\u0587\u0554\u0564\u0591\u058e\u058a\u057a\u0596\u0574\u0565\u0554\u058c\u0579\u058d\u055b\u05a0\u0567\u0568", (byte)117, 67);
                  break;
               case 1:
                  encodedStrings[0] = DefaultKeys.decipher("\u058b\u054e\u0566\u0550\u054c\u0591\u0551\u057e\u054d\u055f\u0581\u055c", (byte)117, 67);
                  encodedStrings[1] = FormatStringDecryptor.decrypt(
                     "\u01cb\u01b2\u01b8\u01c6\u01b3\u01e4\u01b4\u01c9\u01a5\u01e9\u01d4\u01da\u01e5\u01e1\u01e1\u01f0\u01ae\u01ca\u01c5\u01ea\u01ea\u01b2\u01b4\u01f4\u01c3\u01d3\u01f7\u01d2\u01b6\u01ea\u01bc\u01da\u01cd\u01ce\u01ce\u01e5\u01ff\u01c7\u01c1\u01c0\u01c2\u01cb\u01cb\u01d1", (byte)117, 66
                     );
                  encodedStrings[2] = CommandStringDecryptor.decipher("\u058e\u057e\u0541\u0590\u0547\u0590\u058b\u056f\u055e\u0573\u0578\u0564\u0556\u0568\u0599\u059c\u0575\u058a\u0588\u0593\u057e\u05a0\u0567\u0568", (byte)117, 67);
                  encodedStrings[3] = EntryDecoder.unscramble(
                     "\u0569\u05a5\u0575\u0576\u05a4\u0569\u056b\u0585\u058c\u0588\u058f\u0595\u058f\u0586\u0592\u05b4\u0583\u0587\u058c\u058f\u057d\u059d\u0595\u059e\u058d\u059e\u05a1\u05c1\u05a0\u05a2\u05a4\u05c7", (byte)117, 70
                     );
                  encodedStrings[4] = RecordDecoder.decode("\u019b\u01a1\u01a4\u01e4\u01d2\u01c1\u01dc\u01a9\u01b9\u01e6\u01e3\u01da\u01b9\u01ca\u01e4\u01d0\u01e5\u01f2\u01ef\u01b3\u01af\u01e7\u01aa\u01cd\u01ba\u01da\u01ae\u01b7\u01f2\u01ec\u0200\u01d6", (byte)117, 65);
                  break;
               case 2:
                  encodedStrings[0] = BlockDecoder.decode(
                     "\u01b7\u01b6\u01e1\u01df\u01c5\u01bc\u01c0\u01d8\u01c0\u01c0\u01e6\u01ac\u01ce\u01e9\u01d9\u01c2\u01c0\u01c0\u01ad\u01ae\u01f0\u01b4\u01f1\u01ec\u01cf\u01ba\u01d3\u01b3\u01ba\u01cb\u01de\u01f0", (byte)117, 65
                     );
                  break;
               case 4:
                  encodedStrings[0] = FormatStringDecryptor.decode("\u01c1\u01af\u01e3\u01de\u01d9\u01c2\u01c2\u01db\u01a0\u01bf\u01a7\u01b1", (byte)117, 65);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         // rethrow lets any Throwable, checked or not, leave this method without a throws clause,
         // so a failure here aborts class initialization.
         throw rethrow(thrown);
      }
   }

   /**
    * Parses text that is either a host alone, or a host, the separator and a prefix.
    * InetAddress.getByName accepts literal addresses and may look up a host name, throwing
    * UnknownHostException when it cannot resolve it.
    */
   public AddressFilters(String filter) throws UnknownHostException {
      // split takes a regular expression, so the decoded separator is read as a pattern rather
      // than as plain text.
      String[] parts = filter.split(decodeCall3(separatorFlag & allBits, separatorKey));
      String host;
      // A prefix is taken only when the split yields exactly twoPartCount parts; any other count
      // treats the whole input as the host. A non-numeric prefix throws NumberFormatException.
      if (parts.length == twoPartCount) {
         host = parts[addressIndex];
         this.prefixLength = Integer.parseInt(parts[oneIndex]);
      } else {
         host = filter;
         this.prefixLength = noPrefix;
      }

      this.address = InetAddress.getByName(host);
      // exactMatch is chosen between two per-family flags. The choice depends on whether the part
      // count equals prefixedPartCount (ipv6PartCount for IPv6) and whether the prefix differs
      // from that family's bit constant.
      if (this.address instanceof Inet4Address) {
         this.exactMatch = parts.length == prefixedPartCount && this.prefixLength != ipv4MaxBits
            ? (ipv4PrefixFlag & 1) != 0
            : (ipv4ExactFlag & 1) != 0;
      } else {
         // Any address class other than the IPv4 and IPv6 subclasses is rejected with an
         // IllegalArgumentException that names the class.
         if (!(this.address instanceof Inet6Address)) {
            throw new IllegalArgumentException(decodeCall4(messageCode, messageKey) + this.address.getClass().getCanonicalName());
         }

         this.exactMatch = parts.length == ipv6PartCount && this.prefixLength != ipv6MaxBits
            ? (ipv6PrefixFlag & 1) != 0
            : (ipv6ExactFlag & 1) != 0;
      }

      // Relies on exactMatch having been set in both branches above.
      this.fullBytes = this.exactMatch ? allBytes : this.prefixLength / bitsPerByte;
   }

   /**
    * The unchecked cast targets a type variable that is erased at run time, so the compiler
    * accepts throwing a checked exception here. The RuntimeException return type lets callers
    * write throw rethrow(x) to end control flow.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Links its call site on first use and keeps it in cell 0. Concurrent first callers may each
    * bootstrap, but keep stores only the first result and hands that one to every caller. The
    * target must have type (int, long) String exactly, since invokeExact rejects any other type
    * with WrongMethodTypeException.
    */
   private static String decodeCall0(int code, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
         } catch (LinkageError error) {
            // A link failure is stored as well, so every later call rethrows the same LinkageError
            // instead of retrying.
            linked = CallSiteLinker.keep(0, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(code, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Cell 1 is shared by every decodeCall method, so the bootstrap method c is looked up only
    * once.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinker linked = CallSiteLinker.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(
               1,
               MethodHandles.lookup()
                  .findStatic(AddressFilters.class, "c", bootstrapType()),
               null
            );
         } catch (ReflectiveOperationException error) {
            // Reflective failures are mapped by failure to the matching LinkageError before being
            // cached.
            linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(1, null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   /**
    * Lookup, name and type in, Object out: the signature under which c is looked up.
    */
   private static MethodType bootstrapType() {
      Class[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * The (int, long) to String type that each call site must have; site checks the bootstrap's
    * result against it.
    */
   private static MethodType decodeType() {
      Class[] parameters = new Class[]{int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same pattern as decodeCall0, using its own cell 2.
    */
   private static String decodeCall1(int code, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(code, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String decodeCall2(int code, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decodeType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(code, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Passes the same name string as decodeCall0 but keeps its own cell 4, so it gets a separate
    * call site.
    */
   private static String decodeCall3(int code, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(code, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Same pattern on cell 5; the constructor uses it only for the unsupported-address-class
    * message.
    */
   private static String decodeCall4(int code, long key) {
      CallSiteLinker linked = CallSiteLinker.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(code, key);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   static {
      // Must run before the presets are built, because their text is decrypted from
      // encodedStrings.
      initEncodedStrings();
      try {
         // Each key argument is formed from the static long fields by XOR or masking. A preset
         // host that cannot be resolved makes class loading fail with a RuntimeException.
         PRESET_ONE = new AddressFilters(decodeCall0(siteKey, addressKeyHigh ^ addressKeyLow));
         PRESET_TWO = new AddressFilters(decodeCall1(prefixSiteKey, prefixKeyHigh ^ prefixKeyLow));
         PRESET_THREE = new AddressFilters(decodeCall2(hostSiteKey & hostKeyMask, hostKey));
      } catch (UnknownHostException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * One immutable record per cell, holding either a linked value or the LinkageError raised while
    * linking it.
    */
   private static final class CallSiteLinker {

      /**
       * Six cells: 0 and 2 to 5 for the decodeCall methods, and 1 for the bootstrap handle.
       */
      static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(6);
      final Object value;
      final LinkageError error;

      CallSiteLinker(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static CallSiteLinker keep(int cell, Object value, LinkageError error) {
         // compareAndSet against null means the first stored record wins. The return reads the
         // cell back, so a losing caller gets the winner's record, not its own.
         cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
         return cells.get(cell);
      }

      /**
       * Rethrows a cached error on every call, so a failed link stays failed for the life of the
       * class.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls the bootstrap with lookup, name and type, then requires a CallSite whose target type
       * equals the requested type in arguments[2]. Errors pass through unchanged, and other
       * throwables are wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else {
               CallSite callSite = (CallSite)made;
               if (!callSite.getTarget().type().equals(arguments[2])) {
                  throw new WrongMethodTypeException();
               } else {
                  return made;
               }
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               Object result = bootstrap.invokeWithArguments(arguments);
               Object constantType = arguments[2];
               return MethodHandles.identity((Class<?>)constantType).invoke(result);
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * A LinkageError cause is returned as is. Otherwise the default IncompatibleClassChangeError
       * is replaced by a narrower error for a missing access, method or field. Its cause is set to
       * the original cause, or to the exception itself when there is none.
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
       * The same unchecked rethrow as rethrow, used for throwables raised by invokeExact in the
       * decodeCall methods.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
