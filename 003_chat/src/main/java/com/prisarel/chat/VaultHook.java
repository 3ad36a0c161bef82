/*
 * Exposes Vault chat, economy and permission data to the chat plugin as placeholders, and wraps
 * balance lookups and withdrawals. logHookedProviders fills the chat, economy and permission
 * fields from the Bukkit services manager, and the other instance methods read those fields.
 * onPlaceholderRequest tries economy keys, then permission-group keys, then player prefix and
 * suffix keys, and returns the first match. Every fixed text comes from a static string table: the
 * static initializer fills the encrypted slots, and each decodeSite method links once to the
 * decrypting method a(int, long), which caches each result by index.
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

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Instance state is the router plus the three provider handles and the legacy-API flag; every
 * other field is static configuration that the static initializer sets before any instance can
 * exist.
 */
public class VaultHook implements Channel2 {

   private static int fourthSlot;
   private static int groupIndex;
   private static long playerPrefixKey;
   private static long groupKey;
   private static int chatNoMatch;
   private static int sixthNameIndex;
   /**
    * Router used to expand nested placeholders inside group names, prefixes and suffixes before
    * they are returned.
    */
   private final ChatMessageRouter placeholders;
   private static long chatHookedKey;
   private static int economySecondCase;
   private static long withdrawWarningKey;
   private static int chatHookedIndex;
   private static long economyFirstMask;
   private static int economyFirstIndex;
   private static int groupPrefixCase;
   private static int seventhNameIndex;
   private static long sixthNameKey;
   /**
    * Cache of decoded texts, indexed like encryptedStrings; a slot stays null until a(int, long)
    * first decodes it, and is then reused on every later call.
    */
   private static String[] decryptedStrings;
   private static int economyHookedIndex;
   private static long firstNameMask;
   /**
    * Set by hookChat; stays null when no Chat service is registered, which disables the group
    * prefix/suffix and player prefix/suffix placeholders.
    */
   private Chat chat;
   private static long seventhNameKey;
   private static int seventhSlot;
   private static int chatFoundFlag;
   private static long groupSuffixKey;
   private static int economyMissingFlag;
   private static long permissionHookedKey;
   private static long economySecondMask;
   private static int nameIndex;
   private static int permissionFoundFlag;
   private static int permissionNoMatch;
   private static long economyHookedKey;
   private static int fifthSlot;
   private static int economyFirstCase;
   private static long sixthNameMask;
   private static long fifthNameKey;
   private static int secondNameIndex;
   private static int playerPrefixIndex;
   private static long labelMask;
   private static long nameKey;
   private static int permissionMissingFlag;
   private static int economySecondIndex;
   private static long thirdNameKey;
   private static long fourthNameMask;
   private static int firstSlot;
   private static int playerSuffixCase;
   private static long fourthNameKey;
   private static int economyHookedMask;
   private static long labelKey;
   private static int groupPrefixIndex;
   private static int firstNameIndex;
   private static long groupPrefixMask;
   private static long permissionHookedMask;
   private static int balanceLegacyFlag;
   /**
    * Set by hookEconomy; getBalance and withdraw dereference it without a null check, so they must
    * only run after a successful hook.
    */
   private Economy economy;
   private static long balanceWarningMask;
   /**
    * Assigned last in the static initializer, because decoding it needs both string arrays to be
    * allocated and the encrypted slots to be filled.
    */
   private static final String label;
   private static long economySecondKey;
   /**
    * Base64 ciphertexts filled by initEncryptedStrings; a(int, long) decodes slot i into
    * decryptedStrings[i].
    */
   private static String[] encryptedStrings;
   private static long groupSuffixMask;
   private static int withdrawLegacyFlag;
   private static int groupSuffixIndex;
   /**
    * Once true, balance and withdraw calls go straight to the player-name overloads and skip the
    * OfflinePlayer overloads.
    */
   private boolean legacyApi;
   /**
    * Length of encryptedStrings; it must cover every index that initEncryptedStrings writes and
    * every index passed to a(int, long).
    */
   private static int encryptedCount;
   private static int playerSuffixIndex;
   private static long secondNameKey;
   private static int permissionHookedIndex;
   private static int thirdNameIndex;
   private static long balanceWarningKey;
   private static long nameMask;
   private static int sixthSlot;
   private static long thirdNameMask;
   private static int fifthNameIndex;
   /**
    * Length of decryptedStrings, so every index passed to a(int, long) must stay below it.
    */
   private static int decryptedCount;
   private static int playerPrefixCase;
   private static long seventhNameMask;
   /**
    * Seed that initEncryptedStrings XORs with a fixed constant to build its DES key bytes.
    */
   private static long keySeed;
   private static long economyFirstKey;
   /**
    * Length of the array built by getPlaceholders; each slot field used there must be below it.
    */
   private static int placeholderCount;
   private static long groupPrefixKey;
   private static int groupSuffixCase;
   private static int groupCase;
   private static long secondNameMask;
   private static long firstNameKey;
   /**
    * Set by hookPermission; guards the permission-group branch of onPlaceholderRequest.
    */
   private Permission permission;
   private static int withdrawWarningIndex;
   private static int economyFoundFlag;
   private static int labelIndex;
   private static long groupMask;
   private static int fourthNameIndex;
   private static long withdrawWarningMask;
   private static int secondSlot;
   /**
    * Only economy field given an inline initializer; it runs before the static block, and the
    * value has to stay outside the cases of the economy result switch so that unmatched parameters
    * fall through.
    */
   private static int economyNoMatch = Integer.reverse(-1);
   private static int chatMissingFlag;
   private static int thirdSlot;
   private static long playerSuffixKey;
   private static int balanceWarningIndex;

