/*
 * Implements a player-only chat command that lists the UUIDs the sender ignores, showing each with
 * a display name taken from the server's offline-player record. Every literal text it prints
 * (command name, usage, header, count, entry pieces, footer) comes from one of the decodeSiteN
 * helpers. Each helper links a call site once, through the bootstrap method, whose target decrypts
 * a Base64 DES ciphertext from encryptedStrings and caches the plaintext in decryptedStrings. The
 * static initializer must finish before any of this runs: it sets the index and key fields, sizes
 * both string arrays and fills the ciphertexts. CallSiteLinkage keeps each linked site, or its
 * linkage error, in a shared atomic array so only the first stored result for a cell is ever used.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Instances read their name and usage through decoded strings, so constructing one triggers
 * decryption of those two entries.
 */
public class IgnoredPlayersCommand extends AbstractChatCommand<nChat> {
   public IgnoredPlayersCommand() {
      // The key argument is formed as key ^ mask from static fields, so class initialization must
      // have completed; the JVM guarantees that before the constructor body runs.
      super(decodeSite0(nameIndex, nameKey ^ nameKeyMask));
      this.setAsync();
      this.setUsage(decodeSite1(usageIndex, usageKey ^ usageKeyMask));
   }

   @Override
   protected void execute(CommandSender sender, String s, String[] args) {
      // Only ChatPlayer senders have an ignore list. Other senders get the PLAYERS_ONLY message,
      // formatted with an argument array sized by emptyArgsLength, and nothing else is sent.
      if (!(sender instanceof ChatPlayer)) {
         sender.sendMessage(ChatMessage.PLAYERS_ONLY.format(new Object[emptyArgsLength]));
         return;
      }

      // The set is fetched once, and the count line and the loop below both use this same
      // reference.
      Set<UUID> ignoredPlayers = ChannelMembers.get((ChatPlayer) sender).getIgnoredPlayers();
      // The header's cache index is headerIndex ANDed with headerIndexMask, and that result
      // selects the slot decrypted by the call site's target.
      sender.sendMessage(decodeSite2(headerIndex & headerIndexMask, headerKey));
      // The count line is decoded prefix + set size + decoded suffix. For example, three ignored
      // UUIDs put "3" between the two decoded pieces.
      sender.sendMessage(decodeSite3(countPrefixIndex, countPrefixKey ^ countPrefixKeyMask) + ignoredPlayers.size()
              + decodeSite4(countSuffixIndex, countSuffixKey ^ countSuffixKeyMask));

      for (UUID uuid : ignoredPlayers) {
         // Requires config to be a BukkitPluginHost; otherwise the cast throws ClassCastException
         // partway through the listing, after the header and count were already sent.
         String name = ((BukkitPluginHost) this.config).getServer().getOfflinePlayer(uuid).getName();
         // When the server knows no name for the UUID, a decoded fallback text is used so that the
         // entry line is still sent.
         if (name == null) {
            name = decodeSite5(fallbackNameIndex, fallbackNameKey ^ fallbackNameKeyMask);
         }

         // Each entry line is prefix, name, separator, the UUID string with every literal
         // occurrence of one decoded substring replaced by another (String.replace replaces all
         // matches), and suffix.
         sender.sendMessage(
                 decodeSite6(entryPrefixIndex & entryPrefixIndexMask, entryPrefixKey) + name
                         + decodeSite7(entrySeparatorIndex, entrySeparatorKey)
                         + uuid.toString().replace(decodeSite8(uuidSearchIndex, uuidSearchKey ^ uuidSearchKeyMask),
                                 decodeSite9(uuidReplacementIndex, uuidReplacementKey ^ uuidReplacementKeyMask))
                         + decodeSite10(entrySuffixIndex, entrySuffixKey ^ entrySuffixKeyMask)
         );
      }

      // Sent even when the set is empty, so an empty list still gets a header, a count of 0 and a
      // footer.
      sender.sendMessage(decodeSite11(footerIndex, footerKey));
   }

