/*
 * Rewrites placeholder tokens in text into forms of the running server's implementation package
 * name, and holds the string table those placeholders and replacements come from. At class
 * initialisation the static block sets the numeric index, key and mask fields, allocates and fills
 * the encrypted string table, compiles the placeholder pattern and derives three package variants
 * from the server class's package. Every string the class needs is fetched through a per-slot
 * call-site wrapper, which links once through a bootstrap method bound to the decrypting method
 * and caches the result in a shared atomic cell array. replacePlaceholders relies on all of this
 * having finished, so it can be used only after class initialisation succeeds.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.Bukkit;

/**
 * All state is static and set once in the static initialiser; the private constructor keeps the
 * class from being instantiated.
 */
public final class StringDecoder3 {

   /**
    * The int and long fields below are arguments for the string call-site methods: each call
    * passes an int table index and a long key, usually formed as index & mask or key ^ mask, and
    * the static block assigns every one of them before any string is fetched.
    */
   private static long dottedReplacementKey;
   private static long fourthPlaceholderKey;
   private static int shortSecondReplacementIndex;
   private static long underscoredTargetKeyMask;
   private static long thirdPlaceholderKeyMask;
   private static long keySeed;
   private static int fourthPlaceholderIndex;
   private static long thirdPlaceholderKey;
   private static long shortSecondTargetKey;
   private static long messageKey;
   private static long separatorKey;
   private static int secondPlaceholderIndex;
   private static int fourthPlaceholderCase;
   private static int separatorIndex;
   private static long shortSecondTargetKeyMask;
   private static int firstPlaceholderMask;
   private static long patternKeyMask;
   private static int dottedReplacementIndex;
   private static long dottedTargetKey;
   private static int patternIndex;
   private static long fourthPlaceholderKeyMask;
   private static int shortFirstTargetMask;
   private static final String packageUnderscored;
   private static int encryptedCount;
   private static int dottedTargetMask;
   private static int separatorChar;
   private static long messageKeyMask;
   private static int firstPlaceholderCase;
   private static int shortSecondReplacementMask;
   private static final String packageDotted;
   private static int firstPlaceholderIndex;
   private static long dottedReplacementKeyMask;
   private static int underscoredTargetIndex;
   private static int dottedTargetIndex;
   private static int probeMask;
   private static int messageIndex;
   private static long secondPlaceholderKeyMask;
   private static long shortSecondReplacementKey;
   private static long firstPlaceholderKey;
   /**
    * Lazily filled decryption results, indexed like encryptedStrings; a null slot means that entry
    * has not been decrypted yet.
    */
   private static String[] decryptedCache;
   private static int shortFirstTargetIndex;
   private static int cacheSize;
   private static int secondPlaceholderCase;
   private static long underscoredTargetKey;
   /**
    * Base64 cipher text per string index, written by initEncryptedStrings and read by the
    * decrypting method.
    */
   private static String[] encryptedStrings;
   /**
    * Integer.reverse(Integer.MIN_VALUE) moves the top bit to bit 0, giving 1, so the first capture
    * group of the placeholder pattern is read.
    */
   private static int groupIndex = Integer.reverse(Integer.MIN_VALUE);
   private static int thirdPlaceholderIndex;
   private static long shortFirstReplacementKey;
   private static final String packageShort;
   private static long shortFirstTargetKey;
   private static final String serverPackage;
   private static int unmatchedCase;
   private static int shortSecondTargetIndex;
   private static long separatorKeyMask;
   /**
    * Rotating 0 by any amount leaves 0, so this always starts as 0.
    */
   private static int encodedTable = 0 >>> 129 | 0 << ~129 + 1;
   private static int shortFirstReplacementIndex;
   private static long probeKey;
   private static int shortFirstReplacementMask;
   private static int thirdPlaceholderCase;
   private static long patternKey;
   private static long underscoredReplacementKey;
   private static int underscoredReplacementIndex;
   private static long secondPlaceholderKey;
   /**
    * Compiled once in the static block from a fetched pattern string; Pattern is immutable, so
    * concurrent callers can share it.
    */
   private static final Pattern placeholderPattern;