   /**
    * Reads the balance through the OfflinePlayer overload unless legacyApi is set, in which case
    * it passes player.getName().
    */
   public double getBalance(OfflinePlayer player) {
      if (this.legacyApi) {
         return economy.getBalance(player.getName());
      } else {
         try {
            // If the economy provider's Vault API lacks this overload, the JVM raises
            // NoSuchMethodError at call time rather than when the class loads, so it can only be
            // caught here.
            return economy.getBalance(player);
         } catch (NoSuchMethodError e) {
            // Fall back to the name based API from now on
            this.legacyApi = balanceLegacyFlag != 0;
            // The warning text comes from the string table and is logged each time this fallback
            // path runs.
            DebugLog.warn(decodeSite1(balanceWarningIndex, balanceWarningKey ^ balanceWarningMask));
            // Calls itself again so the branch picked by the updated legacyApi value handles the
            // same player.
            return this.getBalance(player);
         }
      }
   }

   /**
    * Provider fields start null, so logHookedProviders has to run before any placeholder or
    * economy call can succeed.
    */
   public VaultHook(ChatMessageRouter placeholders) {
      this.placeholders = placeholders;
   }

   @Override
   public String[] getPlaceholders() {
      // Builds a fresh array on each call; every slot and name index comes from a static field,
      // and each name is decoded through its own call site, which caches the result after the
      // first call.
      String[] placeholders = new String[placeholderCount];
      placeholders[firstSlot] = decodeSite2(firstNameIndex, firstNameKey ^ firstNameMask);
      placeholders[secondSlot] = decodeSite3(secondNameIndex, secondNameKey ^ secondNameMask);
      placeholders[thirdSlot] = decodeSite4(thirdNameIndex, thirdNameKey ^ thirdNameMask);
      placeholders[fourthSlot] = decodeSite5(fourthNameIndex, fourthNameKey ^ fourthNameMask);
      // Unlike the other entries, this key is passed without an XOR mask, so the key field alone
      // supplies the value that a(int, long) expects.
      placeholders[fifthSlot] = decodeSite6(fifthNameIndex, fifthNameKey);
      placeholders[sixthSlot] = decodeSite7(sixthNameIndex, sixthNameKey ^ sixthNameMask);
      placeholders[seventhSlot] = decodeSite8(seventhNameIndex, seventhNameKey ^ seventhNameMask);
      return placeholders;
   }

   /**
    * Each hook call refreshes its provider field from the services manager and then logs a line
    * only if a provider is present. The three hooks are independent, so one missing service does
    * not stop the others from being set.
    */
   public void logHookedProviders() {
      if (this.hookChat()) {
         // Concatenates a decoded label with the provider's own name; the decode happens only when
         // the hook succeeds.
         DebugLog.info(decodeSite9(chatHookedIndex, chatHookedKey) + chat.getName());
      }

      if (this.hookEconomy()) {
         // The index is ANDed with a mask field before decoding; the mask is set in the static
         // block.
         DebugLog.info(decodeSite10(economyHookedIndex & economyHookedMask, economyHookedKey) + economy.getName());
      }

      if (this.hookPermission()) {
         DebugLog.info(decodeSite11(permissionHookedIndex, permissionHookedKey ^ permissionHookedMask) + this.permission.getName());
      }
   }

   /**
    * Returns the router given to the constructor, which also serves replacePlaceholders.
    */
   public ChatMessageRouter getManager() {
      return this.placeholders;
   }

   public boolean isLegacyApi() {
      return this.legacyApi;
   }

   public Chat getChat() {
      return chat;
   }