   // Index and key values passed to the string call sites.
   private static long usageKey;
   private static long countSuffixKeyMask;
   private static long uuidSearchKey;
   private static long nameKeyMask;
   private static long uuidReplacementKey;
   private static int emptyArgsLength;
   private static long nameKey;
   private static long entryPrefixKey;
   private static int footerIndex;
   private static long usageKeyMask;
   private static int cacheSize;
   private static int entrySeparatorIndex;
   private static long fallbackNameKeyMask;
   private static int entryPrefixIndexMask;
   private static long fallbackNameKey;
   private static int encryptedCount;
   private static long countSuffixKey;
   private static long entrySuffixKeyMask;
   private static int headerIndex;
   private static int usageIndex;
   private static int uuidReplacementIndex;
   /**
    * Plaintext cache indexed like encryptedStrings. A null slot means that entry has not been
    * decrypted yet, and a() fills it on first use.
    */
   private static String[] decryptedStrings;
   private static int fallbackNameIndex;
   private static long headerKey;
   private static int countSuffixIndex;
   private static int countPrefixIndex;
   private static long countPrefixKeyMask;
   private static int nameIndex = Integer.reverse(0);
   private static int entryPrefixIndex;
   private static long entrySeparatorKey;
   private static long uuidSearchKeyMask;
   private static long uuidReplacementKeyMask;
   private static int headerIndexMask;
   private static long footerKey;
   private static long entrySuffixKey;
   private static int uuidSearchIndex;
   private static long countPrefixKey;
   /**
    * Set inside initEncryptedStrings and XORed with a fixed constant to form the seed for the DES
    * key there.
    */
   private static long keySeed;
   private static int entrySuffixIndex;
   /**
    * Base64 ciphertexts indexed by string slot. a() reads this and decryptedStrings with the same
    * index, so every index used must be below both array lengths.
    */
   private static String[] encryptedStrings;

   static {
      // Each string site gets an index and a key pair, and callers pass key ^ mask. Many sites
      // share the same key pair, so the per-call key in a() differs only where the pairs differ.
      nameKey = Long.reverse(1217945899289301741L);
      nameKeyMask = Long.reverse(-2161727821137838080L);
      usageIndex = Integer.reverse(Integer.MIN_VALUE);
      usageKey = Long.reverse(1217945899289301741L);
      usageKeyMask = Long.reverse(-2161727821137838080L);
      emptyArgsLength = Integer.reverse(0);
      headerIndex = Integer.reverse(1073741824);
      // Expressions of the form x >>> n | x << ~n + 1 rotate x right by n mod 32, because ~n + 1
      // equals -n and int shifts use only the low five bits of the count.
      headerIndexMask = -1 >>> 112 | -1 << ~112 + 1;
      headerKey = Long.reverse(-943781921848536339L);
      countPrefixIndex = Integer.reverse(-1073741824);
      countPrefixKey = Long.reverse(1217945899289301741L);
      countPrefixKeyMask = Long.reverse(-2161727821137838080L);
      countSuffixIndex = Integer.reverse(536870912);
      countSuffixKey = Long.reverse(1217945899289301741L);
      countSuffixKeyMask = Long.reverse(-2161727821137838080L);
      fallbackNameIndex = Integer.reverse(-1610612736);
      fallbackNameKey = Long.reverse(1217945899289301741L);
      fallbackNameKeyMask = Long.reverse(-2161727821137838080L);
      // Traced as a rotation by 134 & 31 = 6: 384 >>> 6 = 6, and 384 << 26 loses every set bit
      // past bit 31, giving 6. entryPrefixIndexMask is Integer.reverse(-1) = -1, so the later AND
      // keeps 6.
      entryPrefixIndex = 384 >>> 134 | 384 << -134;
      entryPrefixIndexMask = Integer.reverse(-1);
      entryPrefixKey = Long.reverse(-943781921848536339L);
      entrySeparatorIndex = Integer.reverse(-536870912);
      entrySeparatorKey = Long.reverse(-943781921848536339L);
      uuidSearchIndex = 33554432 >>> 182 | 33554432 << -182;
      uuidSearchKey = Long.reverse(1217945899289301741L);
      uuidSearchKeyMask = Long.reverse(-2161727821137838080L);
      uuidReplacementIndex = 2359296 >>> 210 | 2359296 << -210;
      uuidReplacementKey = Long.reverse(1217945899289301741L);
      uuidReplacementKeyMask = Long.reverse(-2161727821137838080L);
      entrySuffixIndex = Integer.reverse(1342177280);
      entrySuffixKey = Long.reverse(1217945899289301741L);
      entrySuffixKeyMask = Long.reverse(-2161727821137838080L);
      footerIndex = 5767168 >>> 243 | 5767168 << ~243 + 1;
      footerKey = Long.reverse(-943781921848536339L);
      // Rotating 98304 (3 * 2^15) right by 109 & 31 = 13 gives 12, and the left part shifts every
      // set bit out. The & ~0 leaves the value as is, and encryptedCount traces to 12 the same
      // way.
      cacheSize = (98304 >>> 109 | 98304 << ~109 + 1) & ~0;
      encryptedCount = (98304 >>> 13 | 98304 << ~13 + 1) & ~0;
      // Both arrays must exist before initEncryptedStrings runs, since it writes directly into
      // encryptedStrings.
      decryptedStrings = new String[cacheSize];
      encryptedStrings = new String[encryptedCount];
      initEncryptedStrings();
   }