   // Bootstrap for the string call sites: binds them to the decrypting method "a".
   private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
      // The MutableCallSite target is adapted with asType to the type the call site asked for; if
      // the found method's descriptor cannot be converted to that type, the exception is caught
      // below.
      try {
         return new MutableCallSite(
            caller.findStatic(
                  StringDecoder3.class,
                  new String(new byte[]{97}, StandardCharsets.UTF_8),
                  MethodType.fromMethodDescriptorString(
                     StringDecoder10Helper3.decode("", (byte) 1, 66),
                     StringDecoder3.class.getClassLoader()
                  )
               )
               .asType(type)
         );
      } catch (Exception e) {
         // Any lookup or type failure is wrapped with the requested name and type appended to the
         // message, so the failing site can be identified.
         throw new RuntimeException(MessageDecoderHelper3.unmask("", (byte) 1, 68) + name + StringDecoder20.unmask("", (byte) 1, 68) + type.toString(), e);
      }
   }

   // Replaces each placeholder found in the input with the matching server package form.
   public static String replacePlaceholders(String input) {
      // Matcher.appendReplacement accepts a StringBuffer, which collects the text between matches
      // and the replacements in order.
      StringBuffer sb = new StringBuffer();
      Matcher matcher = placeholderPattern.matcher(input);

      while (matcher.find()) {
         // Only the captured group is compared against the known placeholders, not the whole
         // match.
         String p = matcher.group(groupIndex);
         probe(encodedTable & probeMask, probeKey);
         // Starts from unmatchedCase, which is Integer.reverse(-1) = -1, so any unrecognised group
         // falls through to the default branch of the second switch and throws.
         int i = unmatchedCase;
         // Switching on hashCode and then calling equals keeps two different strings with the same
         // hash from being mistaken for each other. With the case fields traced through
         // Integer.reverse, the first branch yields 1, the second 0, the third 2 (reverse of 2^30
         // is 2) and the fourth 3 (reverse of 0xC0000000 is 3).
         switch (p.hashCode()) {
            case 3519:
               if (p.equals(firstPlaceholder(firstPlaceholderIndex & firstPlaceholderMask, firstPlaceholderKey))) {
                  i = firstPlaceholderCase;
               }
               break;
            case 109204:
               if (p.equals(secondPlaceholder(secondPlaceholderIndex, secondPlaceholderKey ^ secondPlaceholderKeyMask))) {
                  i = secondPlaceholderCase;
               }
               break;
            case 109808:
               if (p.equals(thirdPlaceholder(thirdPlaceholderIndex, thirdPlaceholderKey ^ thirdPlaceholderKeyMask))) {
                  i = thirdPlaceholderCase;
               }
               break;
            case 351608024:
               if (p.equals(fourthPlaceholder(fourthPlaceholderIndex, fourthPlaceholderKey ^ fourthPlaceholderKeyMask))) {
                  i = fourthPlaceholderCase;
               }
               break;
            default:
               break;
         }

         String replacement;
         // Case numbers 0 to 3 select the dotted, underscored, unchanged and shortened package
         // forms built in the static block.
         switch (i) {
            case 0:
               replacement = packageDotted;
               break;
            case 1:
               replacement = packageUnderscored;
               break;
            case 2:
               replacement = serverPackage;
               break;
            case 3:
               replacement = packageShort;
               break;
            default:
               // The unknown placeholder text is appended to the fetched message so the caller
               // sees which token was rejected.
               throw new IllegalArgumentException(invalidPlaceholderMessage(messageIndex, messageKey ^ messageKeyMask) + p);
         }

         // A separator is appended only when there is text after the match and the next character
         // is not already separatorChar. An empty replacement or a match at the end of the input
         // gets none, so no dangling separator is produced.
         if (!replacement.isEmpty() && matcher.end() < input.length() && input.charAt(matcher.end()) != separatorChar) {
            replacement = replacement + separator(separatorIndex, separatorKey ^ separatorKeyMask);
         }

         // quoteReplacement keeps any $ or backslash in a package name from being read as a group
         // reference by appendReplacement.
         matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
      }

      // Copies the text after the last match; with no matches the result equals the input.
      matcher.appendTail(sb);
      return sb.toString();
   }

   // Decrypts and caches the string at the given index; looked up by name from the bootstrap.
   private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The key is a fixed transform of the seed passed by the call site, so each site's seed
      // yields its own DES key.
      long key = seed ^ 0x5eL ^ 0x3487b1c59e656d45L;
      // Decryption runs only on the first request for an index; later calls return the cached
      // string without touching the cipher.
      if (decryptedCache[index] == null) {
         Object descipher;
         Object scipher;
         try {
            // New Cipher and SecretKeyFactory instances are created per decryption, because Cipher
            // objects hold state and are not shared across threads.
            descipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            scipher = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            // Failure to obtain either primitive is turned into an unchecked exception, so callers
            // do not handle provider errors themselves.
            throw new RuntimeException(ConfigStringDecoder.reveal("", (byte) 73, 65));
         }

         // The long key is split into eight bytes, most significant first: for key
         // 0x0102030405060708, bytes[0] = 0x01 and bytes[3] = (key << 24) >>> 56 = 0x04, giving 01
         // through 08.
         byte[] bytes = new byte[8];
         bytes[0] = (byte)(key >>> 56);

         for (int i2 = 1; i2 < 8; i2++) {
            bytes[i2] = (byte)(key << i2 * 8 >>> 56);
         }

         ((Cipher)descipher).init(2, ((SecretKeyFactory)scipher).generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
         // Mode 2 passed to init above is Cipher.DECRYPT_MODE. The table entry is Base64-decoded,
         // decrypted and read as UTF-8; a null table entry or bad padding fails here and leaves
         // the cache slot null.
         decryptedCache[index] = new String(((Cipher)descipher).doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
      }

      // Indices outside the 16-entry cache raise ArrayIndexOutOfBoundsException before any
      // decryption.
      return decryptedCache[index];
   }

   private StringDecoder3() {
   }

   private static void initEncryptedStrings() {
      try {
         // keySeed is assigned here rather than at declaration, so it only holds this value once
         // the static block reaches this call.
         keySeed = 3063962103686794889L;
         long key = keySeed ^ 0x3487b1c59e656d45L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory scipher = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         byte[] bytes = new byte[8];
         bytes[0] = (byte)(key >>> 56);

         for (int i = 1; i < 8; i++) {
            bytes[i] = (byte)(key << i * 8 >>> 56);
         }

         cipher.init(2, scipher.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));

         // The loop runs once with i = 0, so the case 0 branch fills table slots 0 to 15, matching
         // the table length of 16.
         for (int i = 0; i < 1; i++) {
            switch (i) {
               case 0:
                  encryptedStrings[0] = ErrorMessageDecoder.restore("", (byte) 110, 70);
                  encryptedStrings[1] = StringDecoder13Helper.restore("", (byte) 110, 70);
                  encryptedStrings[2] = StringDecoder05.restore("", (byte) 110, 70);
                  encryptedStrings[3] = StringDecoder17Helper3.unmask("", (byte) 110, 68);
                  encryptedStrings[4] = MethodTypeCodec.decipher("", (byte) 110, 67);
                  encryptedStrings[5] = StringDecoder03.decode("", (byte) 110, 66);
                  encryptedStrings[6] = StringDecoder14.decode("", (byte) 110, 66);
                  encryptedStrings[7] = StringDecoder16Helper.decipher("", (byte) 110, 67);
                  encryptedStrings[8] = CommandStringDecoder.restore("", (byte) 110, 70);
                  encryptedStrings[9] = StringDecoder16Helper.decode("", (byte) 110, 66);
                  encryptedStrings[10] = StringDecoder03.restore("", (byte) 110, 70);
                  encryptedStrings[11] = StringDecoder11.unmask("", (byte) 110, 68);
                  encryptedStrings[12] = StringDecoder02.unscramble("", (byte) 110, 69);
                  encryptedStrings[13] = StringDecoder27.unmask("", (byte) 110, 68);
                  encryptedStrings[14] = StringDecoder07.unmask("", (byte) 110, 68);
                  encryptedStrings[15] = CommandStringDecoder.decipher("", (byte) 110, 67);
                  break;
               case 1:
                  encryptedStrings[0] = StringDecoderK.unscramble("", (byte) 110, 69);
                  encryptedStrings[1] = StringDecoder26.decipher("", (byte) 110, 67);
                  encryptedStrings[2] = StringDecoder20.unmask("", (byte) 110, 68);
                  encryptedStrings[3] = StringDecoder24.unmask("", (byte) 110, 68);
                  encryptedStrings[4] = StringDecoder20.reveal("", (byte) 110, 65);
                  encryptedStrings[5] = StringDecoder05.unmask("", (byte) 110, 68);
                  encryptedStrings[6] = StringDecoder24.decipher("", (byte) 110, 67);
                  encryptedStrings[7] = StringDecoder15.restore("", (byte) 110, 70);
                  encryptedStrings[8] = StringDecoder14.restore("", (byte) 110, 70);
                  encryptedStrings[9] = StringDecoder02.reveal("", (byte) 110, 65);
                  encryptedStrings[10] = StringDecoder20.restore("", (byte) 110, 70);
                  encryptedStrings[11] = MethodTypeCodec.unscramble("", (byte) 110, 69);
                  encryptedStrings[12] = AliasStringDecoder.reveal("", (byte) 110, 65);
                  encryptedStrings[13] = MuteStringDecoder.unmask("", (byte) 110, 68);
                  encryptedStrings[14] = MessageDecoderHelper3.unscramble("", (byte) 110, 69);
                  encryptedStrings[15] = AliasStringDecoder.decode("", (byte) 110, 66);
                  break;
               case 2:
                  encryptedStrings[0] = StringDecoder10Helper3.reveal("", (byte) 110, 65);
                  break;
               case 3:
               default:
                  break;
               case 4:
                  encryptedStrings[0] = StringDecoder12Helper3.unmask("", (byte) 110, 68);
                  break;
            }
         }
      } catch (Throwable thrown) {
         // rethrow lets any checked exception from cipher setup escape this method unwrapped, and
         // it surfaces from the static block as a class initialisation failure.
         throw rethrow(thrown);
      }
   }

   static {
      // Integer.reverse(-1) is still -1, so probeMask keeps every bit of the value it is ANDed
      // with.
      probeMask = Integer.reverse(-1);
      probeKey = Long.reverse(-1481330384136920748L);
      unmatchedCase = Integer.reverse(-1);
      // An expression of the form x >>> n | x << -n is Integer.rotateRight(x, n), since int shift
      // counts are taken mod 32; ~n + 1 is another way of writing -n, and & ~0 changes nothing.
      // For example 2 rotated by 65 (65 mod 32 = 1) gives 2 >>> 1 = 1, while 2 << 31 overflows to
      // 0, so this index is 1.
      secondPlaceholderIndex = 2 >>> 65 | 2 << -65;
      secondPlaceholderKey = Long.reverse(-7966513847550434988L);
      secondPlaceholderKeyMask = Long.reverse(8791026472627208192L);
      secondPlaceholderCase = Integer.reverse(0);
      firstPlaceholderIndex = 64 >>> 69 | 64 << ~69 + 1;
      firstPlaceholderMask = -1 >>> 97 | -1 << ~97 + 1;
      firstPlaceholderKey = Long.reverse(-1481330384136920748L);
      firstPlaceholderCase = Integer.reverse(Integer.MIN_VALUE);
      thirdPlaceholderIndex = Integer.reverse(-1073741824);
      thirdPlaceholderKey = Long.reverse(-7966513847550434988L);
      thirdPlaceholderKeyMask = Long.reverse(8791026472627208192L);
      thirdPlaceholderCase = Integer.reverse(1073741824);
      fourthPlaceholderIndex = Integer.reverse(536870912);
      fourthPlaceholderKey = Long.reverse(-7966513847550434988L);
      fourthPlaceholderKeyMask = Long.reverse(8791026472627208192L);
      fourthPlaceholderCase = Integer.reverse(-1073741824);
      messageIndex = 40 >>> 163 | 40 << -163;
      messageKey = Long.reverse(-7966513847550434988L);
      messageKeyMask = Long.reverse(8791026472627208192L);
      separatorChar = 23 >>> 95 | 23 << -95;
      separatorIndex = (-1073741824 >>> 157 | -1073741824 << -157) & ~0;
      separatorKey = Long.reverse(-7966513847550434988L);
      separatorKeyMask = Long.reverse(8791026472627208192L);
      // Integer.MIN_VALUE rotated right by 187 (27 mod 32) gives 2^31 >>> 27 = 16, and 65536
      // rotated by 108 (12 mod 32) also gives 16, so the cache and the encrypted table have the
      // same length.
      cacheSize = (Integer.MIN_VALUE >>> 187 | Integer.MIN_VALUE << -187) & ~0;
      encryptedCount = 65536 >>> 108 | 65536 << -108;
      patternIndex = (234881024 >>> 121 | 234881024 << -121) & ~0;
      patternKey = Long.reverse(-7966513847550434988L);
      patternKeyMask = Long.reverse(8791026472627208192L);
      dottedTargetIndex = 64 >>> 67 | 64 << ~67 + 1;
      dottedTargetMask = (-1 >>> 138 | -1 << ~138 + 1) & ~0;
      dottedTargetKey = Long.reverse(-1481330384136920748L);
      dottedReplacementIndex = 603979776 >>> 218 | 603979776 << ~218 + 1;
      dottedReplacementKey = Long.reverse(-7966513847550434988L);
      dottedReplacementKeyMask = Long.reverse(8791026472627208192L);
      underscoredTargetIndex = Integer.reverse(1342177280);
      underscoredTargetKey = Long.reverse(-7966513847550434988L);
      underscoredTargetKeyMask = Long.reverse(8791026472627208192L);
      underscoredReplacementIndex = 45056 >>> 44 | 45056 << ~44 + 1;
      underscoredReplacementKey = Long.reverse(-1481330384136920748L);
      shortFirstTargetIndex = 12 >>> 192 | 12 << ~192 + 1;
      shortFirstTargetMask = -1 >>> 57 | -1 << -57;
      shortFirstTargetKey = Long.reverse(-1481330384136920748L);
      shortFirstReplacementIndex = (872415232 >>> 218 | 872415232 << -218) & ~0;
      shortFirstReplacementMask = -1 >>> 37 | -1 << -37;
      shortFirstReplacementKey = Long.reverse(-1481330384136920748L);
      shortSecondTargetIndex = (939524096 >>> 90 | 939524096 << ~90 + 1) & ~0;
      shortSecondTargetKey = Long.reverse(-7966513847550434988L);
      shortSecondTargetKeyMask = Long.reverse(8791026472627208192L);
      shortSecondReplacementIndex = (30 >>> 193 | 30 << ~193 + 1) & ~0;
      shortSecondReplacementMask = Integer.reverse(-1);
      shortSecondReplacementKey = Long.reverse(-1481330384136920748L);
      // Both arrays must exist before initEncryptedStrings writes to them and before any call site
      // decrypts; otherwise class initialisation fails with a NullPointerException.
      decryptedCache = new String[cacheSize];
      encryptedStrings = new String[encryptedCount];
      initEncryptedStrings();
      // The pattern is compiled only after the table is filled, because its source string is
      // fetched through a call site that reads that table.
      placeholderPattern = Pattern.compile(patternSource(patternIndex, patternKey ^ patternKeyMask));
      // Requires a server instance to be present when this class initialises; the three derived
      // forms below all start from this package name.
      serverPackage = Bukkit.getServer().getClass().getPackage().getName();
      // Each derived form uses String.replace, which swaps every occurrence of the target for the
      // replacement.
      packageDotted = serverPackage.replace(
         dottedTarget(dottedTargetIndex & dottedTargetMask, dottedTargetKey),
         dottedReplacement(dottedReplacementIndex, dottedReplacementKey ^ dottedReplacementKeyMask));
      packageUnderscored = serverPackage.replace(
         underscoredTarget(underscoredTargetIndex, underscoredTargetKey ^ underscoredTargetKeyMask),
         underscoredReplacement(underscoredReplacementIndex, underscoredReplacementKey));
      // The short form applies two replacements in sequence, so the second replace works on the
      // output of the first.
      packageShort = serverPackage.replace(
            shortFirstTarget(shortFirstTargetIndex & shortFirstTargetMask, shortFirstTargetKey),
            shortFirstReplacement(shortFirstReplacementIndex & shortFirstReplacementMask, shortFirstReplacementKey))
         .replace(
            shortSecondTarget(shortSecondTargetIndex, shortSecondTargetKey ^ shortSecondTargetKeyMask),
            shortSecondReplacement(shortSecondReplacementIndex & shortSecondReplacementMask, shortSecondReplacementKey));
   }

   /**
    * The unchecked cast to the type variable is erased, so any Throwable, checked or not, is
    * thrown as is; the RuntimeException return type exists only so callers can write throw
    * rethrow(...).
    */
   private static <_T extends Throwable> RuntimeException rethrow(Throwable t) throws _T {
      throw (_T) t;
   }

   // Each string call site is linked once through the bootstrap and cached in its own cell.
   private static String patternSource(int p0, long p1) {
      // Slot 0 of the shared cell array holds this method's linked call site or its linkage error;
      // slot 1 holds the bootstrap handle, and each later method has its own slot up to 16.
      CallSiteLinker linked = CallSiteLinker.cells.get(0);
      if (linked == null) {
         try {
            // Linking asks the bootstrap handle for a call site of type (int, long)String. keep
            // stores the first result for the slot, so concurrent first calls all use the same
            // site.
            linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(0, null, error);
         }
      }
      try {
         // invokeExact requires the int and long arguments and the String cast to match the
         // target's type exactly, which CallSiteLinker.site checks when linking.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * The handle is looked up once and cached in slot 1; a lookup failure is converted to a
    * LinkageError and thrown on this and every later call.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinker linked = CallSiteLinker.cells.get(1);
      if (linked == null) {
         try {
            // The looked-up method must be static and have the type from bootstrapType, (Lookup,
            // String, MethodType)Object.
            linked = CallSiteLinker.keep(1,
               MethodHandles.lookup().findStatic(StringDecoder3.class, "", bootstrapType()),
               null);
         } catch (ReflectiveOperationException error) {
            linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Matches the parameter and return types that the bootstrap method declares, so findStatic can
    * resolve against it.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Every string call site in this class shares this type: an int index and a long key returning
    * a String.
    */
   private static MethodType siteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Follows the same link-once-then-invoke steps as patternSource, using slot 2; the methods
    * below differ only in their slot number.
    */
   private static String dottedTarget(int p0, long p1) {
      CallSiteLinker linked = CallSiteLinker.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String dottedReplacement(int p0, long p1) {
      CallSiteLinker linked = CallSiteLinker.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String underscoredTarget(int p0, long p1) {
      CallSiteLinker linked = CallSiteLinker.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String underscoredReplacement(int p0, long p1) {
      CallSiteLinker linked = CallSiteLinker.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String shortSecondTarget(int p0, long p1) {
      CallSiteLinker linked = CallSiteLinker.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String shortSecondReplacement(int p0, long p1) {
      CallSiteLinker linked = CallSiteLinker.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(7, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String shortFirstTarget(int p0, long p1) {
      CallSiteLinker linked = CallSiteLinker.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(8, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String shortFirstReplacement(int p0, long p1) {
      CallSiteLinker linked = CallSiteLinker.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(9, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String probe(int p0, long p1) {
      CallSiteLinker linked = CallSiteLinker.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(10, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String firstPlaceholder(int p0, long p1) {
      CallSiteLinker linked = CallSiteLinker.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(11, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String secondPlaceholder(int p0, long p1) {
      CallSiteLinker linked = CallSiteLinker.cells.get(12);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(12, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(12, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String thirdPlaceholder(int p0, long p1) {
      CallSiteLinker linked = CallSiteLinker.cells.get(13);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(13, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(13, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   private static String fourthPlaceholder(int p0, long p1) {
      CallSiteLinker linked = CallSiteLinker.cells.get(14);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(14, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(14, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Slot 15 supplies the message prefix used when replacePlaceholders rejects a placeholder.
    */
   private static String invalidPlaceholderMessage(int p0, long p1) {
      CallSiteLinker linked = CallSiteLinker.cells.get(15);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(15, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(15, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Slot 16 supplies the text added after a replacement that is followed directly by other text.
    */
   private static String separator(int p0, long p1) {
      CallSiteLinker linked = CallSiteLinker.cells.get(16);
      if (linked == null) {
         try {
            linked = CallSiteLinker.keep(16, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinker.keep(16, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw CallSiteLinker.pass(thrown);
      }
   }

   /**
    * Holds either a linked value or the LinkageError raised while producing it, so a failed link
    * is remembered and rethrown instead of retried.
    */
   private static final class CallSiteLinker {
      final Object value;
      final LinkageError error;
      /**
       * Seventeen cells cover slots 0 to 16; compare-and-set on this array is what makes
       * first-time linking race-free.
       */
      static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(17);

      /**
       * Calls the bootstrap with the lookup, name and type, then checks that the result is a
       * CallSite whose target type equals the requested type in args[2]; any other outcome is
       * rejected.
       */
      static Object site(MethodHandle boot, Object... args) {
         try {
            Object cs = boot.invokeWithArguments(args);
            if (!(cs instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)cs).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return cs;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Accepts only handles whose first parameter is a Lookup and which take at least two
       * parameters; passing the result through identity of the class in args[2] casts it to that
       * class.
       */
      static Object constant(MethodHandle boot, Object... args) {
         try {
            if (boot.type().parameterCount() >= 2 && boot.type().parameterType(0) == MethodHandles.Lookup.class) {
               return MethodHandles.identity((Class<?>)args[2]).invoke(boot.invokeWithArguments(args));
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
       * A stored error is thrown on every access, so a site that failed to link keeps failing the
       * same way.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Only the first stored CallSiteLinker for a slot wins; the value read back is returned,
       * which may come from another thread rather than from this call's arguments.
       */
      static CallSiteLinker keep(int slot, Object value, LinkageError error) {
         cells.compareAndSet(slot, null, new CallSiteLinker(value, error));
         return cells.get(slot);
      }

      /**
       * Maps reflective lookup exceptions to the matching LinkageError subclass, and reuses the
       * cause directly when it is already a LinkageError.
       */
      static LinkageError failure(ReflectiveOperationException e) {
         if (e.getCause() instanceof LinkageError) {
            return (LinkageError)e.getCause();
         } else {
            LinkageError d = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
               d = new IllegalAccessError(e.getMessage());
            }

            if (e instanceof NoSuchMethodException) {
               d = new NoSuchMethodError(e.getMessage());
            }

            if (e instanceof NoSuchFieldException) {
               d = new NoSuchFieldError(e.getMessage());
            }

            // The checks above run in order, so the last matching type is kept; the cause is set
            // to the underlying cause when there is one, or else to the original exception.
            d.initCause(e.getCause() == null ? e : e.getCause());
            return d;
         }
      }

      /**
       * Works like rethrow in the outer class: erasure lets a checked Throwable pass up from the
       * invoke calls without being declared or wrapped.
       */
      static <_T extends Throwable> RuntimeException pass(Throwable t) throws _T {
         throw (_T) t;
      }

      private CallSiteLinker(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }
   }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeText(String text, byte key, int hash) {
        // The key and hash arguments are ignored.
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decodeValue(String text, byte key, int hash) {
        return text;
    }
}