   static {
      // Each economy key is described by an index into the string table, a key and a mask XORed
      // together at the call, and a case value that selects the branch in the result switch of
      // onPlaceholderRequest. The other placeholder groups below follow the same pattern.
      economyFirstIndex = Integer.reverse(0);
      economyFirstKey = Long.reverse(5145981762733808186L);
      economyFirstMask = Long.reverse(2161727821137838080L);
      economyFirstCase = 0 >>> 45 | 0 << ~45 + 1;
      economySecondIndex = Integer.reverse(Integer.MIN_VALUE);
      economySecondKey = Long.reverse(5145981762733808186L);
      economySecondMask = Long.reverse(2161727821137838080L);
      economySecondCase = (524288 >>> 51 | 524288 << ~51 + 1) & ~0;
      permissionNoMatch = (-1 >>> 35 | -1 << -35) & ~0;
      groupIndex = (33554432 >>> 248 | 33554432 << ~248 + 1) & ~0;
      groupKey = Long.reverse(5145981762733808186L);
      groupMask = Long.reverse(2161727821137838080L);
      groupCase = Integer.reverse(0);
      groupPrefixIndex = (384 >>> 231 | 384 << -231) & ~0;
      groupPrefixKey = Long.reverse(5145981762733808186L);
      groupPrefixMask = Long.reverse(2161727821137838080L);
      groupPrefixCase = 64 >>> 230 | 64 << -230;
      groupSuffixIndex = (1048576 >>> 210 | 1048576 << -210) & ~0;
      groupSuffixKey = Long.reverse(5145981762733808186L);
      groupSuffixMask = Long.reverse(2161727821137838080L);
      groupSuffixCase = Integer.reverse(1073741824);
      chatNoMatch = Integer.reverse(-1);
      playerPrefixIndex = Integer.reverse(-1610612736);
      playerPrefixKey = Long.reverse(6443018455416511034L);
      playerPrefixCase = Integer.reverse(0);
      playerSuffixIndex = Integer.reverse(1610612736);
      playerSuffixKey = Long.reverse(6443018455416511034L);
      playerSuffixCase = (16 >>> 196 | 16 << ~196 + 1) & ~0;
      // The fallback flags are tested with != 0 in getBalance and withdraw, and the result becomes
      // the new value of legacyApi.
      balanceLegacyFlag = (134217728 >>> 187 | 134217728 << -187) & ~0;
      balanceWarningIndex = (-2147483645 >>> 127 | -2147483645 << -127) & ~0;
      balanceWarningKey = Long.reverse(5145981762733808186L);
      balanceWarningMask = Long.reverse(2161727821137838080L);
      withdrawLegacyFlag = (262144 >>> 114 | 262144 << -114) & ~0;
      withdrawWarningIndex = Integer.reverse(268435456);
      withdrawWarningKey = Long.reverse(5145981762733808186L);
      withdrawWarningMask = Long.reverse(2161727821137838080L);
      chatHookedIndex = Integer.reverse(-1879048192);
      chatHookedKey = Long.reverse(6443018455416511034L);
      economyHookedIndex = Integer.reverse(1342177280);
      economyHookedMask = Integer.reverse(-1);
      economyHookedKey = Long.reverse(6443018455416511034L);
      permissionHookedIndex = Integer.reverse(-805306368);
      permissionHookedKey = Long.reverse(5145981762733808186L);
      permissionHookedMask = Long.reverse(2161727821137838080L);
      // Found/missing flags decide the boolean that the hook methods return; only their lowest bit
      // is read.
      chatFoundFlag = (2097152 >>> 245 | 2097152 << ~245 + 1) & ~0;
      chatMissingFlag = 0 >>> 108 | 0 << ~108 + 1;
      economyFoundFlag = (134217728 >>> 251 | 134217728 << -251) & ~0;
      economyMissingFlag = (0 >>> 28 | 0 << -28) & ~0;
      permissionFoundFlag = (131072 >>> 145 | 131072 << ~145 + 1) & ~0;
      permissionMissingFlag = 0 >>> 47 | 0 << ~47 + 1;
      // Slot positions and name indices for getPlaceholders follow; the slots have to be distinct
      // and below placeholderCount, or entries overwrite each other or the array store fails.
      placeholderCount = Integer.reverse(-536870912);
      firstSlot = 0 >>> 218 | 0 << ~218 + 1;
      firstNameIndex = Integer.reverse(805306368);
      firstNameKey = Long.reverse(5145981762733808186L);
      firstNameMask = Long.reverse(2161727821137838080L);
      secondSlot = Integer.reverse(Integer.MIN_VALUE);
      secondNameIndex = -1610612735 >>> 253 | -1610612735 << ~253 + 1;
      secondNameKey = Long.reverse(5145981762733808186L);
      secondNameMask = Long.reverse(2161727821137838080L);
      thirdSlot = (1073741824 >>> 125 | 1073741824 << -125) & ~0;
      thirdNameIndex = (448 >>> 165 | 448 << -165) & ~0;
      thirdNameKey = Long.reverse(5145981762733808186L);
      thirdNameMask = Long.reverse(2161727821137838080L);
      fourthSlot = 196608 >>> 144 | 196608 << ~144 + 1;
      fourthNameIndex = (480 >>> 229 | 480 << -229) & ~0;
      fourthNameKey = Long.reverse(5145981762733808186L);
      fourthNameMask = Long.reverse(2161727821137838080L);
      fifthSlot = (2048 >>> 9 | 2048 << ~9 + 1) & ~0;
      fifthNameIndex = Integer.reverse(134217728);
      fifthNameKey = Long.reverse(6443018455416511034L);
      sixthSlot = (1073741825 >>> 62 | 1073741825 << -62) & ~0;
      sixthNameIndex = (285212672 >>> 88 | 285212672 << ~88 + 1) & ~0;
      sixthNameKey = Long.reverse(5145981762733808186L);
      sixthNameMask = Long.reverse(2161727821137838080L);
      seventhSlot = 192 >>> 229 | 192 << -229;
      seventhNameIndex = 18874368 >>> 52 | 18874368 << ~52 + 1;
      seventhNameKey = Long.reverse(5145981762733808186L);
      seventhNameMask = Long.reverse(2161727821137838080L);
      nameIndex = Integer.reverse(-939524096);
      nameKey = Long.reverse(5145981762733808186L);
      nameMask = Long.reverse(2161727821137838080L);
      decryptedCount = 10752 >>> 9 | 10752 << -9;
      encryptedCount = (-1476395008 >>> 155 | -1476395008 << -155) & ~0;
      labelIndex = Integer.reverse(671088640);
      labelKey = Long.reverse(5145981762733808186L);
      labelMask = Long.reverse(2161727821137838080L);
      // The arrays must exist before initEncryptedStrings writes into encryptedStrings and before
      // decodeSite0 reaches a(int, long), which reads and writes both.
      decryptedStrings = new String[decryptedCount];
      encryptedStrings = new String[encryptedCount];
      // Fills the ciphertext slots; any failure is rethrown unchanged and aborts class
      // initialization.
      initEncryptedStrings();
      label = decodeSite0(labelIndex, labelKey ^ labelMask);
   }

