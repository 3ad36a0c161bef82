/*
 * Supplies chat placeholder values from the Vault chat, economy and permission services, and
 * resolves its own text constants through lazily linked method-handle call sites. setupHooks must
 * run first: it fetches each provider from the Bukkit services manager and stores it, and getValue
 * then tries economy, permission and chat in that order, each only when its provider was found.
 * Every text constant comes from a decodeStringN helper that links one call site on first use and
 * calls its target with an int tag and a long seed. The static initializer sets all tags, seeds
 * and dispatch codes, sizes both string tables and fills encryptedStrings before any constant is
 * decoded.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

@Getter
@RequiredArgsConstructor
public class PlaceholderRefresher implements StringSource {
   /**
    * Each sN group holds the arguments for decodeStringN. Where a group has two tags they are
    * combined with &, and where it has two seeds they are combined with ^, giving the (int, long)
    * pair the call site receives. The Args fields size the empty argument arrays handed to
    * ErrorLogger.
    */
   private static long s0Seed;
   private static int s0Tag;
   private static long s1Seed;
   private static int s1Tag;
   private static int s1Args;
   private static long s2Seed;
   private static int s2TagA;
   private static int s2TagB;
   private static long s3Seed;
   private static int s3TagA;
   private static int s3TagB;
   private static long s4SeedA;
   private static long s4SeedB;
   private static int s4Tag;
   private static long s5Seed;
   private static int s5Tag;
   private static long s6Seed;
   private static int s6TagA;
   private static int s6TagB;
   private static long s7SeedA;
   private static long s7SeedB;
   private static int s7Tag;
   private static long s8SeedA;
   private static long s8SeedB;
   private static int s8Tag;
   private static long s9Seed;
   private static int s9Tag;
   private static int s9Args;
   private static int s10Tag;
   private static long s10Seed;
   private static int s10Args;
   private static int s11Tag;
   private static long s11SeedA;
   private static long s11SeedB;
   private static int s11Args;
   /**
    * Rotating zero gives zero, so this tag is 0; since s12TagB is -1, the & in getValue leaves 0.
    */
   private static int s12TagA = (0 >>> 69 | 0 << -69) & ~0;
   private static int s12TagB;
   private static long s12Seed;
   private static int s13Tag;
   private static long s13Seed;
   private static int s14Tag;
   private static long s14SeedA;
   private static long s14SeedB;
   private static int s15Tag;
   private static long s15Seed;
   private static int s16Tag;
   private static long s16SeedA;
   private static long s16SeedB;
   private static int s17TagA;
   private static int s17TagB;
   private static long s17Seed;
   private static int s18Tag;
   private static long s18Seed;
   /**
    * getName passes this tag together with the two seeds XORed into one long.
    */
   private static int PROVIDER_NAME_TAG;
   private static long PROVIDER_NAME_SEED;
   private static long PROVIDER_NAME_SEED2;
   private static int s20Tag;
   private static long s20Seed;
   private static int s20Args;
   /**
    * The expression is an int rotate right, x >>> n | x << -n, with shift counts taken mod 32.
    * Rotating -1 leaves -1, which matches no case in getValue's balance switch and so means that
    * no balance key matched.
    */
   private static int defaultBalanceCode = (-1 >>> 181 | -1 << -181) & ~0;
   private static int BALANCE_CODE;
   private static int BALANCE_ALT_CODE;
   private static int defaultGroupCode;
   private static int PRIMARY_GROUP_CODE;
   private static int PREFIX_GROUP_CODE;
   private static int SUFFIX_GROUP_CODE;
   private static int defaultPrefixCode;
   private static int PLAYER_PREFIX_CODE;
   private static int PLAYER_SUFFIX_CODE;
   /**
    * Both legacy flags end up 1. 262144 is 2^18 rotated right by 242 mod 32 = 18, and reversing
    * Integer.MIN_VALUE gives 1. The NoSuchMethodError handlers therefore set legacyApi to true.
    */
   private static int LEGACY_FLAG_A;
   private static int LEGACY_FLAG_B;
   /**
    * Each found flag evaluates to 1 and each missing flag to 0. The setup methods test bit 0, so
    * they return true exactly when a provider is held. Example: 512 >>> 9 | 512 << -9 rotates 2^9
    * right by 9 to give 1, while the left part shifts out past bit 31 to give 0.
    */
   private static int chatFoundFlag;
   private static int chatMissingFlag;
   private static int ecoFoundFlag;
   private static int ecoMissingFlag;
   private static int permFoundFlag;
   private static int permMissingFlag;
   /**
    * stringCount is 7, because 112 rotated right by 36 mod 32 = 4 gives 7. index0 to index6
    * resolve to 0 through 6 in order, so getPlaceholders writes every slot of its array exactly
    * once.
    */
   private static int stringCount;
   private static int index0;
   private static int index1;
   private static int index2;
   private static int index3;
   private static int index4;
   private static int index5;
   private static int index6;
   /**
    * Both counts reverse to 21: bits 31, 29 and 27 move to bits 0, 2 and 4, giving 1 + 4 + 16.
    * That is one slot per constant, matching the indexes 0 to 20 written by round 0 of
    * initStrings.
    */
   private static int decryptedCount;
   private static int encryptedCount;
   /**
    * Read only by initStrings, which XORs it with a fixed mask to form its key.
    */
   private static long privateBaseKey;
   /**
    * Plaintext cache indexed like encryptedStrings. A null slot means the entry has not been
    * decrypted yet, and a fills it on first request.
    */
   private static String[] decryptedCache;
   private static String[] encryptedStrings;
   /**
    * Decoded once at class initialization. Because it is static final, a failure while decoding it
    * aborts initialization of the whole class.
    */
   private static final String resolvedName;
   private final MessageRouter router;
   /**
    * These stay null when no provider is registered. getValue checks each one before use, but
    * getBalance and withdraw dereference economyService directly, so callers need setupEconomy to
    * have found a provider.
    */
   private Permission permissionService;
   private Economy economyService;
   private Chat chatService;
   /**
    * Starts false. It flips to true the first time an OfflinePlayer-based economy call throws
    * NoSuchMethodError, and from then on this instance uses the name-based overloads.
    */
   private boolean legacyApi;

   static {
      // Integer.reverse and Long.reverse mirror the bits of their literal. For example,
      // Integer.reverse(Integer.MIN_VALUE) is 1 and Integer.reverse(-1) stays -1. The rotate forms
      // shift by counts reduced mod 32, so -1 >>> 32 | -1 << -32 shifts by zero and stays -1.
      s12TagB = Integer.reverse(-1);
      s12Seed = Long.reverse(-6909244501565390111L);
      BALANCE_CODE = Integer.reverse(0);
      s13Tag = Integer.reverse(Integer.MIN_VALUE);
      s13Seed = Long.reverse(-6909244501565390111L);
      BALANCE_ALT_CODE = Integer.reverse(Integer.MIN_VALUE);
      defaultGroupCode = -1 >>> 32 | -1 << -32;
      s14Tag = (64 >>> 197 | 64 << -197) & ~0;
      s14SeedA = Long.reverse(5917007237185782497L);
      s14SeedB = Long.reverse(-1008806316530991104L);
      PRIMARY_GROUP_CODE = Integer.reverse(0);
      s15Tag = 12288 >>> 140 | 12288 << -140;
      s15Seed = Long.reverse(-6909244501565390111L);
      PREFIX_GROUP_CODE = 32768 >>> 79 | 32768 << ~79 + 1;
      s16Tag = 8 >>> 65 | 8 << ~65 + 1;
      s16SeedA = Long.reverse(5917007237185782497L);
      s16SeedB = Long.reverse(-1008806316530991104L);
      // Integer.reverse(1073741824) moves bit 30 to bit 1, giving 2, which is the suffix case in
      // getValue's permission switch.
      SUFFIX_GROUP_CODE = Integer.reverse(1073741824);
      defaultPrefixCode = Integer.reverse(-1);
      s17TagA = Integer.reverse(-1610612736);
      s17TagB = -1 >>> 116 | -1 << ~116 + 1;
      s17Seed = Long.reverse(-6909244501565390111L);
      PLAYER_PREFIX_CODE = 0 >>> 240 | 0 << ~240 + 1;
      s18Tag = Integer.reverse(1610612736);
      s18Seed = Long.reverse(-6909244501565390111L);
      PLAYER_SUFFIX_CODE = Integer.reverse(Integer.MIN_VALUE);
      LEGACY_FLAG_A = (262144 >>> 242 | 262144 << -242) & ~0;
      s1Tag = Integer.reverse(-536870912);
      s1Seed = Long.reverse(-6909244501565390111L);
      s1Args = Integer.reverse(0);
      LEGACY_FLAG_B = Integer.reverse(Integer.MIN_VALUE);
      s20Tag = 16384 >>> 139 | 16384 << ~139 + 1;
      s20Seed = Long.reverse(-6909244501565390111L);
      s20Args = (0 >>> 83 | 0 << ~83 + 1) & ~0;
      s9Tag = Integer.reverse(-1879048192);
      s9Seed = Long.reverse(-6909244501565390111L);
      s9Args = Integer.reverse(0);
      s10Tag = Integer.reverse(1342177280);
      s10Seed = Long.reverse(-6909244501565390111L);
      s10Args = Integer.reverse(0);
      s11Tag = Integer.reverse(-805306368);
      s11SeedA = Long.reverse(5917007237185782497L);
      s11SeedB = Long.reverse(-1008806316530991104L);
      s11Args = Integer.reverse(0);
      chatFoundFlag = (512 >>> 9 | 512 << ~9 + 1) & ~0;
      chatMissingFlag = (0 >>> 117 | 0 << -117) & ~0;
      ecoFoundFlag = 8 >>> 163 | 8 << -163;
      ecoMissingFlag = (0 >>> 70 | 0 << -70) & ~0;
      permFoundFlag = 32768 >>> 143 | 32768 << -143;
      permMissingFlag = 0 >>> 98 | 0 << -98;
      stringCount = (112 >>> 36 | 112 << ~36 + 1) & ~0;
      index0 = (0 >>> 174 | 0 << ~174 + 1) & ~0;
      s2TagA = (98304 >>> 109 | 98304 << ~109 + 1) & ~0;
      s2TagB = Integer.reverse(-1);
      s2Seed = Long.reverse(-6909244501565390111L);
      index1 = Integer.reverse(Integer.MIN_VALUE);
      s3TagA = Integer.reverse(-1342177280);
      s3TagB = Integer.reverse(-1);
      s3Seed = Long.reverse(-6909244501565390111L);
      index2 = 4 >>> 97 | 4 << -97;
      s4Tag = Integer.reverse(1879048192);
      s4SeedA = Long.reverse(5917007237185782497L);
      s4SeedB = Long.reverse(-1008806316530991104L);
      index3 = -1073741824 >>> 222 | -1073741824 << -222;
      s5Tag = 1006632960 >>> 90 | 1006632960 << ~90 + 1;
      s5Seed = Long.reverse(-6909244501565390111L);
      index4 = Integer.reverse(536870912);
      s6TagA = 512 >>> 197 | 512 << ~197 + 1;
      s6TagB = (-1 >>> 146 | -1 << -146) & ~0;
      s6Seed = Long.reverse(-6909244501565390111L);
      index5 = Integer.reverse(-1610612736);
      s7Tag = 570425344 >>> 121 | 570425344 << -121;
      s7SeedA = Long.reverse(5917007237185782497L);
      s7SeedB = Long.reverse(-1008806316530991104L);
      index6 = 393216 >>> 208 | 393216 << ~208 + 1;
      s8Tag = (288 >>> 132 | 288 << -132) & ~0;
      s8SeedA = Long.reverse(5917007237185782497L);
      s8SeedB = Long.reverse(-1008806316530991104L);
      PROVIDER_NAME_TAG = Integer.reverse(-939524096);
      PROVIDER_NAME_SEED = Long.reverse(5917007237185782497L);
      PROVIDER_NAME_SEED2 = Long.reverse(-1008806316530991104L);
      decryptedCount = Integer.reverse(-1476395008);
      encryptedCount = Integer.reverse(-1476395008);
      s0Tag = 5120 >>> 200 | 5120 << -200;
      s0Seed = Long.reverse(-6909244501565390111L);
      // The two tables must exist before initStrings writes encryptedStrings. initStrings must
      // also finish before decodeString0 runs, because decryption reads encryptedStrings[index].
      // Changing the order of these steps would make class initialization fail.
      decryptedCache = new String[decryptedCount];
      encryptedStrings = new String[encryptedCount];
      initStrings();
      resolvedName = decodeString0(s0Tag, s0Seed);
   }

   // Bootstrap for the string call sites: links them to the static decryption method "a".
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      // Adapts the found handle with asType to the requested type, so a site typed (int,
      // long)String can call it. Linkage.site later checks that the target's type equals the
      // requested one exactly.
      try {
         MethodHandle target = lookup.findStatic(
            PlaceholderRefresher.class,
            new String(new byte[]{'a'}, StandardCharsets.UTF_8),
            MethodType.fromMethodDescriptorString(StringDecoderE2.unpack("", (byte)9, 67), PlaceholderRefresher.class.getClassLoader())
         );
         return new MutableCallSite(target.asType(type));
      } catch (Exception e) {
         // Any lookup or adaptation failure is rethrown unchecked, with the requested name and
         // type in the message and the original exception as cause.
         throw new RuntimeException(StringDecoder4Helper.restore("", (byte)9, 69) + name + StringDecoderE2.restore("", (byte)9, 69) + type.toString(), e);
      }
   }

   private boolean setupEconomy() {
      // When no Economy provider is registered, the field keeps whatever it held before, which is
      // null on the first call.
      RegisteredServiceProvider registration = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
      if (registration != null) {
         economyService = (Economy) registration.getProvider();
      }
      // Returns true exactly when a provider is held, since ecoFoundFlag is 1 and ecoMissingFlag
      // is 0.
      return economyService != null ? (ecoFoundFlag & 1) != 0 : (ecoMissingFlag & 1) != 0;
   }

   public double getBalance(OfflinePlayer player) {
      // Once legacyApi is set, the name-based overload is used and the try below is skipped.
      if (legacyApi) {
         return economyService.getBalance(player.getName());
      }
      try {
         return economyService.getBalance(player);
      } catch (NoSuchMethodError e) {
         // the OfflinePlayer variant is missing, switch to the name-based calls
         legacyApi = LEGACY_FLAG_A != 0;
         // s1Args is Integer.reverse(0) = 0, so the logger receives an empty argument array.
         ErrorLogger.warn(decodeString1(s1Tag, s1Seed), new Object[s1Args]);
         return getBalance(player);
      }
   }

   @Override
   public String[] getPlaceholders() {
      // Builds a fresh seven-slot array on every call. Each name is decoded through its own call
      // site, and after the first call the text comes from decryptedCache.
      String[] names = new String[stringCount];
      names[index0] = decodeString2(s2TagA & s2TagB, s2Seed);
      names[index1] = decodeString3(s3TagA & s3TagB, s3Seed);
      names[index2] = decodeString4(s4Tag, s4SeedA ^ s4SeedB);
      names[index3] = decodeString5(s5Tag, s5Seed);
      names[index4] = decodeString6(s6TagA & s6TagB, s6Seed);
      names[index5] = decodeString7(s7Tag, s7SeedA ^ s7SeedB);
      names[index6] = decodeString8(s8Tag, s8SeedA ^ s8SeedB);
      return names;
   }

   private boolean setupChat() {
      // Same pattern as setupEconomy, for the Vault Chat service.
      RegisteredServiceProvider registration = Bukkit.getServer().getServicesManager().getRegistration(Chat.class);
      if (registration != null) {
         chatService = (Chat) registration.getProvider();
      }
      // True only when a Chat provider is held; chatFoundFlag is 1 and chatMissingFlag is 0.
      return chatService != null ? (chatFoundFlag & 1) != 0 : (chatMissingFlag & 1) != 0;
   }

   public void setupHooks() {
      // Each branch logs a decoded prefix followed by the provider's getName(), and a missing
      // provider produces no message. This method must run before getValue, whose blocks are all
      // skipped while the services are null.
      if (setupChat()) {
         ErrorLogger.info(decodeString9(s9Tag, s9Seed) + chatService.getName(), new Object[s9Args]);
      }
      if (setupEconomy()) {
         ErrorLogger.info(decodeString10(s10Tag, s10Seed) + economyService.getName(), new Object[s10Args]);
      }
      if (setupPermissions()) {
         ErrorLogger.info(decodeString11(s11Tag, s11SeedA ^ s11SeedB) + permissionService.getName(), new Object[s11Args]);
      }
   }

   @Override
   public String getValue(Player player, String key) {
      // Each block maps key to a small code by hashCode and then equals, the same shape a Java
      // string switch compiles to, so a different key whose hash collides still gets the default
      // code. key must be non-null whenever any service is hooked, since hashCode is called on it.
      if (economyService != null) {
         // The code -1 selects the default branch of the second switch, letting control fall
         // through to the permission block.
         int code = defaultBalanceCode;
         switch (key.hashCode()) {
            case -339185956:
               if (key.equals(decodeString12(s12TagA & s12TagB, s12Seed))) {
                  code = BALANCE_CODE;
               }
               break;
            case 104079552:
               if (key.equals(decodeString13(s13Tag, s13Seed))) {
                  code = BALANCE_ALT_CODE;
               }
               break;
            default:
               break;
         }
         // Codes 0 and 1 both format the same balance, so both balance keys yield identical text
         // through the provider's format.
         switch (code) {
            case 0:
            case 1:
               return economyService.format(getBalance(player));
            default:
               break;
         }
      }
      // Reached when economy is absent or when the key is not a balance key.
      if (permissionService != null) {
         int code = defaultGroupCode;
         switch (key.hashCode()) {
            case 98629247:
               if (key.equals(decodeString14(s14Tag, s14SeedA ^ s14SeedB))) {
                  code = PRIMARY_GROUP_CODE;
               }
               break;
            case 1587318225:
               // The group prefix and suffix keys also need chatService. Without it the code stays
               // -1 and control moves on to the chat block.
               if (chatService != null && key.equals(decodeString15(s15Tag, s15Seed))) {
                  code = PREFIX_GROUP_CODE;
               }
               break;
            case 1676006032:
               if (chatService != null && key.equals(decodeString16(s16Tag, s16SeedA ^ s16SeedB))) {
                  code = SUFFIX_GROUP_CODE;
               }
               break;
            default:
               break;
         }
         switch (code) {
            case 0:
               // The primary group name only goes through the router's placeholder replacement,
               // without the colorize and normalize steps used for prefixes and suffixes.
               return replacePlaceholders(player, permissionService.getPrimaryGroup(player));
            case 1:
               // The prefix is read for the player's current world and primary group. It is
               // expanded by the router first, then colour codes are applied, then the result is
               // normalized.
               return TextUtils.normalize(TextUtils.colorize(replacePlaceholders(player,
                  chatService.getGroupPrefix(player.getWorld().getName(), permissionService.getPrimaryGroup(player)))));
            case 2:
               return TextUtils.normalize(TextUtils.colorize(replacePlaceholders(player,
                  chatService.getGroupSuffix(player.getWorld().getName(), permissionService.getPrimaryGroup(player)))));
            default:
               break;
         }
      }
      // Player-level prefix and suffix are checked last. They depend only on chatService, not on
      // permissionService.
      if (chatService != null) {
         int code = defaultPrefixCode;
         switch (key.hashCode()) {
            case -980110702:
               if (key.equals(decodeString17(s17TagA & s17TagB, s17Seed))) {
                  code = PLAYER_PREFIX_CODE;
               }
               break;
            case -891422895:
               if (key.equals(decodeString18(s18Tag, s18Seed))) {
                  code = PLAYER_SUFFIX_CODE;
               }
               break;
            default:
               break;
         }
         switch (code) {
            case 0:
               return TextUtils.normalize(TextUtils.colorize(replacePlaceholders(player,
                  chatService.getPlayerPrefix(player))));
            case 1:
               return TextUtils.normalize(TextUtils.colorize(replacePlaceholders(player,
                  chatService.getPlayerSuffix(player))));
            default:
               break;
         }
      }
      // null means no hooked service recognised the key; this is also the result for every key
      // when setupHooks found nothing.
      return null;
   }

   @Override
   public String getName() {
      // The provider name is decoded on each call through call-site cell 20, and the cache makes
      // repeat calls cheap.
      return decodeString19(PROVIDER_NAME_TAG, PROVIDER_NAME_SEED ^ PROVIDER_NAME_SEED2);
   }

   // Decrypts and caches the string at the given index; looked up by name from the bootstrap.
   private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The seed is XORed with two fixed masks to form the 64-bit key, and the work below runs
      // only on a cache miss, so a cached index skips all cipher setup.
      long key = seed ^ 0x4fL ^ 0x22a942ce75512c0dL;
      if (decryptedCache[index] == null) {
         Cipher cipher = null;
         SecretKeyFactory keyFactory = null;

         try {
            // Failure to get either factory is rethrown as a RuntimeException whose message comes
            // from a helper, and the original exception is not attached.
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(StringDecoder18Helper.expand("", (byte)7, 68));
         }

         // The key is split big-endian into eight bytes, where byte i is (key << 8i) >>> 56.
         // Example: for key 0x0102030405060708, position 3 shifts left 24 bits to
         // 0x0405060708000000, and the unsigned shift right by 56 leaves 0x04.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         for (int position = 1; position < 8; position++) {
            keyBytes[position] = (byte)((int)(key << position * 8 >>> 56));
         }

         // DESKeySpec reads the first eight bytes of the array, and the key factory turns it into
         // the SecretKey.
         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = keyFactory.generateSecret(keySpec);
         // The IV is eight zero bytes, so the same index and seed always decrypt to the same text,
         // and the single cached copy relies on that.
         IvParameterSpec iv = new IvParameterSpec(new byte[8]);
         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(2, secretKey, iv);
         // A malformed Base64 entry raises IllegalArgumentException from the decoder, and bad
         // padding surfaces as BadPaddingException. Nothing is cached on failure, so the next call
         // tries again.
         byte[] encrypted = Base64.getDecoder().decode(encryptedStrings[index]);
         byte[] decrypted = cipher.doFinal(encrypted);
         decryptedCache[index] = new String(decrypted, StandardCharsets.UTF_8);
      }

      return decryptedCache[index];
   }

   /**
    * Uses the same fallback as getBalance: once legacyApi is set, the name-based overload is
    * called directly.
    */
   public EconomyResponse withdraw(OfflinePlayer player, double amount) {
      if (legacyApi) {
         return economyService.withdrawPlayer(player.getName(), amount);
      }
      try {
         return economyService.withdrawPlayer(player, amount);
      } catch (NoSuchMethodError e) {
         // LEGACY_FLAG_B is 1, so this sets legacyApi to true. The flag is shared with getBalance,
         // so whichever method first hits NoSuchMethodError switches both.
         legacyApi = LEGACY_FLAG_B != 0;
         ErrorLogger.warn(decodeString20(s20Tag, s20Seed), new Object[s20Args]);
         // The retry goes straight to the legacy branch, so it recurses at most once.
         return withdraw(player, amount);
      }
   }

   /**
    * Delegates to the router given at construction. getValue sends every group, prefix and suffix
    * string through it before any colouring.
    */
   private String replacePlaceholders(Player player, String text) {
      return router.replacePlaceholders(player, text);
   }

   /**
    * Called once from the static initializer, before any decodeStringN call.
    */
   private static void initStrings() {
      try {
         privateBaseKey = -8699833451245291446L;
         // Only one mask is applied here, unlike the two in a.
         long key = privateBaseKey ^ 0x22a942ce75512c0dL;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         for (int position = 1; position < 8; position++) {
            keyBytes[position] = (byte)((int)(key << position * 8 >>> 56));
         }

         DESKeySpec keySpec = new DESKeySpec(keyBytes);
         SecretKey secretKey = keyFactory.generateSecret(keySpec);
         IvParameterSpec iv = new IvParameterSpec(new byte[8]);
         cipher.init(2, secretKey, iv);
         // rounds is 1, so the loop executes only round 0, which writes all 21 entries.
         int rounds = 1;

         for (int round = 0; round < rounds; round++) {
            switch (round) {
               case 0:
                  // Each entry is produced by a static helper from the arguments shown. The stored
                  // text is what a later Base64-decodes and decrypts for that index.
                  encryptedStrings[0] = StringDecoder22.recover("", (byte)115, 70);
                  encryptedStrings[1] = ErrorMessageDecoder.resolve("", (byte)115, 66);
                  encryptedStrings[2] = DescriptorDecoder.recover("", (byte)115, 70);
                  encryptedStrings[3] = StringDecoder06.resolve("", (byte)115, 66);
                  encryptedStrings[4] = ErrorMessageDecoder.resolve("", (byte)115, 66);
                  encryptedStrings[5] = StringDecoderEHelper.recover("", (byte)115, 70);
                  encryptedStrings[6] = StringDecoderA.recover("", (byte)115, 70);
                  encryptedStrings[7] = StringDecoderD.expand("", (byte)115, 68);
                  encryptedStrings[8] = DescriptorDecoder.restore("", (byte)115, 69);
                  encryptedStrings[9] = StringDecoder14.unpack("", (byte)115, 67);
                  encryptedStrings[10] = StringDecoderS.resolve("", (byte)115, 66);
                  encryptedStrings[11] = DescriptorDecoder.recover("", (byte)115, 70);
                  encryptedStrings[12] = StringDecoderA.restore("", (byte)115, 69);
                  encryptedStrings[13] = StringDecoderD.resolve("", (byte)115, 66);
                  encryptedStrings[14] = StringDecoder3Helper.decode("", (byte)115, 65);
                  encryptedStrings[15] = StringDecoderA.resolve("", (byte)115, 66);
                  encryptedStrings[16] = StringDecoder2Helper.expand("", (byte)115, 68);
                  encryptedStrings[17] = AddressText.recover("", (byte)115, 70);
                  encryptedStrings[18] = StringDecoder20.recover("", (byte)115, 70);
                  encryptedStrings[19] = StringDecoder4Helper.unpack("", (byte)115, 67);
                  encryptedStrings[20] = StringDecoderD.resolve("", (byte)115, 66);
                  break;
               case 1:
                  encryptedStrings[0] = PermissionStrings.restore("", (byte)115, 69);
                  encryptedStrings[1] = DescriptorDecoder.expand("", (byte)115, 68);
                  encryptedStrings[2] = StringDecoder06.unpack("", (byte)115, 67);
                  encryptedStrings[3] = MessageStrings.expand("", (byte)115, 68);
                  encryptedStrings[4] = StringDecoder4Helper.recover("", (byte)115, 70);
                  encryptedStrings[5] = StringDecoder4Helper.expand("", (byte)115, 68);
                  encryptedStrings[6] = StringDecoderS.resolve("", (byte)115, 66);
                  encryptedStrings[7] = StringDecoderF.expand("", (byte)115, 68);
                  encryptedStrings[8] = StringDecoderG.restore("", (byte)115, 69);
                  encryptedStrings[9] = ErrorMessageDecoder.resolve("", (byte)115, 66);
                  encryptedStrings[10] = MessageStrings.unpack("", (byte)115, 67);
                  encryptedStrings[11] = StringDecoder14.unpack("", (byte)115, 67);
                  encryptedStrings[12] = ChannelStrings.decode("", (byte)115, 65);
                  encryptedStrings[13] = StringDecoder18Helper.recover("", (byte)115, 70);
                  encryptedStrings[14] = StringDecoder16Helper.resolve("", (byte)115, 66);
                  encryptedStrings[15] = StringDecoderD.unpack("", (byte)115, 67);
                  encryptedStrings[16] = EncodedStringsHelper.resolve("", (byte)115, 66);
                  encryptedStrings[17] = StringDecoderA.resolve("", (byte)115, 66);
                  encryptedStrings[18] = EncodedStringsHelper.decode("", (byte)115, 65);
                  encryptedStrings[19] = StringDecoderC.resolve("", (byte)115, 66);
                  encryptedStrings[20] = ErrorMessageDecoder.decode("", (byte)115, 65);
                  break;
               case 2:
                  encryptedStrings[0] = StringDecoderE2.unpack("", (byte)115, 67);
                  break;
               case 4:
                  encryptedStrings[0] = MessageStrings.decode("", (byte)115, 65);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         // maybeTransform rethrows the original throwable unchanged, checked exceptions included.
         // Class initialization then fails with the real cause, which the JVM wraps in
         // ExceptionInInitializerError unless it is an Error.
         throw maybeTransform(thrown);
      }
   }

   private boolean setupPermissions() {
      // Same pattern as setupEconomy, for the Vault Permission service.
      RegisteredServiceProvider registration = Bukkit.getServer().getServicesManager()
         .getRegistration(Permission.class);
      if (registration != null) {
         permissionService = (Permission) registration.getProvider();
      }
      // True only when a Permission provider is held; permFoundFlag is 1 and permMissingFlag is 0.
      return permissionService != null ? (permFoundFlag & 1) != 0 : (permMissingFlag & 1) != 0;
   }

   /**
    * The cast to T is erased, so throw (T) rethrows any Throwable without wrapping while the
    * compiler treats it as unchecked. The RuntimeException return type lets callers write throw
    * maybeTransform(...), but the method never returns.
    */
   private static <T extends Throwable> RuntimeException maybeTransform(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Cell 0 holds this site's linkage. On first use the bootstrap handle is run through
    * Linkage.site, and either the call site or the LinkageError is stored. Later calls reuse what
    * was stored, so a failed link keeps failing with the same error instead of retrying.
    */
   private static String decodeString0(int tag, long seed) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the call to match the site's (int, long)String type exactly, which
         // the String cast and the int and long arguments supply.
         return (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(tag, seed);
      } catch (Throwable thrown) {
         // Linkage.pass rethrows whatever the target threw, checked or not, unchanged.
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 1 is reserved for this handle, which is why the string sites use cell 0 and cells 2
    * through 21. The lookup searches this class for a static method of bootstrapType's shape, and
    * reflective failures become the matching LinkageError so they can be stored.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            linked = Linkage.keep(
               1,
               MethodHandles.lookup().findStatic(PlaceholderRefresher.class, "", bootstrapType()),
               null
            );
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      // If the lookup failed, get() throws the stored error on this call and on every later one.
      return (MethodHandle)linked.get();
   }

   /**
    * This is the shape of an invokedynamic bootstrap method: (Lookup, String, MethodType)
    * returning Object.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Every string site is linked with this type, and Linkage.site rejects any call site whose
    * target type differs from it.
    */
   private static MethodType stringSiteType() {
      Class<?>[] parameters = new Class<?>[]{int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same as decodeString0 but bound to cell 2. From here on, each decodeStringN owns cell N + 1;
    * this one supplies the warning text in getBalance.
    */
   private static String decodeString1(int tag, long seed) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(tag, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * decodeString2 to decodeString8 use cells 3 to 9 and supply the seven names built in
    * getPlaceholders.
    */
   private static String decodeString2(int tag, long seed) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(tag, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 4; supplies the name at index1 in getPlaceholders.
    */
   private static String decodeString3(int tag, long seed) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(tag, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 5; getPlaceholders passes it a seed made by XORing two fields.
    */
   private static String decodeString4(int tag, long seed) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(tag, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 6; supplies the name at index3 in getPlaceholders.
    */
   private static String decodeString5(int tag, long seed) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(tag, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 7; supplies the name at index4 in getPlaceholders.
    */
   private static String decodeString6(int tag, long seed) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(tag, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 8; supplies the name at index5 in getPlaceholders.
    */
   private static String decodeString7(int tag, long seed) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(tag, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 9; supplies the last placeholder name, at index6.
    */
   private static String decodeString8(int tag, long seed) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(tag, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 10; supplies the log prefix printed before the chat provider's name in setupHooks.
    */
   private static String decodeString9(int tag, long seed) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(tag, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 11; supplies the log prefix printed before the economy provider's name.
    */
   private static String decodeString10(int tag, long seed) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(tag, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 12; supplies the log prefix printed before the permission provider's name.
    */
   private static String decodeString11(int tag, long seed) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(tag, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 13; its result is compared with key under the first balance hash case in getValue.
    */
   private static String decodeString12(int tag, long seed) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(tag, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 14; supplies the second balance key.
    */
   private static String decodeString13(int tag, long seed) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(tag, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 15; supplies the primary group key.
    */
   private static String decodeString14(int tag, long seed) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(tag, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 16; supplies the group prefix key, which is compared only when chatService is present.
    */
   private static String decodeString15(int tag, long seed) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(tag, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 17; supplies the group suffix key, which is also guarded by chatService.
    */
   private static String decodeString16(int tag, long seed) {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(tag, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 18; supplies the player prefix key, checked in the chat block.
    */
   private static String decodeString17(int tag, long seed) {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(tag, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 19; supplies the player suffix key.
    */
   private static String decodeString18(int tag, long seed) {
      Linkage linked = Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(tag, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 20; supplies the value returned by getName.
    */
   private static String decodeString19(int tag, long seed) {
      Linkage linked = Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(tag, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Cell 21, the last cell; supplies the warning text logged by withdraw.
    */
   private static String decodeString20(int tag, long seed) {
      Linkage linked = Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get())
            .getTarget()
            .invokeExact(tag, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Lazily linked call sites, one cell per site; a linkage failure is kept and rethrown on use.
   private static final class Linkage {
      /**
       * There are 22 cells: 21 string sites plus the bootstrap handle in cell 1. The atomic array
       * lets threads read and install linkages without locking.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(22);
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet installs a value only when the cell is empty, and the re-read returns the
       * winner. Threads racing to link the same site therefore all end up with one shared Linkage,
       * even if each of them ran the bootstrap.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new Linkage(value, error));
         return cells.get(cell);
      }

      /**
       * A stored error is thrown again on every call, so a failed link never falls back to a null
       * value.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Invokes the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
       * type equals arguments[2]. Errors pass through as they are, and any other throwable becomes
       * a BootstrapMethodError, matching how the JVM reports invokedynamic linkage failures.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (made instanceof CallSite) {
               if (((CallSite)made).getTarget().type().equals(arguments[2])) {
                  return made;
               } else {
                  throw new WrongMethodTypeException();
               }
            } else {
               throw new ClassCastException();
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Variant for a dynamically computed constant. The bootstrap must take a Lookup first and
       * have at least two parameters, and identity((Class) arguments[2]).invoke(made) converts the
       * produced value to the requested class, throwing if it does not fit.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               Object made = bootstrap.invokeWithArguments(arguments);
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(made);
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
       * Maps a reflective exception to the LinkageError a linking JVM would raise. A LinkageError
       * cause is returned directly; otherwise IllegalAccessException gives IllegalAccessError,
       * NoSuchMethodException gives NoSuchMethodError, NoSuchFieldException gives
       * NoSuchFieldError, and anything else gives IncompatibleClassChangeError.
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

            // The cause chain keeps the underlying exception, falling back to the reflective
            // exception itself when it has no cause.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Same erased-cast rethrow as maybeTransform, so the checked Throwable from invokeExact
       * escapes the decodeStringN methods without being declared.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