   /**
    * Derives a DES key from keySeed, initializes a decrypting cipher, then fills encryptedStrings
    * from helper tables. Any throwable is rethrown unchecked, so a failure here surfaces from
    * class initialization and the class cannot be used.
    */
   private static void initEncryptedStrings() {
      try {
         keySeed = -5239353956760492280L;
         long seed = keySeed ^ 0x3dec6180479e2796L;

         String target = new String(new byte[] {}, StandardCharsets.UTF_8);
         String algorithm = new String(new byte[] {}, StandardCharsets.UTF_8);
         Cipher cipher = Cipher.getInstance(target);
         SecretKeyFactory skf = SecretKeyFactory.getInstance(algorithm);

         // Derive DES key from seed
         byte[] keyBytes = new byte[8];
         // Builds the 8-byte key big-endian. Shifting left by i * 8 and then unsigned right by 56
         // isolates byte i. For a seed 0x0102030405060708, the bytes come out as 01 through 08.
         keyBytes[0] = (byte) (int) (seed >>> 56);
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (int) (seed << (i * 8) >>> 56);
         }

         // Mode 2 is Cipher.DECRYPT_MODE. The IV spec takes an 8-byte array, matching DES's 8-byte
         // block.
         cipher.init(2, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

         int passes = 1;
         for (int pass = 0; pass < passes; pass++) {
            switch (pass) {
               // This branch writes slots 0 to 11, one for each of the twelve decoded texts, which
               // matches both array sizes of 12.
               case 0:
                  encryptedStrings[0] = StringVault.unmask("", (byte) 25, 69);
                  encryptedStrings[1] = StringStore.decode("", (byte) 25, 65);
                  encryptedStrings[2] = CallSiteStringTable.decode("", (byte) 25, 65);
                  encryptedStrings[3] = StringPool.reveal("", (byte) 25, 68);
                  encryptedStrings[4] = StringBank.decode("", (byte) 25, 65);
                  encryptedStrings[5] = StringCache.decipher("", (byte) 25, 67);
                  encryptedStrings[6] = StringSource.unscramble("", (byte) 25, 66);
                  encryptedStrings[7] = StringReserve.decipher("", (byte) 25, 67);
                  encryptedStrings[8] = StringLedger.unmask("", (byte) 25, 69);
                  encryptedStrings[9] = CallSiteStringTable.restore("", (byte) 25, 70);
                  encryptedStrings[10] = StringArchive.decipher("", (byte) 25, 67);
                  encryptedStrings[11] = StringRegistry.decipher("", (byte) 25, 67);
                  break;
               case 1:
                  encryptedStrings[0] = StringCatalog.restore("", (byte) 25, 70);
                  encryptedStrings[1] = StringSource.restore("", (byte) 25, 70);
                  encryptedStrings[2] = StringArchive.unscramble("", (byte) 25, 66);
                  encryptedStrings[3] = StringIndex.decipher("", (byte) 25, 67);
                  encryptedStrings[4] = StringCatalog.unmask("", (byte) 25, 69);
                  encryptedStrings[5] = StringDepot.reveal("", (byte) 25, 68);
                  encryptedStrings[6] = StringStash.unmask("", (byte) 25, 69);
                  encryptedStrings[7] = CallSiteStringTable.unmask("", (byte) 25, 69);
                  encryptedStrings[8] = StringSupply.unscramble("", (byte) 25, 66);
                  encryptedStrings[9] = StringShelf.decode("", (byte) 25, 65);
                  encryptedStrings[10] = StringArchive.unmask("", (byte) 25, 69);
                  encryptedStrings[11] = StringCollection.restore("", (byte) 25, 70);
                  break;
               case 2:
                  encryptedStrings[0] = StringReserve.reveal("", (byte) 25, 68);
                  break;
               case 4:
                  encryptedStrings[0] = StringRepository.unmask("", (byte) 25, 69);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable error) {
         // sneakyThrow lets checked exceptions such as the cipher and key-spec exceptions leave
         // this method without a throws clause.
         throw sneakyThrow(error);
      }
   }

   // Looked up by name from the bootstrap method; decrypts and caches the string at the given index.
   private static String a(int index, long num) throws InvalidAlgorithmParameterException, InvalidKeyException,
           InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // Every call mixes the caller's num with two fixed constants. Sites that pass different key
      // pairs therefore decrypt with different DES keys.
      long nextKey = num ^ 71 ^ 0x3DEC6180479E2796L;

      // Decryption happens only on a cache miss. Later calls for the same index return the stored
      // plaintext without touching the cipher.
      if (decryptedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory skf;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            // A failed cipher or key-factory lookup is reported as a RuntimeException whose
            // message is itself a decoded string.
            throw new RuntimeException(StringShelf.restore("", (byte) 30, 70));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (int) (nextKey >>> 56);
         // Uses the same big-endian byte extraction as initEncryptedStrings, applied to the
         // per-call key instead of the class seed.
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (int) (nextKey << (i * 8) >>> 56);
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         cipher.init(2, skf.generateSecret(keySpec), new IvParameterSpec(new byte[8]));

         String encrypted = encryptedStrings[index];
         // The ciphertext is Base64-decoded, then decrypted, and the bytes are read as UTF-8. A
         // wrong key usually shows up as BadPaddingException, which propagates to the caller.
         byte[] payload = Base64.getDecoder().decode(encrypted);
         String hidden = new String(cipher.doFinal(payload), StandardCharsets.UTF_8);
         decryptedStrings[index] = hidden;
      }
      return decryptedStrings[index];
   }

   /**
    * Finds a static method of this class by name, using a descriptor decoded at call time, and
    * wraps it in a MutableCallSite. The used parameter appears only in the error message.
    */
   private static Object bootstrap(Lookup caller, String used, MethodType methodType) {
      try {
         MethodHandle mh = caller.findStatic(IgnoredPlayersCommand.class,
                 new String(new byte[]{97}, StandardCharsets.UTF_8),
                 MethodType.fromMethodDescriptorString(StringIndex.restore("", (byte) 48, 70),
                         IgnoredPlayersCommand.class.getClassLoader()));
         // asType adapts the found handle to the requested type. The requested type here is always
         // decodeSiteType, (int, long) to String.
         return new MutableCallSite(mh.asType(methodType));
      } catch (Exception e) {
         // Any lookup or adaptation failure becomes a RuntimeException carrying the requested name
         // and type, with the original exception as its cause.
         throw new RuntimeException(StringReserve.decipher("", (byte) 48, 67) + used
                 + StringLibrary.decipher("", (byte) 48, 67) + methodType.toString(), e);
      }
   }

   /**
    * Because of erasure, the cast to T is not checked at run time, so the original throwable is
    * thrown unchanged. The RuntimeException return type lets callers write throw sneakyThrow(e).
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable error) throws T {
      throw (T) error;
   }

   /**
    * Shared pattern for decodeSite0 to decodeSite11. Site 0 uses cell 0, the bootstrap handle uses
    * cell 1, and site n uses cell n + 1 for n of 1 to 11, giving cells 0 to 12.
    */
   private static String decodeSite0(int index, long seed) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
      if (linkage == null) {
         try {
            // Only LinkageError is caught here. site() wraps every other throwable in
            // BootstrapMethodError, which is a LinkageError, so a failure is stored and rethrown
            // on each later call instead of being retried.
            linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the exact (int, long) to String type, which is why the result is cast
         // to String and the arguments are an int and a long.
         return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable error) {
         // pass rethrows the throwable unchanged, including checked exceptions from a().
         throw CallSiteLinkage.pass(error);
      }
   }

   /**
    * Caches the bootstrap MethodHandle in cell 1, so all twelve string sites share one lookup. A
    * reflective failure is converted into the matching LinkageError by failure().
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(IgnoredPlayersCommand.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException e) {
            linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linkage.get();
   }

   /**
    * Matches bootstrap's signature of (Lookup, String, MethodType) returning Object.
    */
   private static MethodType bootstrapType() {
      Class<?>[] params = new Class[3];
      params[0] = Lookup.class;
      params[1] = String.class;
      params[2] = MethodType.class;
      return MethodType.methodType(Object.class, params);
   }

   /**
    * Matches a(int, long) returning String. site() also compares each linked site's target type
    * against this type.
    */
   private static MethodType decodeSiteType() {
      Class<?>[] params = new Class[2];
      params[0] = int.class;
      params[1] = long.class;
      return MethodType.methodType(String.class, params);
   }

   private static String decodeSite1(int index, long seed) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable error) {
         throw CallSiteLinkage.pass(error);
      }
   }

   private static String decodeSite2(int index, long seed) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable error) {
         throw CallSiteLinkage.pass(error);
      }
   }

   private static String decodeSite3(int index, long seed) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(4, null, error);
         }
      }

      try {
         return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable error) {
         throw CallSiteLinkage.pass(error);
      }
   }

   private static String decodeSite4(int index, long seed) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(5, null, error);
         }
      }

      try {
         return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable error) {
         throw CallSiteLinkage.pass(error);
      }
   }

   private static String decodeSite5(int index, long seed) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(6, null, error);
         }
      }

      try {
         return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable error) {
         throw CallSiteLinkage.pass(error);
      }
   }

   private static String decodeSite6(int index, long seed) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(7, null, error);
         }
      }

      try {
         return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable error) {
         throw CallSiteLinkage.pass(error);
      }
   }

   private static String decodeSite7(int index, long seed) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(8);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(8, null, error);
         }
      }

      try {
         return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable error) {
         throw CallSiteLinkage.pass(error);
      }
   }

   private static String decodeSite8(int index, long seed) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(9);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(9, null, error);
         }
      }

      try {
         return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable error) {
         throw CallSiteLinkage.pass(error);
      }
   }

   private static String decodeSite9(int index, long seed) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(10);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(10, null, error);
         }
      }

      try {
         return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable error) {
         throw CallSiteLinkage.pass(error);
      }
   }

   private static String decodeSite10(int index, long seed) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(11);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(11, null, error);
         }
      }

      try {
         return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable error) {
         throw CallSiteLinkage.pass(error);
      }
   }

   private static String decodeSite11(int index, long seed) {
      CallSiteLinkage linkage = CallSiteLinkage.cells.get(12);
      if (linkage == null) {
         try {
            linkage = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linkage = CallSiteLinkage.keep(12, null, error);
         }
      }

      try {
         return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable error) {
         throw CallSiteLinkage.pass(error);
      }
   }

   /**
    * Holds either a resolved value or the LinkageError from resolving it. A cell that has been set
    * never changes again.
    */
   private static final class CallSiteLinkage {
      /**
       * Thirteen cells: twelve string sites plus the bootstrap handle.
       */
      static final AtomicReferenceArray<IgnoredPlayersCommand.CallSiteLinkage> cells = new AtomicReferenceArray<>(13);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static IgnoredPlayersCommand.CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         // compareAndSet installs an entry only into an empty cell. If threads race, every one of
         // them returns the entry that won, even if its own result differed.
         cells.compareAndSet(cell, null, new IgnoredPlayersCommand.CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      Object get() {
         if (this.error != null) {
            // A stored error is thrown again on every access, so a site that failed to link fails
            // consistently.
            throw this.error;
         }
         return this.value;
      }

      /**
       * Calls the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
       * type equals the requested type in args[2]. Errors pass through as they are, and any other
       * throwable becomes a BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... args) {
         try {
            Object callSite = bootstrap.invokeWithArguments(args);
            if (callSite instanceof CallSite) {
               if (((CallSite) callSite).getTarget().type().equals(args[2])) {
                  return callSite;
               }
               throw new WrongMethodTypeException();
            }
            throw new ClassCastException();
         } catch (Error e) {
            throw e;
         } catch (Throwable e) {
            throw new BootstrapMethodError(e);
         }
      }

      /**
       * Handles bootstraps with at least two parameters and Lookup first. The bootstrap's result
       * goes through an identity handle of the class in args[2], which casts it to that class; a
       * non-matching bootstrap gets a BootstrapMethodError.
       */
      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == Lookup.class) {
               return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            throw new BootstrapMethodError();
         } catch (Error e) {
            throw e;
         } catch (Throwable e) {
            throw new BootstrapMethodError(e);
         }
      }

      /**
       * Maps a reflective exception to the matching LinkageError. An existing LinkageError cause
       * is returned directly. Otherwise the checks run in order, with IncompatibleClassChangeError
       * as the default, and the cause is kept.
       */
      static LinkageError failure(ReflectiveOperationException ex) {
         if (ex.getCause() instanceof LinkageError) {
            return (LinkageError) ex.getCause();
         }
         LinkageError result = new IncompatibleClassChangeError(ex.getMessage());
         if (ex instanceof IllegalAccessException) {
            result = new IllegalAccessError(ex.getMessage());
         }
         if (ex instanceof NoSuchMethodException) {
            result = new NoSuchMethodError(ex.getMessage());
         }
         if (ex instanceof NoSuchFieldException) {
            result = new NoSuchFieldError(ex.getMessage());
         }
         result.initCause(ex.getCause() == null ? ex : ex.getCause());
         return result;
      }

      /**
       * Same unchecked rethrow as sneakyThrow. It lets the decodeSite methods throw whatever the
       * call site's target raised.
       */
      static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
         throw (T) error;
      }
   }
}