   /**
    * Same two-path scheme as getBalance: the OfflinePlayer overload first, then the name-based
    * overload once a NoSuchMethodError has switched legacyApi on.
    */
   public EconomyResponse withdraw(OfflinePlayer player, double amount) {
      if (this.legacyApi) {
         return economy.withdrawPlayer(player.getName(), amount);
      } else {
         try {
            return economy.withdrawPlayer(player, amount);
         } catch (NoSuchMethodError e) {
            // Fall back to the name based API from now on
            this.legacyApi = withdrawLegacyFlag != 0;
            DebugLog.warn(decodeSite19(withdrawWarningIndex, withdrawWarningKey ^ withdrawWarningMask));
            // Retries with the updated flag; the returned EconomyResponse comes straight from the
            // provider, so any success check is left to the caller.
            return this.withdraw(player, amount);
         }
      }
   }

   /**
    * Thin delegate so every placeholder branch expands nested placeholders through the same router
    * before colouring.
    */
   private String replacePlaceholders(Player player, String s) {
      return this.placeholders.replacePlaceholders(player, s);
   }

   @Override
   public String getName() {
      // Decoded through its own call site on each call; a(int, long) returns the cached text after
      // the first decode.
      return decodeSite20(nameIndex, nameKey ^ nameMask);
   }

   /**
    * Leaves the previous permission field untouched when no registration exists, so a provider
    * found by an earlier call survives a later miss. The returned boolean comes from the found or
    * missing flag, chosen by whether the field is non-null.
    */
   private boolean hookPermission() {
      RegisteredServiceProvider<Permission> registration = Bukkit.getServer().getServicesManager().getRegistration(Permission.class);
      if (registration != null) {
         this.permission = (Permission)registration.getProvider();
      }

      return this.permission != null ? (permissionFoundFlag & 1) != 0 : (permissionMissingFlag & 1) != 0;
   }

   public Economy getEconomy() {
      return economy;
   }

