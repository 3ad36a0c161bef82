/*
 * Holds one chat participant's settings and converts them to and from JSON text. The settings are
 * a focused channel name, three boolean flags, a last private chatter, a private target, and three
 * concurrent collections that callers share through their getters. create parses JSON and tries
 * fallback keys, while toJsonString writes the current state back and keeps only future
 * timestamps. Every JSON key and toString label comes from a siteN helper, which links a
 * MutableCallSite once through CallSiteLinkage and then calls the decrypting method a with an
 * index and a seed. Method a reads the table that the static initializer fills, so class
 * initialization must finish before any key can be produced.
 */
package com.prisarel.chat;

import com.prisarel.chat.channel.PublicChannel;
import org.json.JSONArray;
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
import java.security.Key;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatSettings3 {
   // Arguments passed to the string call sites.
   private static int site0Index = Integer.reverse(2013265920);
   /**
    * The seed that reaches the call site is site0Key ^ site0KeyMask, worked out at the call.
    * Method a then XORs it with two fixed constants to get the 64-bit DES key material, so
    * changing either field changes the key and breaks decryption of that slot.
    */
   private static long site0Key = Long.reverse(-1760809573219192290L);
   private static long site0KeyMask = Long.reverse(-8502796096475496448L);
   private static int site1Index = Integer.reverse(-134217728);
   /**
    * What reaches site1 is site1Index & site1Mask. Reversing -1 leaves all 32 bits set, so this
    * mask keeps every bit of the index.
    */
   private static int site1Mask = Integer.reverse(-1);
   private static long site1Key = Long.reverse(7894908027863151134L);
   /**
    * The form (x >>> n | x << -n) is Integer.rotateRight(x, n). Int shift distances are taken mod
    * 32, so large or negative counts still give a rotation of 0 to 31 places, and & ~0 ANDs with
    * all ones and changes nothing. Example with small numbers: rotating 1 right by 1 gives
    * Integer.MIN_VALUE.
    */
   private static int site2Index = (134217728 >>> 150 | 134217728 << -150) & ~0;
   private static long site2Key = Long.reverse(-1760809573219192290L);
   private static long site2KeyMask = Long.reverse(-8502796096475496448L);
   private static int site3Index = Integer.reverse(-2080374784);
   private static long site3Key = Long.reverse(7894908027863151134L);
   private static int site4Index = Integer.reverse(1140850688);
   private static long site4Key = Long.reverse(-1760809573219192290L);
   private static long site4KeyMask = Long.reverse(-8502796096475496448L);
   private static int site5Index = (70 >>> 97 | 70 << -97) & ~0;
   private static long site5Key = Long.reverse(-1760809573219192290L);
   private static long site5KeyMask = Long.reverse(-8502796096475496448L);
   /**
    * ~232 + 1 is the two's-complement negation -232, so this is the same right rotation as the -n
    * form on other lines.
    */
   private static int site6Index = 9216 >>> 232 | 9216 << ~232 + 1;
   private static long site6Key = Long.reverse(7894908027863151134L);
   private static int site7Index = 4736 >>> 199 | 4736 << ~199 + 1;
   private static long site7Key = Long.reverse(-1760809573219192290L);
   private static long site7KeyMask = Long.reverse(-8502796096475496448L);
   private static int site8Index = Integer.reverse(1677721600);
   private static long site8Key = Long.reverse(-1760809573219192290L);
   private static long site8KeyMask = Long.reverse(-8502796096475496448L);
   private static int site9Index = Integer.reverse(-469762048);
   private static long site9Key = Long.reverse(7894908027863151134L);
   private static int site10Index = (81920 >>> 43 | 81920 << ~43 + 1) & ~0;
   private static long site10Key = Long.reverse(-1760809573219192290L);
   private static long site10KeyMask = Long.reverse(-8502796096475496448L);
   private static int site11Index = (0 >>> 11 | 0 << ~11 + 1) & ~0;
   private static long site11Key = Long.reverse(-1760809573219192290L);
   private static long site11KeyMask = Long.reverse(-8502796096475496448L);
   private static int site12Index = (Integer.MIN_VALUE >>> 255 | Integer.MIN_VALUE << ~255 + 1) & ~0;
   private static int site12Mask = -1 >>> 5 | -1 << ~5 + 1;
   private static long site12Key = Long.reverse(7894908027863151134L);
   private static int site13Index = Integer.reverse(1073741824);
   private static long site13Key = Long.reverse(-1760809573219192290L);
   private static long site13KeyMask = Long.reverse(-8502796096475496448L);
   private static int site14Index = Integer.reverse(-1073741824);
   private static long site14Key = Long.reverse(7894908027863151134L);
   private static int site15Index = (16384 >>> 236 | 16384 << ~236 + 1) & ~0;
   private static long site15Key = Long.reverse(-1760809573219192290L);
   private static long site15KeyMask = Long.reverse(-8502796096475496448L);
   private static int site16Index = (1280 >>> 104 | 1280 << ~104 + 1) & ~0;
   private static long site16Key = Long.reverse(-1760809573219192290L);
   private static long site16KeyMask = Long.reverse(-8502796096475496448L);
   private static int site17Index = Integer.reverse(1610612736);
   private static int site17Mask = Integer.reverse(-1);
   private static long site17Key = Long.reverse(7894908027863151134L);
   private static int site18Index = Integer.reverse(-536870912);
   private static long site18Key = Long.reverse(7894908027863151134L);
   private static int site19Index = (2 >>> 222 | 2 << ~222 + 1) & ~0;
   private static long site19Key = Long.reverse(7894908027863151134L);
   private static int site20Index = (603979776 >>> 122 | 603979776 << -122) & ~0;
   private static long site20Key = Long.reverse(-1760809573219192290L);
   private static long site20KeyMask = Long.reverse(-8502796096475496448L);
   private static int site21Index = Integer.reverse(1342177280);
   private static long site21Key = Long.reverse(7894908027863151134L);
   private static int site22Index = Integer.reverse(-805306368);
   private static long site22Key = Long.reverse(7894908027863151134L);
   private static int site23Index = 192 >>> 4 | 192 << ~4 + 1;
   private static long site23Key = Long.reverse(7894908027863151134L);
   private static int site24Index = 13 >>> 32 | 13 << ~32 + 1;
   private static long site24Key = Long.reverse(-1760809573219192290L);
   private static long site24KeyMask = Long.reverse(-8502796096475496448L);
   private static int site25Index = -2147483645 >>> 158 | -2147483645 << ~158 + 1;
   private static long site25Key = Long.reverse(7894908027863151134L);
   private static int site26Index = Integer.reverse(-268435456);
   private static long site26Key = Long.reverse(-1760809573219192290L);
   private static long site26KeyMask = Long.reverse(-8502796096475496448L);
   private static int site27Index = Integer.reverse(134217728);
   private static long site27Key = Long.reverse(7894908027863151134L);
   private static int site28Index = 536870914 >>> 93 | 536870914 << ~93 + 1;
   private static long site28Key = Long.reverse(-1760809573219192290L);
   private static long site28KeyMask = Long.reverse(-8502796096475496448L);
   private static int site29Index = (4608 >>> 8 | 4608 << ~8 + 1) & ~0;
   private static long site29Key = Long.reverse(7894908027863151134L);
   private static int site30Index = Integer.reverse(-738197504);
   private static long site30Key = Long.reverse(-1760809573219192290L);
   private static long site30KeyMask = Long.reverse(-8502796096475496448L);
   private static int site31Index = 1476395008 >>> 249 | 1476395008 << -249;
   private static int site31Mask = Integer.reverse(-1);
   private static long site31Key = Long.reverse(7894908027863151134L);
   private static int site32Index = Integer.reverse(-939524096);
   private static long site32Key = Long.reverse(-1760809573219192290L);
   private static long site32KeyMask = Long.reverse(-8502796096475496448L);
   private static int site33Index = Integer.reverse(671088640);
   private static long site33Key = Long.reverse(-1760809573219192290L);
   private static long site33KeyMask = Long.reverse(-8502796096475496448L);
   private static int site34Index = Integer.reverse(-1476395008);
   private static int site34Mask = (-1 >>> 156 | -1 << ~156 + 1) & ~0;
   private static long site34Key = Long.reverse(7894908027863151134L);
   private static int site35Index = (22528 >>> 10 | 22528 << -10) & ~0;
   private static long site35Key = Long.reverse(-1760809573219192290L);
   private static long site35KeyMask = Long.reverse(-8502796096475496448L);
   private static int site36Index = (47104 >>> 75 | 47104 << ~75 + 1) & ~0;
   private static long site36Key = Long.reverse(-1760809573219192290L);
   private static long site36KeyMask = Long.reverse(-8502796096475496448L);
   private static int site37Index = Integer.reverse(402653184);
   private static long site37Key = Long.reverse(-1760809573219192290L);
   private static long site37KeyMask = Long.reverse(-8502796096475496448L);
   private static int site38Index = Integer.reverse(-1744830464);
   private static long site38Key = Long.reverse(-1760809573219192290L);
   private static long site38KeyMask = Long.reverse(-8502796096475496448L);
   private static int site39Index = Integer.reverse(1476395008);
   private static int site39Mask = Integer.reverse(-1);
   private static long site39Key = Long.reverse(7894908027863151134L);
   private static int site40Index = 27648 >>> 202 | 27648 << -202;
   private static int site40Mask = (-1 >>> 192 | -1 << ~192 + 1) & ~0;
   private static long site40Key = Long.reverse(7894908027863151134L);
   private static int site41Index = Integer.reverse(939524096);
   private static long site41Key = Long.reverse(-1760809573219192290L);
   private static long site41KeyMask = Long.reverse(-8502796096475496448L);
   private static int site42Index = Integer.reverse(-1811939328);
   private static long site42Key = Long.reverse(-1760809573219192290L);
   private static long site42KeyMask = Long.reverse(-8502796096475496448L);
   private static int site43Index = (22020096 >>> 147 | 22020096 << ~147 + 1) & ~0;
   private static long site43Key = Long.reverse(7894908027863151134L);
   private static int site44Index = (464 >>> 36 | 464 << -36) & ~0;
   private static int site44Mask = -1 >>> 93 | -1 << -93;
   private static long site44Key = Long.reverse(7894908027863151134L);
   // Defaults for the three flags (non-zero means true).
   private static int flagOneDefault = (131072 >>> 241 | 131072 << -241) & ~0;
   private static int flagTwoDefault = (1 >>> 32 | 1 << ~32 + 1) & ~0;
   private static int flagThreeDefault = 4096 >>> 236 | 4096 << ~236 + 1;
   /**
    * This is the cache of decrypted strings, indexed 0 to 44 by the site arguments. A null slot
    * means the string has not been decrypted yet, and an index outside 0 to 44 throws
    * ArrayIndexOutOfBoundsException inside method a.
    */
   private static final String[] strings = new String[45];
   /**
    * This table runs parallel to strings. Slot i holds the Base64 text that method a decodes and
    * decrypts the first time index i is asked for.
    */
   private static final String[] encryptedStrings = new String[45];

   static {
      // The table must be filled before any siteN call reaches method a. If decodeStrings throws
      // here, class initialization fails and the class cannot be used afterwards.
      decodeStrings();
   }

   /**
    * Keyed by UUID, so a second identity with the same UUID replaces the first. ConcurrentHashMap
    * rejects null keys and values, which means an identity whose getUuid returns null makes put
    * throw NullPointerException.
    */
   final Map<UUID, PlayerIdentity> identities = new ConcurrentHashMap<>();
   /**
    * A concurrent set, so duplicate names read from JSON collapse into one entry.
    */
   final Set<String> extraNames = ConcurrentHashMap.newKeySet();
   /**
    * Maps a string key to a millisecond value. toJsonString writes back only the entries whose
    * value is later than the current time.
    */
   final Map<String, Long> timestamps = new ConcurrentHashMap<>();
   /**
    * Supplies getChannelByName, which turns the stored channel name back into a channel object.
    */
   private final ChannelSaver chatHost;
   /**
    * Only the name is stored, so the channel object is looked up again on each getFocusedChannel
    * call. It stays null until it is set or read from JSON.
    */
   private String focusedChannelName;
   /**
    * Backs getLastPrivateChatter and the name and UUID accessors that read through it.
    */
   private PlayerIdentity identity;
   public boolean flagOne;
   /**
    * Backs getPrivateTarget and getPrivateTargetId, despite its name.
    */
   private PlayerIdentity createPlain;
   public boolean flagTwo;
   public boolean flagThree;

   /**
    * Each flag starts from its static default, and create then overwrites whichever flags the JSON
    * supplies.
    */
   ChatSettings3(ChannelSaver chatHost) {
      this.flagOne = flagOneDefault != 0;
      this.flagTwo = flagTwoDefault != 0;
      this.flagThree = flagThreeDefault != 0;
      this.chatHost = chatHost;
   }

   /**
    * Generic sneaky throw. At `throw rethrow(t)`, T is inferred as an unchecked type, so a checked
    * Throwable escapes unchanged with no throws clause. The RuntimeException return type exists
    * only so the caller can write `throw` before the call.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
      throw (T) throwable;
   }

   // Looked up by name from the bootstrap method; decrypts and caches the string at the given index.
   private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The seed XORed with two fixed constants gives the 64-bit key material. The key is worked
      // out on every call, even when the string is already cached.
      long encryptionKey = seed ^ 0x51L ^ 0xbc9897c216aa913L;
      // Decryption happens only on a cache miss. Once a slot is filled, later calls return it
      // whatever seed they pass, so the first successful seed for an index decides its string.
      if (strings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            // A fresh cipher and key factory are fetched on each cache miss. Any failure to get
            // them is turned into an unchecked RuntimeException.
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception exception) {
            throw new RuntimeException(StringCipherF.decrypt("", (byte) 19, 67));
         }

         // The 8 key bytes are the long in big-endian order. Shifting left by 8*i and then
         // unsigned right by 56 isolates byte i, counted from the most significant. Example:
         // 0x0102030405060708L gives bytes 01, 02, 03, 04, 05, 06, 07, 08.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (encryptionKey >>> 56);

         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (encryptionKey << i * 8 >>> 56);
         }

         // DESKeySpec takes the first 8 bytes of the array, which is all of it here.
         DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
         Key secretKey = keyFactory.generateSecret(desKeySpec);
         // The IV is eight zero bytes, matching the 8-byte DES block size, so the same input
         // always decrypts to the same output.
         IvParameterSpec iv = new IvParameterSpec(new byte[8]);
         // The value 2 is Cipher.DECRYPT_MODE.
         cipher.init(2, secretKey, iv);
         byte[] decodedBytes = Base64.getDecoder().decode(encryptedStrings[index]);
         byte[] decryptedBytes = cipher.doFinal(decodedBytes);
         // The decrypted bytes are read as UTF-8 and stored, so every later request for this index
         // skips decryption.
         strings[index] = new String(decryptedBytes, StandardCharsets.UTF_8);
      }

      return strings[index];
   }

   /**
    * Called through bootstrapHandle with a lookup, a name and the call-site type. It returns a
    * MutableCallSite whose target is a static (int, long) method of this class found by
    * descriptor. asType(type) adapts that target to the requested type, so CallSiteLinkage.site's
    * type check passes for siteType.
    */
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         return new MutableCallSite(
            lookup.findStatic(
               ChatSettings3.class,
               new String(new byte[]{97}, StandardCharsets.UTF_8),
               MethodType.fromMethodDescriptorString(
                  SuffixDecoder.reveal("", (byte) 98, 70), ChatSettings3.class.getClassLoader()
               )
            ).asType(type)
         );
      } catch (Exception exception) {
         // Any lookup or adaptation failure becomes a RuntimeException. Its message includes the
         // requested name and the type, and the original exception is kept as the cause.
         throw new RuntimeException(PackedStringDecoder.reveal("", (byte) 98, 70) + name + StringDecryptorZ.decode("", (byte) 98, 66) + type.toString(), exception);
      }
   }

   // Fills the encrypted string table; only the first pass runs.
   private static void decodeStrings() {
      try {
         // The key bytes and cipher setup here follow the same steps as method a, but use a fixed
         // constant in place of a per-call seed.
         long decryptionKey = 8668748606080682471L ^ 0xbc9897c216aa913L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (decryptionKey >>> 56);

         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (decryptionKey << i * 8 >>> 56);
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int passes = 1;

         for (int pass = 0; pass < passes; pass++) {
            switch (pass) {
               case 0:
                  // Each assignment fills the table slot with the same index. When that index is
                  // first requested, method a Base64-decodes the slot and decrypts it.
                  encryptedStrings[0] = EncodedTextHelper6.decode("", (byte) 80, 66);
                  encryptedStrings[1] = MaskedText.decode("", (byte) 80, 66);
                  encryptedStrings[2] = ScrambledText.decrypt("", (byte) 80, 67);
                  encryptedStrings[3] = ScrambledText.reveal("", (byte) 80, 70);
                  encryptedStrings[4] = HiddenText.unmask("", (byte) 80, 68);
                  encryptedStrings[5] = SealedText.unmask("", (byte) 80, 68);
                  encryptedStrings[6] = StringDecryptorZ.reveal("", (byte) 80, 70);
                  encryptedStrings[7] = SuffixDecoder.reveal("", (byte) 80, 70);
                  encryptedStrings[8] = WrappedText.unmask("", (byte) 80, 68);
                  encryptedStrings[9] = CodedText.decrypt("", (byte) 80, 67);
                  encryptedStrings[10] = StringDecryptorZ.reveal("", (byte) 80, 70);
                  encryptedStrings[11] = ShuffledText.decrypt("", (byte) 80, 67);
                  encryptedStrings[12] = VeiledText.reveal("", (byte) 80, 70);
                  encryptedStrings[13] = EncodedTextHelper6.unmask("", (byte) 80, 68);
                  encryptedStrings[14] = GuardedText.reveal("", (byte) 80, 70);
                  encryptedStrings[15] = CloakedText.unscramble("", (byte) 80, 69);
                  encryptedStrings[16] = FoldedText.decrypt("", (byte) 80, 67);
                  encryptedStrings[17] = StringDecryptorZ.unpack("", (byte) 80, 65);
                  encryptedStrings[18] = GuardedText.unmask("", (byte) 80, 68);
                  encryptedStrings[19] = TwistedText.reveal("", (byte) 80, 70);
                  encryptedStrings[20] = PackedStringDecoder.reveal("", (byte) 80, 70);
                  encryptedStrings[21] = ShroudedText.reveal("", (byte) 80, 70);
                  encryptedStrings[22] = CloakedText.unmask("", (byte) 80, 68);
                  encryptedStrings[23] = BlurredText.unscramble("", (byte) 80, 69);
                  encryptedStrings[24] = KnottedText.reveal("", (byte) 80, 70);
                  encryptedStrings[25] = SealedText.unmask("", (byte) 80, 68);
                  encryptedStrings[26] = HiddenText.unscramble("", (byte) 80, 69);
                  encryptedStrings[27] = ShroudedText.unscramble("", (byte) 80, 69);
                  encryptedStrings[28] = ScrambledText.reveal("", (byte) 80, 70);
                  encryptedStrings[29] = MaskedText.unscramble("", (byte) 80, 69);
                  encryptedStrings[30] = SealedText.unmask("", (byte) 80, 68);
                  encryptedStrings[31] = PackedStringDecoder.reveal("", (byte) 80, 70);
                  encryptedStrings[32] = StringCipherF.decode("", (byte) 80, 66);
                  encryptedStrings[33] = MuddledText.unscramble("", (byte) 80, 69);
                  encryptedStrings[34] = LockedText.decrypt("", (byte) 80, 67);
                  encryptedStrings[35] = CodedText.reveal("", (byte) 80, 70);
                  encryptedStrings[36] = SuffixDecoder.unpack("", (byte) 80, 65);
                  encryptedStrings[37] = BlurredText.unmask("", (byte) 80, 68);
                  encryptedStrings[38] = StoredText.unmask("", (byte) 80, 68);
                  encryptedStrings[39] = BlurredText.decrypt("", (byte) 80, 67);
                  encryptedStrings[40] = CipherText.decrypt("", (byte) 80, 67);
                  encryptedStrings[41] = PackedText.unscramble("", (byte) 80, 69);
                  encryptedStrings[42] = StringCipherF.unmask("", (byte) 80, 68);
                  encryptedStrings[43] = ShroudedText.unmask("", (byte) 80, 68);
                  encryptedStrings[44] = BlurredText.unscramble("", (byte) 80, 69);
                  break;
               case 1:
                  encryptedStrings[0] = ScrambledText.unscramble("", (byte) 80, 69);
                  encryptedStrings[1] = CipherText.unmask("", (byte) 80, 68);
                  encryptedStrings[2] = StoredText.reveal("", (byte) 80, 70);
                  encryptedStrings[3] = ShroudedText.decrypt("", (byte) 80, 67);
                  encryptedStrings[4] = BlurredText.reveal("", (byte) 80, 70);
                  encryptedStrings[5] = ScrambledText.unpack("", (byte) 80, 65);
                  encryptedStrings[6] = LockedText.reveal("", (byte) 80, 70);
                  encryptedStrings[7] = StoredText.reveal("", (byte) 80, 70);
                  encryptedStrings[8] = LockedText.unmask("", (byte) 80, 68);
                  encryptedStrings[9] = MaskedText.unmask("", (byte) 80, 68);
                  encryptedStrings[10] = PackedText.unscramble("", (byte) 80, 69);
                  encryptedStrings[11] = FoldedText.unpack("", (byte) 80, 65);
                  encryptedStrings[12] = StringPool.unscramble("", (byte) 80, 69);
                  encryptedStrings[13] = LockedText.unscramble("", (byte) 80, 69);
                  encryptedStrings[14] = ScrambledText.reveal("", (byte) 80, 70);
                  encryptedStrings[15] = VeiledText.unmask("", (byte) 80, 68);
                  encryptedStrings[16] = BlurredText.decode("", (byte) 80, 66);
                  encryptedStrings[17] = TextPool.unscramble("", (byte) 80, 69);
                  encryptedStrings[18] = CipherText.unmask("", (byte) 80, 68);
                  encryptedStrings[19] = TwistedText.unpack("", (byte) 80, 65);
                  encryptedStrings[20] = HiddenText.unmask("", (byte) 80, 68);
                  encryptedStrings[21] = SuffixDecoder.unpack("", (byte) 80, 65);
                  encryptedStrings[22] = TwistedText.decode("", (byte) 80, 66);
                  encryptedStrings[23] = StringDecryptorZ.reveal("", (byte) 80, 70);
                  encryptedStrings[24] = ShuffledText.unpack("", (byte) 80, 65);
                  encryptedStrings[25] = BlurredText.unmask("", (byte) 80, 68);
                  encryptedStrings[26] = ObscuredText.reveal("", (byte) 80, 70);
                  encryptedStrings[27] = ShroudedText.unmask("", (byte) 80, 68);
                  encryptedStrings[28] = BlurredText.unpack("", (byte) 80, 65);
                  encryptedStrings[29] = SuffixDecoder.unscramble("", (byte) 80, 69);
                  encryptedStrings[30] = VeiledText.unpack("", (byte) 80, 65);
                  encryptedStrings[31] = StoredText.decode("", (byte) 80, 66);
                  encryptedStrings[32] = GuardedText.unscramble("", (byte) 80, 69);
                  encryptedStrings[33] = EncryptedText.reveal("", (byte) 80, 70);
                  encryptedStrings[34] = EncodedTextHelper6.unpack("", (byte) 80, 65);
                  encryptedStrings[35] = TextPool.reveal("", (byte) 80, 70);
                  encryptedStrings[36] = PackedText.decrypt("", (byte) 80, 67);
                  encryptedStrings[37] = ShuffledText.unscramble("", (byte) 80, 69);
                  encryptedStrings[38] = TextPool.decrypt("", (byte) 80, 67);
                  encryptedStrings[39] = EncodedTextHelper6.unmask("", (byte) 80, 68);
                  encryptedStrings[40] = ProtectedText.reveal("", (byte) 80, 70);
                  encryptedStrings[41] = CloakedText.decode("", (byte) 80, 66);
                  encryptedStrings[42] = GuardedText.decrypt("", (byte) 80, 67);
                  encryptedStrings[43] = CloakedText.decode("", (byte) 80, 66);
                  encryptedStrings[44] = CloakedText.reveal("", (byte) 80, 70);
                  break;
               case 2:
                  encryptedStrings[0] = SealedText.decrypt("", (byte) 80, 67);
                  break;
               case 4:
                  encryptedStrings[0] = CipherText.reveal("", (byte) 80, 70);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable t) {
         // Checked exceptions from the cipher setup leave the static initializer unwrapped. The
         // JVM then reports them as ExceptionInInitializerError, or passes an Error through as it
         // is.
         throw rethrow(t);
      }
   }

   /**
    * Returns the value of the first key in paths that is present, trying them in order, and
    * ignores later keys even if they are also present. With no key present, def is returned
    * unchanged. A present value that getBoolean cannot read as a boolean throws JSONException.
    */
   private static boolean readFlag(JSONObject obj, boolean def, String... paths) {
      for (String str : paths) {
         if (obj.has(str)) {
            return obj.getBoolean(str);
         }
      }

      return def;
   }

   /**
    * Only the first present key is used. Its array is walked from index 0 to length-1, and the
    * consumer gets the array and the position so it can pick the element type itself. An empty
    * array or no present key means the consumer is never called.
    */
   private static void forEachItem(JSONObject obj, BiConsumer<JSONArray, Integer> consumer, String... paths) {
      for (String str : paths) {
         if (obj.has(str)) {
            // getJSONArray throws JSONException if the value under the key is not an array.
            JSONArray array = obj.getJSONArray(str);

            for (int i = 0; i < array.length(); i++) {
               consumer.accept(array, i);
            }

            // Returning here stops the search, so a second key that also holds an array is never
            // read.
            return;
         }
      }
   }

   /**
    * Runs the callable and passes its result to the consumer. This lets lambdas that call methods
    * declaring checked exceptions run inside a BiConsumer.
    */
   private static <T> void consumeCall(Callable<T> callback, Consumer<T> consumer) {
      try {
         consumer.accept(callback.call());
      } catch (Exception exception) {
         // Both the callable and the consumer are inside the try, and catch (Exception) also
         // catches RuntimeException. So any exception from either one reaches the caller wrapped
         // in a new RuntimeException.
         throw new RuntimeException(exception);
      }
   }

   /**
    * The text is eleven decrypted labels from site0 through site10, alternating with ten getter
    * values in a fixed order. Each label costs a call-site invocation, and the first time a slot
    * is used it also costs a decryption.
    */
   @Override
   public String toString() {
      // The seed for each site is worked out at the call as key ^ keyMask, or just key for sites
      // with no mask field. The same sum is sent to the same site every time.
      return site0(site0Index, site0Key ^ site0KeyMask)
         + this.getExtraNames()
         + site1(site1Index & site1Mask, site1Key)
         + this.getIgnoredPlayers()
         + site2(site2Index, site2Key ^ site2KeyMask)
         + this.getTimestamps()
         + site3(site3Index, site3Key)
         + this.getChatHost()
         + site4(site4Index, site4Key ^ site4KeyMask)
         + this.getFocusedChannelName()
         + site5(site5Index, site5Key ^ site5KeyMask)
         + this.isMentionsEnabled()
         + site6(site6Index, site6Key)
         + this.getLastPrivateChatter()
         + site7(site7Index, site7Key ^ site7KeyMask)
         + this.getPrivateTarget()
         + site8(site8Index, site8Key ^ site8KeyMask)
         + this.isPrivateMessagesEnabled()
         + site9(site9Index, site9Key)
         + this.isPrivateMentionsEnabled()
         + site10(site10Index, site10Key ^ site10KeyMask);
   }

   /**
    * Each siteN helper owns one slot of CallSiteLinkage.cells. site0 uses cell 0, bootstrapHandle
    * uses cell 1, and siteN uses cell N+1 for N of 1 or more. The first call links the site and
    * later calls reuse the stored linkage.
    */
   private static String site0(int siteIndex, long siteKey) {
      // A null cell means this site has never been linked. Concurrent first callers may both try
      // to link, but keep stores only one result.
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
      if (linkage == null) {
         try {
            // The bootstrap handle is called with this class's lookup, a name and siteType.
            // CallSiteLinkage.site checks that the result is a CallSite whose target type equals
            // siteType.
            linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            // A linking failure is stored too, so every later call to this site rethrows the same
            // error without trying to link again.
            linkage = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact requires the call's static type to be exactly (int, long)String, which is
         // why the result is cast to String. Changing an argument type or dropping the cast would
         // make invocation throw WrongMethodTypeException.
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         // Whatever the target throws, including checked crypto exceptions from method a, is
         // rethrown unchanged through the generic pass helper.
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Lazily finds the static bootstrap method of this class by bootstrapType and caches the handle
    * in cell 1. All 45 siteN helpers share this one handle.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
      if (linkage == null) {
         try {
            // The shape searched for is (Lookup, String, MethodType)Object.
            linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatSettings3.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective lookup failures are turned into the matching LinkageError and cached, so
            // every later caller gets the same error.
            linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            // LinkageErrors from the lookup itself are cached as they are.
            linkage = CallSiteLinkage.keep(1, null, error);
         }
      }

      // Returns the cached handle, or throws the cached error if the lookup failed.
      return (MethodHandle)linkage.get();
   }

   /**
    * Built fresh on each call. MethodType values compare by their types, so repeated calls match
    * each other.
    */
   private static MethodType bootstrapType() {
      Class<?>[] types = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, types);
   }

   /**
    * The exact type every site target must have. The bootstrap adapts the decrypting method to it,
    * and CallSiteLinkage.site compares against it.
    */
   private static MethodType siteType() {
      Class<?>[] types = new Class<?>[]{int.class, long.class};
      return MethodType.methodType(String.class, types);
   }

   /**
    * Null if no name is set or if the host's lookup finds nothing, in which case orElse(null)
    * gives null. A channel found under the name that is not a PublicChannel makes the cast throw
    * ClassCastException.
    */
   @Nullable
   public PublicChannel getFocusedChannel() {
      // The name is looked up again on every call, so renaming or removing the channel in the host
      // changes the result without any change to this object.
      return this.focusedChannelName != null ? (PublicChannel) this.chatHost.getChannelByName(this.focusedChannelName).orElse(null) : null;
   }

   public String getFocusedChannelName() {
      return this.focusedChannelName;
   }

   /**
    * Accepts null, which clears the focus so getFocusedChannel returns null.
    */
   public void setFocusedChannelName(String focusedChannelName) {
      this.focusedChannelName = focusedChannelName;
   }

   /**
    * Reads flagOne, which the constructor, create and setMentionsEnabled set.
    */
   public boolean isMentionsEnabled() {
      return this.flagOne;
   }

   /**
    * Returns the focused channel if it resolves to one. Otherwise it returns defaultChannel, which
    * may itself be null.
    */
   public PublicChannel resolveChannel(PublicChannel defaultChannel) {
      PublicChannel focused = this.getFocusedChannel();
      return focused != null ? focused : defaultChannel;
   }

   /**
    * Stores only the channel's name, and a null channel throws NullPointerException. Later reads
    * look the name up again through chatHost.
    */
   public void setFocusedChannel(PublicChannel channel) {
      this.focusedChannelName = channel.getName();
   }

   /**
    * Writes the public field directly, with the same effect as assigning flagOne.
    */
   public void setMentionsEnabled(boolean flagOne) {
      this.flagOne = flagOne;
   }

   /**
    * Reads flagTwo. create may have inverted it from a second key.
    */
   public boolean isPrivateMessagesEnabled() {
      return this.flagTwo;
   }

   /**
    * Writes flagTwo directly. toJsonString always writes it under the site36 key.
    */
   public void setPrivateMessagesEnabled(boolean flagTwo) {
      this.flagTwo = flagTwo;
   }

   /**
    * Gives null when no last private chatter is set, with no exception.
    */
   @Nullable
   public String getLastPrivateChatterName() {
      return identity != null ? identity.name : null;
   }

   /**
    * Returns the stored identity object itself, so changes the caller makes to it show up here.
    */
   public PlayerIdentity getLastPrivateChatter() {
      return this.identity;
   }

   /**
    * Accepts null. toJsonString then leaves the entry out.
    */
   public void setLastPrivateChatter(PlayerIdentity identity) {
      this.identity = identity;
   }

   /**
    * Gives null when no last private chatter is set. Otherwise it gives that identity's uuid
    * field.
    */
   @Nullable
   public UUID getLastPrivateChatterId() {
      return identity != null ? identity.uuid : null;
   }

   /**
    * Returns the identity held in the field createPlain.
    */
   public PlayerIdentity getPrivateTarget() {
      return this.createPlain;
   }

   /**
    * Accepts null. toJsonString leaves the entry out when it is null.
    */
   public void setPrivateTarget(PlayerIdentity createPlain) {
      this.createPlain = createPlain;
   }

   /**
    * Gives null when no private target is set. Otherwise it gives the target's uuid field.
    */
   @Nullable
   public UUID getPrivateTargetId() {
      return createPlain != null ? createPlain.uuid : null;
   }

   /**
    * Reads flagThree, which create may fill from any of three keys.
    */
   public boolean isPrivateMentionsEnabled() {
      return this.flagThree;
   }

   /**
    * Writes flagThree directly. toJsonString always writes it under the site37 key.
    */
   public void setPrivateMentionsEnabled(boolean flagThree) {
      this.flagThree = flagThree;
   }

   /**
    * Returns the live concurrent map with no copy, so callers can add or remove entries and
    * toJsonString will see those changes.
    */
   public Map<UUID, PlayerIdentity> getIgnoredPlayers() {
      return this.identities;
   }

   /**
    * Returns the live concurrent set, so callers' changes to it are written by toJsonString.
    */
   public Set<String> getExtraNames() {
      return this.extraNames;
   }

   /**
    * Returns the live map. Entries whose value is not later than the time of serialization are
    * dropped by toJsonString.
    */
   public Map<String, Long> getTimestamps() {
      return this.timestamps;
   }

   /**
    * Returns the host given to the constructor. It is never replaced.
    */
   public ChannelSaver getChatHost() {
      return this.chatHost;
   }

   /**
    * Parses json into a new instance that starts with the default flags. Scalars are applied
    * first, then three arrays. A malformed document, or a present key whose value has the wrong
    * type, throws, either as JSONException or wrapped by consumeCall.
    */
   public static ChatSettings3 create(ChannelSaver chatHost, String json) {
      // An unparsable string throws JSONException here, before any instance exists.
      JSONObject root = new JSONObject(json);
      ChatSettings3 settings = new ChatSettings3(chatHost);
      // The first key present among site11, site12 and site13 sets flagOne. If none is present,
      // the current default stays.
      settings.flagOne = readFlag(
         root,
         settings.flagOne,
         site11(site11Index, site11Key ^ site11KeyMask),
         site12(site12Index & site12Mask, site12Key),
         site13(site13Index, site13Key ^ site13KeyMask)
      );
      // The presence of the site14 key decides whether the name is read from the site15 key. With
      // no such key, focusedChannelName stays null.
      if (root.has(site14(site14Index, site14Key))) {
         settings.focusedChannelName = root.getString(site15(site15Index, site15Key ^ site15KeyMask));
      }

      // The direct key wins. If it is missing, the inverted key is used and its value is negated.
      // Example: true stored only under the inverted key gives flagTwo = false. With neither key,
      // the default stays.
      if (root.has(site16(site16Index, site16Key ^ site16KeyMask))) {
         settings.flagTwo = root.getBoolean(site17(site17Index & site17Mask, site17Key));
      } else if (root.has(site18(site18Index, site18Key))) {
         settings.flagTwo = !root.getBoolean(site19(site19Index, site19Key));
      }

      // Same first-present-wins rule as flagOne, with three candidate keys for flagThree.
      settings.flagThree = readFlag(
         root,
         settings.flagThree,
         site20(site20Index, site20Key ^ site20KeyMask),
         site21(site21Index, site21Key),
         site22(site22Index, site22Key)
      );
      // Present only if the document has it. PlayerIdentity.create builds the object from the
      // nested JSON object.
      if (root.has(site23(site23Index, site23Key))) {
         settings.identity = PlayerIdentity.create(root.getJSONObject(site24(site24Index, site24Key ^ site24KeyMask)));
      }

      // Same pattern for the private target, stored in createPlain.
      if (root.has(site25(site25Index, site25Key))) {
         settings.createPlain = PlayerIdentity.create(root.getJSONObject(site26(site26Index, site26Key ^ site26KeyMask)));
      }

      // Reads the array under the first present of two keys, adding each element as a string.
      // getString throws for a non-string element, and repeated names are stored once.
      forEachItem(
         root,
         (array, index) -> settings.extraNames.add(array.getString(index)),
         site27(site27Index, site27Key),
         site28(site28Index, site28Key ^ site28KeyMask)
      );
      // Builds each element into a PlayerIdentity and keys it by UUID, so a later element with the
      // same UUID replaces an earlier one. Any exception from building or storing reaches the
      // caller wrapped in RuntimeException by consumeCall.
      forEachItem(
         root,
         (array, index) -> consumeCall(
            () -> PlayerIdentity.create(array.getJSONObject(index)), identity -> settings.identities.put(identity.getUuid(), identity)
         ),
         site29(site29Index, site29Key)
      );
      // Each element must be an object with a string field and a long field, named by site30 and
      // site31. These names are resolved once per element, and only the first resolution decrypts.
      // A repeated string key keeps the last value.
      forEachItem(
         root,
         (array, index) -> consumeCall(
            () -> array.getJSONObject(index),
            obj -> settings.timestamps.put(
               obj.getString(site30(site30Index, site30Key ^ site30KeyMask)), obj.getLong(site31(site31Index & site31Mask, site31Key))
            )
         ),
         site32(site32Index, site32Key ^ site32KeyMask),
         site33(site33Index, site33Key ^ site33KeyMask)
      );
      // The instance is returned fully populated and has not been shared during parsing.
      return settings;
   }

   /**
    * Writes every field into a new JSONObject. The three arrays are always present even when
    * empty, while the focused channel and the two identities appear only when non-null.
    */
   public String toJsonString() {
      JSONObject root = new JSONObject();
      // Each flag is written on every call, so create later finds a key for it and does not fall
      // back to the default.
      root.put(site34(site34Index & site34Mask, site34Key), this.flagOne);
      // A null name is left out rather than written as JSON null.
      if (this.focusedChannelName != null) {
         root.put(site35(site35Index, site35Key ^ site35KeyMask), this.focusedChannelName);
      }

      root.put(site36(site36Index, site36Key ^ site36KeyMask), this.flagTwo);
      root.put(site37(site37Index, site37Key ^ site37KeyMask), this.flagThree);
      if (this.identity != null) {
         root.put(site38(site38Index, site38Key ^ site38KeyMask), this.identity.toJson());
      }

      if (this.createPlain != null) {
         root.put(site39(site39Index & site39Mask, site39Key), this.createPlain.toJson());
      }

      // The names are copied in whatever order the concurrent set iterates, so the array order can
      // change between calls.
      JSONArray names = new JSONArray();
      this.extraNames.forEach(names::put);
      root.put(site40(site40Index & site40Mask, site40Key), names);
      // Only the map's values are written. Each identity's own JSON supplies the UUID that create
      // uses as the key when reading back.
      JSONArray identities = new JSONArray();
      this.identities.values().forEach(identity -> identities.put(identity.toJson()));
      root.put(site41(site41Index, site41Key ^ site41KeyMask), identities);
      JSONArray timestamps = new JSONArray();
      // Skipping an empty map avoids reading the clock, and the empty array is still written under
      // the site44 key.
      if (!this.timestamps.isEmpty()) {
         // The clock is read once, so every entry is compared against the same instant.
         long currentTimestamp = System.currentTimeMillis();
         this.timestamps.forEach((key, value) -> {
            // Only values later than the current time survive. Example: at 1000 ms, an entry of
            // 900 is dropped and an entry of 1500 is written with its key.
            if (value != null && value > currentTimestamp) {
               JSONObject timeStampObject = new JSONObject();
               timeStampObject.put(site42(site42Index, site42Key ^ site42KeyMask), key);
               timeStampObject.put(site43(site43Index, site43Key), value);
               timestamps.put(timeStampObject);
            }
         });
      }

      // The array is written even when every entry was filtered out.
      root.put(site44(site44Index & site44Mask, site44Key), timestamps);
      // org.json's toString emits compact text. Key order follows the JSONObject's internal map,
      // not the order of the put calls.
      return root.toString();
   }

   /**
    * Linked in cell 2. toString places its string between the extra names and the ignored-players
    * map.
    */
   private static String site1(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 3. toString places its string before the timestamps map.
    */
   private static String site2(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 4. toString places its string before the chat host.
    */
   private static String site3(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 5. toString places its string before the focused channel name.
    */
   private static String site4(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 6. toString places its string before the mentions flag.
    */
   private static String site5(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 7. toString places its string before the last private chatter.
    */
   private static String site6(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 8. toString places its string before the private target.
    */
   private static String site7(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 9. toString places its string before the private-messages flag.
    */
   private static String site8(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 10. toString places its string before the private-mentions flag.
    */
   private static String site9(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 11. Its string ends the toString text.
    */
   private static String site10(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 12. create tries its key first when reading flagOne.
    */
   private static String site11(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 13. Its key is create's second choice for flagOne, and the index passes
    * through site12Mask first.
    */
   private static String site12(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(13);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(13, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 14. Its key is create's third choice for flagOne.
    */
   private static String site13(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(14);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(14, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 15. create tests for its key to decide whether to read a focused channel name.
    */
   private static String site14(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(15);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(15, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 16. create reads the focused channel name from its key.
    */
   private static String site15(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(16);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(16, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 17. create tests for its key to read flagTwo directly.
    */
   private static String site16(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(17);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(17, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 18. create reads flagTwo's direct value from its key, and the index passes
    * through site17Mask.
    */
   private static String site17(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(18);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(18, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 19. create tests for its key to read flagTwo's inverted form.
    */
   private static String site18(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(19);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(19, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 20. create reads the value under its key and negates it to get flagTwo.
    */
   private static String site19(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(20);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(20, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 21. create tries its key first when reading flagThree.
    */
   private static String site20(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(21);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(21, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 22. Its key is create's second choice for flagThree.
    */
   private static String site21(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(22);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(22, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 23. Its key is create's third choice for flagThree.
    */
   private static String site22(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(23);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(23, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 24. create tests for its key to decide whether to read the last private
    * chatter.
    */
   private static String site23(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(24);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(24, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 25. create reads the last private chatter's nested object from its key.
    */
   private static String site24(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(25);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(25, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 26. create tests for its key to decide whether to read the private target.
    */
   private static String site25(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(26);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(26, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 27. create reads the private target's nested object from its key.
    */
   private static String site26(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(27);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(27, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 28. Its key is create's first choice for the extra-names array.
    */
   private static String site27(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(28);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(28, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 29. Its key is create's second choice for the extra-names array.
    */
   private static String site28(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(29);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(29, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(29, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 30. Its key is the only one create uses for the identities array.
    */
   private static String site29(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(30);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(30, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(30, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 31. Its string names the string field inside each timestamp element that
    * create reads.
    */
   private static String site30(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(31);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(31, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(31, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 32. Its string names the long field of each timestamp element, and the index
    * passes through site31Mask.
    */
   private static String site31(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(32);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(32, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(32, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 33. Its key is create's first choice for the timestamps array.
    */
   private static String site32(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(33);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(33, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(33, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 34. Its key is create's second choice for the timestamps array.
    */
   private static String site33(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(34);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(34, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(34, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 35. toJsonString writes flagOne under its key, and the index passes through
    * site34Mask.
    */
   private static String site34(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(35);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(35, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(35, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 36. toJsonString writes the focused channel name under its key when the name
    * is non-null.
    */
   private static String site35(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(36);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(36, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(36, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 37. toJsonString writes flagTwo under its key, with no inversion.
    */
   private static String site36(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(37);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(37, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(37, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 38. toJsonString writes flagThree under its key.
    */
   private static String site37(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(38);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(38, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(38, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 39. toJsonString writes the last private chatter's JSON under its key.
    */
   private static String site38(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(39);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(39, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(39, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 40. toJsonString writes the private target's JSON under its key, and the index
    * passes through site39Mask.
    */
   private static String site39(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(40);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(40, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(40, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 41. toJsonString writes the extra-names array under its key.
    */
   private static String site40(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(41);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(41, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(41, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 42. toJsonString writes the identities array under its key.
    */
   private static String site41(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(42);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(42, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(42, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 43. Its string names the key field of each written timestamp object.
    */
   private static String site42(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(43);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(43, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(43, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 44. Its string names the value field of each written timestamp object.
    */
   private static String site43(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(44);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(44, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(44, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Linked in cell 45, the last of the 46 cells. toJsonString writes the filtered timestamps
    * array under its key.
    */
   private static String site44(int siteIndex, long siteKey) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(45);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(45, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(45, null, error);
         }
      }

      try {
         return (String)((CallSite)linkage.get()).getTarget().invokeExact(siteIndex, siteKey);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Holds a linked call site or bootstrap handle, or the LinkageError from trying to build one,
    * so that each lazy slot resolves exactly once.
    */
   private static final class CallSiteLinkage {
      /**
       * There are 46 slots: 45 call sites plus the shared bootstrap handle in slot 1. A new siteN
       * helper needs its own unused slot and a larger array.
       */
      static final AtomicReferenceArray<ChatSettings3.CallSiteLinkage> cells = new AtomicReferenceArray<>(46);
      /**
       * Either the linked object or null when error is set. keep is always given one of the two
       * and a null for the other.
       */
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * Publishes a result for a slot the first time only. compareAndSet with null as the expected
       * value keeps any result another thread stored first, and reading the slot back makes every
       * caller use that same stored linkage.
       */
      static ChatSettings3.CallSiteLinkage keep(int index, Object value, LinkageError error) {
         cells.compareAndSet(index, null, new ChatSettings3.CallSiteLinkage(value, error));
         return cells.get(index);
      }

      /**
       * Rethrows the stored error on every call, so a site that failed to link keeps failing the
       * same way rather than retrying.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls the bootstrap handle with the given arguments and accepts the result only if it is a
       * CallSite whose target type equals args[2], the requested type. A wrong result type throws
       * ClassCastException, a wrong target type throws WrongMethodTypeException, and both are then
       * wrapped as described below.
       */
      static Object site(MethodHandle bootstrap, Object... args) {
         try {
            Object site = bootstrap.invokeWithArguments(args);
            // Both failures are thrown inside the try, so they reach the caller as
            // BootstrapMethodError through the Throwable catch.
            if (!(site instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)site).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return site;
            }
         } catch (Error error) {
            // Errors pass through as they are. Since BootstrapMethodError is a LinkageError,
            // callers that catch LinkageError store it.
            throw error;
         } catch (Throwable thrown) {
            // Any other Throwable, such as the RuntimeException from the bootstrap method, is
            // wrapped in BootstrapMethodError.
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Turns a reflective failure into the LinkageError the JVM would raise for the same problem,
       * so it can be cached and rethrown like any other linkage failure.
       */
      static LinkageError failure(ReflectiveOperationException failure) {
         // A cause that is already a LinkageError is returned as it is, and the outer exception is
         // dropped.
         if (failure.getCause() instanceof LinkageError) {
            return (LinkageError)failure.getCause();
         } else {
            // The default is IncompatibleClassChangeError. The three checks below match disjoint
            // exception types, so at most one replaces it.
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException) {
               error = new IllegalAccessError(failure.getMessage());
            }

            if (failure instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(failure.getMessage());
            }

            if (failure instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(failure.getMessage());
            }

            // The new error's cause is the original cause if there is one, otherwise the
            // reflective exception itself, so the chain keeps the most specific failure.
            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
         }
      }

      /**
       * Same generic rethrow as the outer class. A checked throwable from a call-site target
       * reaches siteN's caller unwrapped.
       */
      static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
         throw (T)t;
      }
   }
}