   /**
    * Links a call site to the static string decoder. The decoder's MethodType is built from a
    * descriptor string and the class loader, and the handle is adapted with asType to the type the
    * caller asks for, so the link only succeeds if that type fits (int, long) -> String.
    */
   private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         // Links each string call site to a(int, long)
         return new MutableCallSite(lookup.findStatic(VaultHook.class,
               new String(new byte[]{97}, StandardCharsets.UTF_8),
               MethodType.fromMethodDescriptorString(StringDecoderA.decipher("", (byte)115, 67),
               VaultHook.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         // Any lookup or adaptation failure is wrapped together with the requested name and type,
         // so the failing site can be identified.
         throw new RuntimeException(ChatMotd.decipher("", (byte)115, 67) + name
               + StringDecoderG.decipher("", (byte)115, 67) + type.toString(), e);
      }
   }

   public Permission getPermission() {
      return this.permission;
   }

   /**
    * Each provider block maps the parameter to a case value by switching on its hash code and then
    * confirming with equals, so a hash collision cannot pick the wrong branch. Blocks run in the
    * order economy, permission, chat. A block whose provider is null is skipped, and null is
    * returned when no block matches.
    */
   @Override
   public String onPlaceholderRequest(Player player, String params) {
      if (economy != null) {
         // Starts at the no-match value, so a hash that matches but fails the equals check still
         // skips the result switch.
         int match = economyNoMatch;
         switch (params.hashCode()) {
            case -339185956:
               if (params.equals(decodeSite12(economyFirstIndex, economyFirstKey ^ economyFirstMask))) {
                  match = economyFirstCase;
               }
               break;
            case 104079552:
               if (params.equals(decodeSite13(economySecondIndex, economySecondKey ^ economySecondMask))) {
                  match = economySecondCase;
               }
               break;
            default:
               break;
         }

         // Both economy keys produce the same output: the player's balance formatted by the
         // economy provider, fetched through getBalance so the legacy fallback applies.
         switch (match) {
            case 0:
            case 1:
               return economy.format(this.getBalance(player));
            default:
               break;
         }
      }

      if (this.permission != null) {
         int match = permissionNoMatch;
         switch (params.hashCode()) {
            case 98629247:
               if (params.equals(decodeSite14(groupIndex, groupKey ^ groupMask))) {
                  match = groupCase;
               }
               break;
            case 1587318225:
               // The group prefix and suffix keys also need the Chat provider, because the group
               // name comes from Permission but the prefix text comes from Chat.
               if (chat != null && params.equals(decodeSite15(groupPrefixIndex, groupPrefixKey ^ groupPrefixMask))) {
                  match = groupPrefixCase;
               }
               break;
            case 1676006032:
               if (chat != null && params.equals(decodeSite16(groupSuffixIndex, groupSuffixKey ^ groupSuffixMask))) {
                  match = groupSuffixCase;
               }
               break;
            default:
               break;
         }

         switch (match) {
            case 0:
               // The primary group name is expanded for nested placeholders but not
               // colour-translated, unlike the prefix and suffix branches.
               return this.replacePlaceholders(player, this.permission.getPrimaryGroup(player));
            case 1:
               // Prefix lookup is scoped to the player's current world and primary group; the text
               // is expanded, then translated, then colourized, in that order.
               return ColorStrings.colorize(ColorStrings.translate(this.replacePlaceholders(player, chat.getGroupPrefix(player.getWorld().getName(), this.permission.getPrimaryGroup(player)))));
            case 2:
               return ColorStrings.colorize(ColorStrings.translate(this.replacePlaceholders(player, chat.getGroupSuffix(player.getWorld().getName(), this.permission.getPrimaryGroup(player)))));
            default:
               break;
         }
      }

      if (chat != null) {
         int match = chatNoMatch;
         switch (params.hashCode()) {
            case -980110702:
               // Player prefix and suffix keys are decoded without a mask; their key fields
               // already hold the final key.
               if (params.equals(decodeSite17(playerPrefixIndex, playerPrefixKey))) {
                  match = playerPrefixCase;
               }
               break;
            case -891422895:
               if (params.equals(decodeSite18(playerSuffixIndex, playerSuffixKey))) {
                  match = playerSuffixCase;
               }
               break;
            default:
               break;
         }

         switch (match) {
            case 0:
               // Player-level prefix and suffix skip the world and group lookup and go through the
               // same expand, translate and colourize chain as the group branches.
               return ColorStrings.colorize(ColorStrings.translate(this.replacePlaceholders(player, chat.getPlayerPrefix(player))));
            case 1:
               return ColorStrings.colorize(ColorStrings.translate(this.replacePlaceholders(player, chat.getPlayerSuffix(player))));
            default:
               break;
         }
      }

      // Null tells the placeholder caller that this hook does not handle the parameter.
      return null;
   }

   /**
    * Builds an 8-byte DES key from keySeed XOR a constant and initialises a decrypting cipher with
    * an all-zero IV, then stores the Base64 ciphertexts in encryptedStrings. The cipher set up
    * here is not used afterwards; decoding happens later in a(int, long). The loop runs idx times,
    * and each step value selects one case of the switch.
    */
   private static void initEncryptedStrings() {
      try {
         keySeed = 6654286360591750882L;
         long xor = keySeed ^ 0xb6de16f37481f258L;
         Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         byte[] key = new byte[8];
         // Byte 0 is the top 8 bits of the 64-bit value.
         key[0] = (byte)((int)(xor >>> 56));

         for(int i = 1; i < 8; ++i) {
            // Shifting left by 8*i and then unsigned-right by 56 isolates byte i in big-endian
            // order; for i = 1 it keeps bits 55..48, and for i = 7 the lowest 8 bits.
            key[i] = (byte)((int)((xor << 8 * i >>> 56)));
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
         byte idx = 1;

         for(int step = 0; step < idx; ++step) {
            switch(step) {
               case 0:
                  encryptedStrings[0] = ChatCommands.unpack("", (byte)121, 70);
                  encryptedStrings[1] = StringDecoderEHelper.unmask("", (byte)121, 66);
                  encryptedStrings[2] = DecoderSeven.unscramble("", (byte)121, 68);
                  encryptedStrings[3] = StringDecoderC.decipher("", (byte)121, 67);
                  encryptedStrings[4] = StringDecoderE2.decode("", (byte)121, 65);
                  encryptedStrings[5] = StringDecoderE3.unpack("", (byte)121, 70);
                  encryptedStrings[6] = ByteStringDecoderA.decrypt("", (byte)121, 69);
                  encryptedStrings[7] = StringDecoder13Helper.unmask("", (byte)121, 66);
                  encryptedStrings[8] = BaseComponentDecoder.decode("", (byte)121, 65);
                  encryptedStrings[9] = BaseComponentDecoder.unpack("", (byte)121, 70);
                  encryptedStrings[10] = StringTableJ.decrypt("", (byte)121, 69);
                  encryptedStrings[11] = StringDecoderA.unpack("", (byte)121, 70);
                  encryptedStrings[12] = StringDecoderG.decrypt("", (byte)121, 69);
                  encryptedStrings[13] = LookupMessages.decipher("", (byte)121, 67);
                  encryptedStrings[14] = ChatCommands.unscramble("", (byte)121, 68);
                  encryptedStrings[15] = StringDecoderG.decipher("", (byte)121, 67);
                  encryptedStrings[16] = StringTableJ.decrypt("", (byte)121, 69);
                  encryptedStrings[17] = StringDecoderThirteen.unscramble("", (byte)121, 68);
                  encryptedStrings[18] = MaskStringDecoder.unpack("", (byte)121, 70);
                  encryptedStrings[19] = StringDecoderE2.decode("", (byte)121, 65);
                  encryptedStrings[20] = BaseComponentDecoder.unmask("", (byte)121, 66);
                  break;
               case 1:
                  encryptedStrings[0] = ErrorMessages.decrypt("", (byte)121, 69);
                  encryptedStrings[1] = StringDecoderG.unscramble("", (byte)121, 68);
                  encryptedStrings[2] = ByteStringDecoder.decode("", (byte)121, 65);
                  encryptedStrings[3] = ByteStringDecoderF.unscramble("", (byte)121, 68);
                  encryptedStrings[4] = ChatCommands.decrypt("", (byte)121, 69);
                  encryptedStrings[5] = StringDecoder4Helper.unmask("", (byte)121, 66);
                  encryptedStrings[6] = StringDecoderA.decipher("", (byte)121, 67);
                  encryptedStrings[7] = StringDecoder10Helper3.unpack("", (byte)121, 70);
                  encryptedStrings[8] = ChatMotd.unscramble("", (byte)121, 68);
                  encryptedStrings[9] = ByteStringDecoderE.unpack("", (byte)121, 70);
                  encryptedStrings[10] = ChatStringDecoderH.unpack("", (byte)121, 70);
                  encryptedStrings[11] = StringDecoderG.decode("", (byte)121, 65);
                  encryptedStrings[12] = StringDecoderA.decode("", (byte)121, 65);
                  encryptedStrings[13] = ByteStringDecoderA.decode("", (byte)121, 65);
                  encryptedStrings[14] = ChatStringsC.decipher("", (byte)121, 67);
                  encryptedStrings[15] = StringDecoderC.unmask("", (byte)121, 66);
                  encryptedStrings[16] = ByteStringDecoderE.unmask("", (byte)121, 66);
                  encryptedStrings[17] = DecoderSeven.decipher("", (byte)121, 67);
                  encryptedStrings[18] = StringDecoder22.unpack("", (byte)121, 70);
                  encryptedStrings[19] = StringDecoder10Helper3.decode("", (byte)121, 65);
                  encryptedStrings[20] = XorStringDecoder.unmask("", (byte)121, 66);
                  break;
               case 2:
                  encryptedStrings[0] = StringDecoderA.unscramble("", (byte)121, 68);
                  break;
               case 4:
                  encryptedStrings[0] = ByteStringDecoderB.unscramble("", (byte)121, 68);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable e) {
         // Rethrows checked and unchecked failures alike without wrapping, so class initialization
         // fails with the original exception.
         throw rethrow(e);
      }
   }

   // Looked up by name from the call-site bootstrap
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The per-call key is XORed with 120 and the same constant used by initEncryptedStrings, and
      // the result becomes the DES key for this index. A wrong key makes cipher.doFinal fail on
      // the padding and throw.
      long xor = key ^ 120L ^ 0xb6de16f37481f258L;
      // Decodes only on the first request for an index; later calls return the cached string. Two
      // threads racing here may both decode, and the last write wins with an equal result.
      if (decryptedStrings[index] == null) {
         Cipher cipher = null;
         SecretKeyFactory keyFactory = null;

         try {
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         } catch (Exception e) {
            // Failure to obtain the cipher or key factory becomes an unchecked exception with a
            // fixed message, so callers do not need to handle the reflection-style checked
            // exceptions.
            throw new RuntimeException(StringDecoderEHelper.decrypt("", (byte)78, 69));
         }

         byte[] byKey = new byte[8];
         byKey[0] = (byte)((int)(xor >>> 56));

         // Same big-endian byte split as initEncryptedStrings: byte i is (xor << 8*i) >>> 56.
         for(int i = 1; i < 8; ++i) {
            byKey[i] = (byte)((int)((xor << 8 * i >>> 56)));
         }

         cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(byKey)), new IvParameterSpec(new byte[8]));
         // Base64-decodes the stored ciphertext, decrypts it and reads the plaintext as UTF-8; a
         // null slot in encryptedStrings makes the Base64 decoder throw.
         decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
      }

      return decryptedStrings[index];
   }

   /**
    * Like hookPermission: a missing registration keeps the old chat field, and the result bit
    * comes from the found or missing flag.
    */
   private boolean hookChat() {
      RegisteredServiceProvider<Chat> registration = Bukkit.getServer().getServicesManager().getRegistration(Chat.class);
      if (registration != null) {
         chat = (Chat)registration.getProvider();
      }

      return chat != null ? (chatFoundFlag & 1) != 0 : (chatMissingFlag & 1) != 0;
   }

   /**
    * Like hookChat, but for Economy; the field it sets is what getBalance, withdraw and the
    * economy placeholders depend on.
    */
   private boolean hookEconomy() {
      RegisteredServiceProvider<Economy> registration = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
      if (registration != null) {
         economy = (Economy)registration.getProvider();
      }

      return economy != null ? (economyFoundFlag & 1) != 0 : (economyMissingFlag & 1) != 0;
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Each decodeSite method owns one cell of LinkageCache.cells. On first use it links a call site
    * through the bootstrap handle, and it stores either the site or the LinkageError it raised.
    * Every later call reuses that entry, so a link failure is rethrown on every call, not retried.
    */
   private static String decodeSite0(int index, long key) {
      LinkageCache linked = LinkageCache.cells.get(0);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(0, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(0, (Object)null, error);
         }
      }

      try {
         // invokeExact requires the exact (int, long) -> String type, which LinkageCache.site has
         // already checked against the target.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   /**
    * Cell 1 holds the bootstrap method handle shared by all decodeSite methods, which is why their
    * own cells are 0 and 2 through 21.
    */
   private static MethodHandle bootstrapHandle() {
      LinkageCache linked = LinkageCache.cells.get(1);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(1, MethodHandles.lookup().findStatic(VaultHook.class, "", bootstrapType()), (LinkageError)null);
         } catch (ReflectiveOperationException error) {
            // A reflective failure is converted to the matching LinkageError, so the cached entry
            // always holds an Error that get() can throw without declaring it.
            linked = LinkageCache.keep(1, (Object)null, LinkageCache.failure(error));
         } catch (LinkageError error) {
            linked = LinkageCache.keep(1, (Object)null, error);
         }
      }

      return (MethodHandle)linked.get();
   }

   private static MethodType bootstrapType() {
      // Signature (Lookup, String, MethodType) -> Object, which matches the bootstrap method of
      // this class.
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   private static MethodType callSiteType() {
      // Type of every string call site: (int index, long key) -> String, the same shape as a(int,
      // long).
      Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   private static String decodeSite1(int index, long key) {
      LinkageCache linked = LinkageCache.cells.get(2);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(2, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(2, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   private static String decodeSite2(int index, long key) {
      LinkageCache linked = LinkageCache.cells.get(3);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(3, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(3, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   private static String decodeSite3(int index, long key) {
      LinkageCache linked = LinkageCache.cells.get(4);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(4, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(4, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   private static String decodeSite4(int index, long key) {
      LinkageCache linked = LinkageCache.cells.get(5);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(5, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(5, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   private static String decodeSite5(int index, long key) {
      LinkageCache linked = LinkageCache.cells.get(6);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(6, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(6, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   private static String decodeSite6(int index, long key) {
      LinkageCache linked = LinkageCache.cells.get(7);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(7, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(7, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   private static String decodeSite7(int index, long key) {
      LinkageCache linked = LinkageCache.cells.get(8);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(8, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(8, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   private static String decodeSite8(int index, long key) {
      LinkageCache linked = LinkageCache.cells.get(9);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(9, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(9, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   private static String decodeSite9(int index, long key) {
      LinkageCache linked = LinkageCache.cells.get(10);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(10, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(10, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   private static String decodeSite10(int index, long key) {
      LinkageCache linked = LinkageCache.cells.get(11);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(11, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(11, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   private static String decodeSite11(int index, long key) {
      LinkageCache linked = LinkageCache.cells.get(12);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(12, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(12, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   private static String decodeSite12(int index, long key) {
      LinkageCache linked = LinkageCache.cells.get(13);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(13, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(13, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   private static String decodeSite13(int index, long key) {
      LinkageCache linked = LinkageCache.cells.get(14);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(14, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(14, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   private static String decodeSite14(int index, long key) {
      LinkageCache linked = LinkageCache.cells.get(15);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(15, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(15, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   private static String decodeSite15(int index, long key) {
      LinkageCache linked = LinkageCache.cells.get(16);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(16, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(16, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   private static String decodeSite16(int index, long key) {
      LinkageCache linked = LinkageCache.cells.get(17);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(17, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(17, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   private static String decodeSite17(int index, long key) {
      LinkageCache linked = LinkageCache.cells.get(18);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(18, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(18, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   private static String decodeSite18(int index, long key) {
      LinkageCache linked = LinkageCache.cells.get(19);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(19, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(19, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   private static String decodeSite19(int index, long key) {
      LinkageCache linked = LinkageCache.cells.get(20);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(20, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(20, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   private static String decodeSite20(int index, long key) {
      LinkageCache linked = LinkageCache.cells.get(21);
      if (linked == null) {
         try {
            linked = LinkageCache.keep(21, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), (LinkageError)null);
         } catch (LinkageError error) {
            linked = LinkageCache.keep(21, (Object)null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw LinkageCache.pass(thrown);
      }
   }

   /**
    * Thread-safe, write-once cache of linked call sites or their linkage errors, plus helpers that
    * mimic how the JVM links and reports invokedynamic bootstrap failures.
    */
   private static final class LinkageCache {
      /**
       * Size 22 covers cells 0 to 21: cell 1 holds the bootstrap handle and the rest hold one call
       * site per decodeSite method.
       */
      static final AtomicReferenceArray<LinkageCache> cells = new AtomicReferenceArray<>(22);
      final Object value;
      final LinkageError error;

      LinkageCache(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static LinkageCache keep(int cell, Object value, LinkageError error) {
         // compareAndSet against null makes the first stored entry win when threads race; the
         // loser's entry is dropped.
         cells.compareAndSet(cell, (LinkageCache)null, new LinkageCache(value, error));
         // Re-reads the cell so every caller gets the entry that actually won, not necessarily the
         // one it built.
         return (LinkageCache)cells.get(cell);
      }

      Object get() {
         // A cached failure is thrown again on every access, so a broken site keeps failing the
         // same way instead of relinking.
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Calls the bootstrap with (lookup, name, type) and accepts the result only if it is a
       * CallSite whose target type equals args[2], the requested MethodType. Errors pass through
       * unchanged; any other throwable is wrapped in BootstrapMethodError.
       */
      static Object site(MethodHandle bootstrap, Object... args) {
         try {
            Object bound = bootstrap.invokeWithArguments(args);
            if (!(bound instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)bound).getTarget().type().equals(args[2])) {
               throw new WrongMethodTypeException();
            } else {
               return bound;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires the bootstrap to take at least two parameters with Lookup first, calls it, and
       * passes the result through an identity handle for the class in args[2]; a value that does
       * not fit that class fails the call.
       */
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
       * Keeps an existing LinkageError cause as is; otherwise maps IllegalAccessException,
       * NoSuchMethodException and NoSuchFieldException to their Error counterparts, with
       * IncompatibleClassChangeError for any other reflective failure.
       */
      static LinkageError failure(ReflectiveOperationException cause) {
         if (cause.getCause() instanceof LinkageError) {
            return (LinkageError)cause.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
               error = new IllegalAccessError(cause.getMessage());
            }

            if (cause instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(cause.getMessage());
            }

            if (cause instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(cause.getMessage());
            }

            ((LinkageError)error).initCause(cause.getCause() == null ? cause : cause.getCause());
            // The new error's cause is the underlying cause when there is one, and otherwise the
            // reflective exception itself.
            return (LinkageError)error;
         }
      }

      /**
       * Same unchecked rethrow trick as rethrow in the outer class, used so decodeSite methods can
       * propagate any Throwable from invokeExact unchanged.
       */
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
