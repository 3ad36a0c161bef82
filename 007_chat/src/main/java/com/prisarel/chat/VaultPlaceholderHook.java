/*
 * Connects the chat plugin to the economy, permission and chat providers registered with Bukkit's
 * services manager through Vault, and answers placeholder lookups from them. logHooks looks up the
 * three providers and stores them in fields; format then tries economy, permission and chat in
 * that order and returns a formatted balance, a primary group or prefix and suffix text, or null.
 * getBalance and withdraw call the OfflinePlayer overloads and, after the first NoSuchMethodError,
 * switch a shared flag so they use the name-based overloads from then on. Labels, placeholder keys
 * and log text come from numbered string call sites, each linked lazily and cached in
 * CallSiteLinkage.cells, while a decodes Base64 table entries with a DES key and caches each one
 * by index. The static initializer must build those tables before the first lookup.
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

public class VaultPlaceholderHook implements StringSource {

   /**
    * Every static int and long field here, other than initKey, is assigned only in the static
    * initializer and then only read; together they supply call site arguments, hook flags, switch
    * labels and array slots to the methods below.
    */
   private static int slot17Index;
   private static long slot17KeyB;
   private static long key11B;
   /**
    * economy, permission and chat are filled only by the matching has...Hook methods, which
    * logHooks calls; until then they stay null and format skips their blocks.
    */
   private Economy economy;
   private static int mask16;
   private static int mask1A;
   private static long chatKeyB;
   private static int chatFlagB;
   private static int maskF2;
   private static int slot15Index;
   private static int maskA1;
   private static int matchB;
   private static int maskF1;
   private static long keyC1;
   private static int maskG1;
   private static long keyF;
   private static int seed14;
   private static long key19B;
   /**
    * Per-index cache of decoded text: a slot stays null until a decodes it, and after that a
    * returns the stored value without touching the cipher again.
    */
   private static String[] decryptedStrings;
   private static int seed20;
   private static int matchC;
   private static int mask15A;
   private static int maskC1;
   private static int seed17;
   private static int ecoFlagB;
   /**
    * Starts false and is set by the NoSuchMethodError fallback in getBalance or withdraw; both
    * methods read it, so a failure in either switches the other to name-based calls too, and
    * nothing in this class sets it back.
    */
   private boolean useNameLookup;
   private static int mask1B;
   private static int permFlagA;
   private static int defaultC;
   private static int defaultA;
   private static int legacyFlagB;
   private static int seed18;
   private static int maskB1;
   private static int matchE;
   private static int slot14Index;
   private static long key20;
   private static int chatFlagA;
   private static int slot20Index;
   private static long key0A;
   private static int seed19;
   private static long key15;
   private static int legacyFlagA;
   /**
    * Base64 ciphertexts read by a; initEncodedStrings fills slots 0 to 20 during static
    * initialization, so the array has to be allocated before that call.
    */
   private static String[] encodedStrings2;
   private static long key1;
   private static int slot19Index;
   private static long keyA;
   private static long key14A;
   private static long key18B;
   private static int matchG;
   private static int matchA;
   private static long key5A;
   private static long key0B;
   private static long keyD;
   private static long key4A;
   private static long nameKey;
   private static long keyG;
   private static int seed4;
   private static int slot16Index;
   private static long initKey;
   private static int maskA2;
   private static int slotCount;
   private static int ecoFlagA;
   private static int seed0;
   private static long key18A;
   private static int maskG2;
   private static long key19A;
   private static long key5B;
   private static long key3A;
   private static int defaultB;
   private static int nameSeed;
   private static long key14B;
   private static long keyC2;
   private static int maskD2;
   private Permission permission;
   private static int chatSeed;
   private static int seed3;
   private static int maskB2;
   private static int matchF;
   /**
    * Placeholder expander used by replacePlaceholders on provider text; set once by the
    * constructor.
    */
   private final ChatSettings2 pieceSerializer;
   private static final String moduleName;
   private static int slot18Index;
   private Chat chat;
   private static int mask15B;
   private static int seed11;
   private static long key4B;
   private static int decryptedCount;
   private static long key17A;
   private static int matchD;
   private static int encryptedCount;
   private static int seed16;
   private static int seed5;
   private static long chatKeyA;
   private static int permFlagB;
   private static long key11A;
   private static int maskD1;
   private static long key16;
   private static long key3B;
   private static long keyB;


   static {
      // Worked values: Integer.reverse(0) is 0, Integer.reverse(Integer.MIN_VALUE) is 1 and
      // Integer.reverse(-1) is -1. A rotation of -1, such as -1 >>> 207 | -1 << ~207 + 1, leaves
      // -1 unchanged, and & ~0 changes nothing, so maskA1 & maskA2 is 0.
      maskA1 = Integer.reverse(0);
      maskA2 = (-1 >>> 207 | -1 << ~207 + 1) & ~0;
      keyA = Long.reverse(-5484974635455925260L);
      matchA = Integer.reverse(0);
      // Shift distances are taken mod 32. Here 50 becomes 18 and -50 becomes 14, so 262144 (2^18)
      // >>> 18 gives 1 while 262144 << 14 overflows to 0, and maskB1 is 1.
      maskB1 = (262144 >>> 50 | 262144 << -50) & ~0;
      maskB2 = Integer.reverse(-1);
      keyB = Long.reverse(-5484974635455925260L);
      matchB = Integer.reverse(Integer.MIN_VALUE);
      defaultB = (-1 >>> 15 | -1 << ~15 + 1) & ~0;
      maskC1 = Integer.reverse(1073741824);
      keyC1 = Long.reverse(-4187937942773222412L);
      keyC2 = Long.reverse(8502796096475496448L);
      matchC = Integer.reverse(0);
      maskD1 = -2147483647 >>> 95 | -2147483647 << ~95 + 1;
      maskD2 = Integer.reverse(-1);
      keyD = Long.reverse(-5484974635455925260L);
      matchD = Integer.reverse(Integer.MIN_VALUE);
      seed11 = Integer.reverse(536870912);
      key11A = Long.reverse(-4187937942773222412L);
      key11B = Long.reverse(8502796096475496448L);
      matchE = Integer.reverse(1073741824);
      defaultC = Integer.reverse(-1);
      maskF1 = 5120 >>> 170 | 5120 << ~170 + 1;
      maskF2 = Integer.reverse(-1);
      keyF = Long.reverse(-5484974635455925260L);
      matchF = 0 >>> 141 | 0 << ~141 + 1;
      maskG1 = -1073741824 >>> 29 | -1073741824 << ~29 + 1;
      maskG2 = -1 >>> 196 | -1 << ~196 + 1;
      keyG = Long.reverse(-5484974635455925260L);
      matchG = Integer.reverse(Integer.MIN_VALUE);
      defaultA = Integer.reverse(-1);
      legacyFlagA = Integer.reverse(Integer.MIN_VALUE);
      mask1A = (469762048 >>> 186 | 469762048 << ~186 + 1) & ~0;
      mask1B = -1 >>> 202 | -1 << ~202 + 1;
      key1 = Long.reverse(-5484974635455925260L);
      // 144 and -144 both reduce to 16 mod 32, so 65536 >>> 16 is 1 and 65536 << 16 overflows to
      // 0. legacyFlagB is therefore 1, like legacyFlagA, and both fallbacks set useNameLookup to
      // true.
      legacyFlagB = 65536 >>> 144 | 65536 << -144;
      seed5 = (1048576 >>> 49 | 1048576 << -49) & ~0;
      key5A = Long.reverse(-4187937942773222412L);
      key5B = Long.reverse(8502796096475496448L);
      chatSeed = Integer.reverse(-1879048192);
      chatKeyA = Long.reverse(-4187937942773222412L);
      chatKeyB = Long.reverse(8502796096475496448L);
      seed3 = Integer.reverse(1342177280);
      key3A = Long.reverse(-4187937942773222412L);
      key3B = Long.reverse(8502796096475496448L);
      seed4 = Integer.reverse(-805306368);
      key4A = Long.reverse(-4187937942773222412L);
      key4B = Long.reverse(8502796096475496448L);
      // The flags ending in A are 1 and those ending in B are 0, since any rotation of 0 is 0.
      // Each has...Hook therefore returns true exactly when its provider field is non-null.
      chatFlagA = Integer.reverse(Integer.MIN_VALUE);
      chatFlagB = 0 >>> 131 | 0 << ~131 + 1;
      ecoFlagA = Integer.reverse(Integer.MIN_VALUE);
      ecoFlagB = Integer.reverse(0);
      permFlagA = Integer.reverse(Integer.MIN_VALUE);
      permFlagB = 0 >>> 226 | 0 << -226;
      // Integer.reverse(0xE0000000) moves bits 31, 30 and 29 to 0, 1 and 2, giving 7, the length
      // of the getStrings array. The slot indexes below work out to 0 through 6, one index for
      // each slot.
      slotCount = Integer.reverse(-536870912);
      slot14Index = 0 >>> 88 | 0 << -88;
      seed14 = Integer.reverse(805306368);
      key14A = Long.reverse(-4187937942773222412L);
      key14B = Long.reverse(8502796096475496448L);
      slot15Index = Integer.reverse(Integer.MIN_VALUE);
      mask15A = (208 >>> 132 | 208 << -132) & ~0;
      mask15B = Integer.reverse(-1);
      key15 = Long.reverse(-5484974635455925260L);
      slot16Index = Integer.reverse(1073741824);
      seed16 = Integer.reverse(1879048192);
      mask16 = (-1 >>> 230 | -1 << -230) & ~0;
      key16 = Long.reverse(-5484974635455925260L);
      slot17Index = Integer.reverse(-1073741824);
      seed17 = Integer.reverse(-268435456);
      key17A = Long.reverse(-4187937942773222412L);
      slot17KeyB = Long.reverse(8502796096475496448L);
      slot18Index = Integer.reverse(536870912);
      seed18 = Integer.reverse(134217728);
      key18A = Long.reverse(-4187937942773222412L);
      key18B = Long.reverse(8502796096475496448L);
      // 174 mod 32 is 14, and 81920 is 5 times 2^14, so the right shift gives 5 and the left shift
      // by 18 overflows to 0; slot19Index is 5.
      slot19Index = 81920 >>> 174 | 81920 << -174;
      seed19 = 8912896 >>> 179 | 8912896 << -179;
      key19A = Long.reverse(-4187937942773222412L);
      key19B = Long.reverse(8502796096475496448L);
      slot20Index = Integer.reverse(1610612736);
      seed20 = Integer.reverse(1207959552);
      key20 = Long.reverse(-5484974635455925260L);
      nameSeed = (159383552 >>> 183 | 159383552 << -183) & ~0;
      nameKey = Long.reverse(-5484974635455925260L);
      // 0xA8000000 has bits 31, 29 and 27 set, which reverse to bits 0, 2 and 4. Both table sizes
      // are therefore 21, matching the slots 0 to 20 that initEncodedStrings fills.
      decryptedCount = Integer.reverse(-1476395008);
      encryptedCount = Integer.reverse(-1476395008);
      seed0 = Integer.reverse(671088640);
      key0A = Long.reverse(-4187937942773222412L);
      key0B = Long.reverse(8502796096475496448L);
      // Both arrays must exist before initEncodedStrings writes into encodedStrings2, and that
      // call must come before decrypt0, because a reads encodedStrings2 when it fills
      // decryptedStrings.
      decryptedStrings = new String[decryptedCount];
      encodedStrings2 = new String[encryptedCount];
      initEncodedStrings();
      // First string lookup, made while the class loads, so a linking or decoding failure here
      // makes the whole class fail to initialize.
      moduleName = decrypt0(seed0, key0A ^ key0B);
   }

   /**
    * Fills encodedStrings2 from the decoder helpers. Any Throwable is passed on unchanged through
    * rethrow, so a failure surfaces from the static initializer instead of leaving a partly filled
    * table behind silently.
    */
   private static void initEncodedStrings() {
      try {
         initKey = 3444402471834650531L;
         long desKey = initKey ^ 0x788ad74dffde49f4L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int) (desKey >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int) (desKey << i * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int rounds = 1;

         for(int round = 0; round < rounds; ++round) {
            switch(round) {
            case 0:
               encodedStrings2[0] = DefaultKeys.unmask("", (byte)111, 68);
               encodedStrings2[1] = StringDecoder26.unmask("", (byte)111, 68);
               encodedStrings2[2] = StringDecoderA.reveal("", (byte)111, 70);
               encodedStrings2[3] = MethodTypeDecoder.unscramble("", (byte)111, 67);
               encodedStrings2[4] = StringDecoder29.unmask("", (byte)111, 68);
               encodedStrings2[5] = ClickStringDecryptor.decrypt("", (byte)111, 66);
               encodedStrings2[6] = KeyDecoder.unscramble("", (byte)111, 67);
               encodedStrings2[7] = StringDecoder07.decode("", (byte)111, 65);
               encodedStrings2[8] = DefaultKeys.decode("", (byte)111, 65);
               encodedStrings2[9] = StringDecoder29.unmask("", (byte)111, 68);
               encodedStrings2[10] = StringDecoderD.reveal("", (byte)111, 70);
               encodedStrings2[11] = KeyDecoder.unscramble("", (byte)111, 67);
               encodedStrings2[12] = StringDecoderD.unscramble("", (byte)111, 67);
               encodedStrings2[13] = StringDecoder26.reveal("", (byte)111, 70);
               encodedStrings2[14] = StringDecoder07.reveal("", (byte)111, 70);
               encodedStrings2[15] = ErrorTextDecoder.unmask("", (byte)111, 68);
               encodedStrings2[16] = StringDecoder23.restore("", (byte)111, 69);
               encodedStrings2[17] = CipherInitErrors.restore("", (byte)111, 69);
               encodedStrings2[18] = DescriptorDecoder.reveal("", (byte)111, 70);
               encodedStrings2[19] = StringDecoder28.restore("", (byte)111, 69);
               encodedStrings2[20] = StringTableDecoder.decode("", (byte)111, 65);
               break;
            case 1:
               encodedStrings2[0] = StringDecoder23.decrypt("", (byte)111, 66);
               encodedStrings2[1] = ConfigCipher.decrypt("", (byte)111, 66);
               encodedStrings2[2] = StringDecoder12.decode("", (byte)111, 65);
               encodedStrings2[3] = ConfigCipher.decode("", (byte)111, 65);
               encodedStrings2[4] = StringDecoder06.unmask("", (byte)111, 68);
               encodedStrings2[5] = StringDecoder12.restore("", (byte)111, 69);
               encodedStrings2[6] = LabelStringDecryptor.reveal("", (byte)111, 70);
               encodedStrings2[7] = StringDecoderM.restore("", (byte)111, 69);
               encodedStrings2[8] = StringDecodeException.decode("", (byte)111, 65);
               encodedStrings2[9] = StringDecoderM.reveal("", (byte)111, 70);
               encodedStrings2[10] = ClickStringDecryptor.decrypt("", (byte)111, 66);
               encodedStrings2[11] = StringDecoder14.unmask("", (byte)111, 68);
               encodedStrings2[12] = StringDecoder19.restore("", (byte)111, 69);
               encodedStrings2[13] = StringDecoderG.decode("", (byte)111, 65);
               encodedStrings2[14] = StringDecoder07.decode("", (byte)111, 65);
               encodedStrings2[15] = MethodTypeDecoder.decode("", (byte)111, 65);
               encodedStrings2[16] = StringDecoder29.restore("", (byte)111, 69);
               encodedStrings2[17] = StringDecoderD.restore("", (byte)111, 69);
               encodedStrings2[18] = StringDecoderG.restore("", (byte)111, 69);
               encodedStrings2[19] = StringDecoderD.decrypt("", (byte)111, 66);
               encodedStrings2[20] = StringDecoder14.decrypt("", (byte)111, 66);
               break;
            case 2:
               encodedStrings2[0] = StringTableDecoder.restore("", (byte)111, 69);
               break;
            case 4:
               encodedStrings2[0] = StringDecoderM.restore("", (byte)111, 69);
               break;
            default:
               break;
            }
         }
      } catch (Throwable thrown) {
         // rethrow lets a checked exception escape without a throws clause; the leading throw
         // tells the compiler that this path ends here.
         throw rethrow(thrown);
      }
   }

   // looked up by name from bootstrapCallSite
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The DES key is the long argument XORed with two fixed constants, so the decoded text
      // depends on both the index and the key. Only the first call for an index does cipher work;
      // a later call with the same index returns the cached text even if its key differs.
      long desKey = key ^ 0x6eL ^ 0x788ad74dffde49f4L;
      if(decryptedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
        try {
            // Failure to obtain the cipher or the key factory is wrapped in a RuntimeException.
            // Later failures in building the key or decrypting leave as the declared checked
            // exceptions.
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        } catch(Exception ex) {
         throw new RuntimeException(HoverStringDecryptor.reveal("", (byte)2, 70));
        }
         byte[] keyBytes = new byte[8];
         // Splits desKey into eight bytes, most significant first: byte i is (desKey << 8i) >>>
         // 56. For 0x0102030405060708 the bytes are 01, 02 and so on through 08.
         keyBytes[0] = (byte)((int) (desKey >>> 56));

         for(int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)((int) (desKey << i * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE. The key comes from a DESKeySpec over the eight bytes,
         // and the IV is eight zero bytes, so every entry is decoded on its own with the same IV.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The entry is Base64-decoded, decrypted and read as UTF-8. If any step throws, the slot
         // stays null and the next call for that index tries again.
         decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings2[index])), StandardCharsets.UTF_8);
      }

      return decryptedStrings[index];
   }

   /**
    * Tries the OfflinePlayer overload first. When that throws NoSuchMethodError, the catch sets
    * useNameLookup, logs a warning and recurses once. Because the flag is now true, the recursive
    * call returns economy.getBalance(player.getName()). economy must already be set by
    * hasEconomyHook.
    */
   public double getBalance(OfflinePlayer player) {
      if(this.useNameLookup) {
         return this.economy.getBalance(player.getName());
      } else {
         try {
            return this.economy.getBalance(player);
         } catch (NoSuchMethodError ex) {
            // retry with the name-based overload
            this.useNameLookup = 0 != legacyFlagA;
            // Logged only when the switch happens, because later calls take the name branch and
            // never reach this catch.
            Logger2.warning(decrypt1(mask1A & mask1B, key1));
            return this.getBalance(player);
         }
      }
   }

   /**
    * Queries the services manager on every call. With no registration the field keeps its earlier
    * value, so a provider found once stays in use. The result depends only on whether permission
    * is non-null.
    */
   private boolean hasPermissionHook() {
      RegisteredServiceProvider registration = Bukkit.getServer().getServicesManager().getRegistration(Permission.class);
      if(registration != null) {
         this.permission = (Permission) registration.getProvider();
      }

      return this.permission != null ? 0 != (permFlagA & 1) : 0 != (permFlagB & 1);
   }

   /**
    * Same lookup as hasPermissionHook, for the Economy service; a missing registration leaves any
    * earlier economy in place.
    */
   private boolean hasEconomyHook() {
      RegisteredServiceProvider registration = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
      if(registration != null) {
         this.economy = (Economy) registration.getProvider();
      }

      return this.economy != null ? 0 != (ecoFlagA & 1) : 0 != (ecoFlagB & 1);
   }

   /**
    * The only caller of the three has...Hook methods in this class, so it is what fills chat,
    * economy and permission. Run it before format or the money and group methods, or they find
    * null providers. Each log line is a decoded label followed by the provider's getName.
    */
   public void logHooks() {
      if(this.hasChatHook()) {
         Logger2.info(decrypt2(chatSeed, chatKeyA ^ chatKeyB) + this.chat.getName());
      }

      if(this.hasEconomyHook()) {
         Logger2.info(decrypt3(seed3, key3A ^ key3B) + this.economy.getName());
      }

      if(this.hasPermissionHook()) {
         Logger2.info(decrypt4(seed4, key4A ^ key4B) + this.permission.getName());
      }

   }

   public Chat getChat() {
      return this.chat;
   }

   /**
    * Passes provider text to the shared expander, so that placeholders inside group names,
    * prefixes and suffixes are resolved for the same player.
    */
   private String replacePlaceholders(Player player, String text) {
      return this.pieceSerializer.replacePlaceholders(player, text);
   }

   /**
    * Mirrors getBalance: tries the OfflinePlayer overload, then falls back to withdrawPlayer by
    * name. It shares useNameLookup with getBalance, so a fallback in either method affects both.
    */
   public EconomyResponse withdraw(OfflinePlayer player, double amount) {
      if(this.useNameLookup) {
         return this.economy.withdrawPlayer(player.getName(), amount);
      } else {
         try {
            return this.economy.withdrawPlayer(player, amount);
         } catch (NoSuchMethodError ex) {
            // retry with the name-based overload
            this.useNameLookup = 0 != legacyFlagB;
            // legacyFlagB is 1, so the flag is now true and the recursive call below takes the
            // name-based branch; this catch is reached at most once per instance.
            Logger2.warning(decrypt5(seed5, key5A ^ key5B));
            return this.withdraw(player, amount);
         }
      }
   }

   @Override
   public String getName() {
      // Text comes from the call site in cell 7.
      return decrypt6(nameSeed, nameKey);
   }

   // resolves a Vault-backed placeholder, or null when none matches
   @Override
   public String format(Player player, String placeholder) {
      // hashCode picks a candidate and equals on the decoded text confirms it, so a string with a
      // colliding hash cannot match. Otherwise match stays defaultA, which is -1. matchA is 0 and
      // matchB is 1, and both labels share one case, so either placeholder returns economy.format
      // of the balance.
      if(this.economy != null) {
         String text = placeholder;
         int match = defaultA;
         switch(text.hashCode()) {
         case -339185956:
            if(text.equals(decrypt7(maskA1 & maskA2, keyA))) {
               match = matchA;
            }
            break;
         case 104079552:
            if(text.equals(decrypt8(maskB1 & maskB2, keyB))) {
               match = matchB;
            }
            break;
         default:
            break;
         }

         switch(match) {
         case 0:
         case 1:
            return this.economy.format(this.getBalance(player));
         default:
            break;
         }
      }

      // matchC, matchD and matchE work out to 0, 1 and 2, and defaultB to -1. The prefix and
      // suffix candidates also need chat to be non-null in the hash switch, so cases 1 and 2 are
      // reached only when this.chat can be dereferenced.
      if(this.permission != null) {
         String text = placeholder;
         int match = defaultB;
         switch(text.hashCode()) {
         case 98629247:
            if(text.equals(decrypt9(maskC1, keyC1 ^ keyC2))) {
               match = matchC;
            }
            break;
         case 1587318225:
            if(this.chat != null && text.equals(decrypt10(maskD1 & maskD2, keyD))) {
               match = matchD;
            }
            break;
         case 1676006032:
            if(this.chat != null && text.equals(decrypt11(seed11, key11A ^ key11B))) {
               match = matchE;
            }
            break;
         default:
            break;
         }

         switch(match) {
         case 0:
            // Primary group as reported by the permission provider, with any placeholders inside
            // it expanded for this player.
            return this.replacePlaceholders(player, this.permission.getPrimaryGroup(player));
         case 1:
            // Group prefix for the player's current world and primary group. Nested placeholders
            // are expanded first, then the text goes through ChatTextCodec.translate and then
            // TextNormalizer.normalize.
            return TextNormalizer.normalize(ChatTextCodec.translate(this.replacePlaceholders(player, this.chat.getGroupPrefix(player.getWorld().getName(), this.permission.getPrimaryGroup(player)))));
         case 2:
            return TextNormalizer.normalize(ChatTextCodec.translate(this.replacePlaceholders(player, this.chat.getGroupSuffix(player.getWorld().getName(), this.permission.getPrimaryGroup(player)))));
         default:
            break;
         }
      }

      // Reached only when no earlier block returned. defaultC is -1, matchF is 0 and matchG is 1,
      // which select the player prefix or the player suffix.
      if(this.chat != null) {
         String text = placeholder;
         int match = defaultC;
         switch(text.hashCode()) {
         case -980110702:
            if(text.equals(decrypt12(maskF1 & maskF2, keyF))) {
               match = matchF;
            }
            break;
         case -891422895:
            if(text.equals(decrypt13(maskG1 & maskG2, keyG))) {
               match = matchG;
            }
            break;
         default:
            break;
         }

         switch(match) {
         case 0:
            return TextNormalizer.normalize(ChatTextCodec.translate(this.replacePlaceholders(player, this.chat.getPlayerPrefix(player))));
         case 1:
            return TextNormalizer.normalize(ChatTextCodec.translate(this.replacePlaceholders(player, this.chat.getPlayerSuffix(player))));
         default:
            break;
         }
      }

      // A placeholder that matches none of the keys, or one whose provider is null (an economy key
      // with no economy, say), ends here.
      return null;
   }

   public boolean usesNameLookup() {
      return this.useNameLookup;
   }

   public ChatSettings2 getPieceSerializer() {
      return this.pieceSerializer;
   }

   public Permission getPermission() {
      return this.permission;
   }

   private boolean hasChatHook() {
      RegisteredServiceProvider registration = Bukkit.getServer().getServicesManager().getRegistration(Chat.class);
      if(registration != null) {
         this.chat = (Chat) registration.getProvider();
      }

      return this.chat != null ? 0 != (chatFlagA & 1) : 0 != (chatFlagB & 1);
   }

   @Override
   public String[] getStrings() {
      // slotCount is 7 and the slot indexes are 0 to 6, so each slot of the array is assigned
      // exactly once.
      String[] strings = new String[slotCount];
      strings[slot14Index] = decrypt14(seed14, key14A ^ key14B);
      strings[slot15Index] = decrypt15(mask15A & mask15B, key15);
      strings[slot16Index] = decrypt16(seed16 & mask16, key16);
      strings[slot17Index] = decrypt17(seed17, key17A ^ slot17KeyB);
      strings[slot18Index] = decrypt18(seed18, key18A ^ key18B);
      strings[slot19Index] = decrypt19(seed19, key19A ^ key19B);
      strings[slot20Index] = decrypt20(seed20, key20);
      return strings;
   }

   public Economy getEconomy() {
      return this.economy;
   }

   /**
    * Stores only the expander; no provider is looked up here, so the hook finds nothing until
    * logHooks runs.
    */
   public VaultPlaceholderHook(ChatSettings2 pieceSerializer) {
      this.pieceSerializer = pieceSerializer;
   }

    /**
     * Bootstrap for the string call sites. It finds a static method of this class by a fixed name
     * and a decoded descriptor, adapts it to the requested type with asType and wraps it in a
     * MutableCallSite. Any failure becomes a RuntimeException whose message includes the requested
     * name and type.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(VaultPlaceholderHook.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder23.decode("", (byte) 83, 65), VaultPlaceholderHook.class.getClassLoader())).asType(type));
        } catch (Exception ex) {
            throw new RuntimeException(DefaultKeys.decode("", (byte) 83, 65) + name + StringDecoder.decode("", (byte) 83, 65) + type.toString(), ex);
        }
    }

   /**
    * The cast to T is unchecked and erased, so the throwable is thrown as it is, checked or not.
    * The RuntimeException return type exists only so callers can write throw rethrow(...).
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

    // each string site is linked lazily through the bootstrap method and cached in its own cell
    private static String decrypt0(int seed, long key) {
        // Cell 0 belongs to this site. On first use the bootstrap handle is invoked with this
        // class's lookup, an empty name and decryptType, and the resulting CallSite, or the
        // LinkageError raised while linking, is stored. A stored error is rethrown by get on every
        // later call, so a failed link is never retried.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.store(0, CallSiteLinkage.create(VaultPlaceholderHook.bootstrapHandle(), MethodHandles.lookup(), "", VaultPlaceholderHook.decryptType()), null);
            }
            catch(LinkageError error) {
                linked = CallSiteLinkage.store(0, null, error);
            }
        }

        try {
            // invokeExact needs the call to have exactly the type (int, long)String, which the
            // String cast and the int and long arguments provide; create has already checked that
            // the target has that type. Exceptions from the target pass through rethrowUnchecked
            // unchanged.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(seed, key);
        }
        catch(Throwable thrown) {
            throw CallSiteLinkage.rethrowUnchecked(thrown);
        }
    }

    /**
     * Cell 1 caches the bootstrap handle shared by every string site. Lookup failures are turned
     * into LinkageErrors by toLinkageError and cached the same way, so after a failure every site
     * that still needs linking fails with that same error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.store(1, MethodHandles.lookup().findStatic(VaultPlaceholderHook.class, "", VaultPlaceholderHook.bootstrapType()), null);
            }
            catch(ReflectiveOperationException error) {
                linked = CallSiteLinkage.store(1, null, CallSiteLinkage.toLinkageError(error));
            }
            catch(LinkageError error) {
                linked = CallSiteLinkage.store(1, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    /**
     * Matches bootstrapCallSite's parameters (Lookup, String, MethodType) and its Object return
     * type.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The (int, long)String type that each string site must have; create compares the site's
     * target type against it.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as decrypt0, using cell 2. decrypt2 to decrypt20 use cells 3 to 21, so each of
     * the twenty-two cells has exactly one owner. This site supplies the getBalance fallback
     * warning.
     */
    private static String decrypt1(int seed, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.store(2, CallSiteLinkage.create(VaultPlaceholderHook.bootstrapHandle(), MethodHandles.lookup(), "", VaultPlaceholderHook.decryptType()), null);
            }
            catch(LinkageError error) {
                linked = CallSiteLinkage.store(2, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(seed, key);
        }
        catch(Throwable thrown) {
            throw CallSiteLinkage.rethrowUnchecked(thrown);
        }
    }

    /**
     * Supplies the chat label logged by logHooks.
     */
    private static String decrypt2(int seed, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.store(3, CallSiteLinkage.create(VaultPlaceholderHook.bootstrapHandle(), MethodHandles.lookup(), "", VaultPlaceholderHook.decryptType()), null);
            }
            catch(LinkageError error) {
                linked = CallSiteLinkage.store(3, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(seed, key);
        }
        catch(Throwable thrown) {
            throw CallSiteLinkage.rethrowUnchecked(thrown);
        }
    }

    /**
     * Supplies the economy label logged by logHooks.
     */
    private static String decrypt3(int seed, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.store(4, CallSiteLinkage.create(VaultPlaceholderHook.bootstrapHandle(), MethodHandles.lookup(), "", VaultPlaceholderHook.decryptType()), null);
            }
            catch(LinkageError error) {
                linked = CallSiteLinkage.store(4, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(seed, key);
        }
        catch(Throwable thrown) {
            throw CallSiteLinkage.rethrowUnchecked(thrown);
        }
    }

    /**
     * Supplies the permission label logged by logHooks.
     */
    private static String decrypt4(int seed, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.store(5, CallSiteLinkage.create(VaultPlaceholderHook.bootstrapHandle(), MethodHandles.lookup(), "", VaultPlaceholderHook.decryptType()), null);
            }
            catch(LinkageError error) {
                linked = CallSiteLinkage.store(5, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(seed, key);
        }
        catch(Throwable thrown) {
            throw CallSiteLinkage.rethrowUnchecked(thrown);
        }
    }

    /**
     * Supplies the withdraw fallback warning.
     */
    private static String decrypt5(int seed, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.store(6, CallSiteLinkage.create(VaultPlaceholderHook.bootstrapHandle(), MethodHandles.lookup(), "", VaultPlaceholderHook.decryptType()), null);
            }
            catch(LinkageError error) {
                linked = CallSiteLinkage.store(6, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(seed, key);
        }
        catch(Throwable thrown) {
            throw CallSiteLinkage.rethrowUnchecked(thrown);
        }
    }

    /**
     * Supplies the name returned by getName.
     */
    private static String decrypt6(int seed, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.store(7, CallSiteLinkage.create(VaultPlaceholderHook.bootstrapHandle(), MethodHandles.lookup(), "", VaultPlaceholderHook.decryptType()), null);
            }
            catch(LinkageError error) {
                linked = CallSiteLinkage.store(7, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(seed, key);
        }
        catch(Throwable thrown) {
            throw CallSiteLinkage.rethrowUnchecked(thrown);
        }
    }

    /**
     * Supplies the first economy placeholder key that format compares.
     */
    private static String decrypt7(int seed, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.store(8, CallSiteLinkage.create(VaultPlaceholderHook.bootstrapHandle(), MethodHandles.lookup(), "", VaultPlaceholderHook.decryptType()), null);
            }
            catch(LinkageError error) {
                linked = CallSiteLinkage.store(8, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(seed, key);
        }
        catch(Throwable thrown) {
            throw CallSiteLinkage.rethrowUnchecked(thrown);
        }
    }

    /**
     * Supplies the second economy placeholder key that format compares.
     */
    private static String decrypt8(int seed, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.store(9, CallSiteLinkage.create(VaultPlaceholderHook.bootstrapHandle(), MethodHandles.lookup(), "", VaultPlaceholderHook.decryptType()), null);
            }
            catch(LinkageError error) {
                linked = CallSiteLinkage.store(9, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(seed, key);
        }
        catch(Throwable thrown) {
            throw CallSiteLinkage.rethrowUnchecked(thrown);
        }
    }

    /**
     * Supplies the primary group placeholder key.
     */
    private static String decrypt9(int seed, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.store(10, CallSiteLinkage.create(VaultPlaceholderHook.bootstrapHandle(), MethodHandles.lookup(), "", VaultPlaceholderHook.decryptType()), null);
            }
            catch(LinkageError error) {
                linked = CallSiteLinkage.store(10, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(seed, key);
        }
        catch(Throwable thrown) {
            throw CallSiteLinkage.rethrowUnchecked(thrown);
        }
    }

    /**
     * Supplies the group prefix placeholder key.
     */
    private static String decrypt10(int seed, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.store(11, CallSiteLinkage.create(VaultPlaceholderHook.bootstrapHandle(), MethodHandles.lookup(), "", VaultPlaceholderHook.decryptType()), null);
            }
            catch(LinkageError error) {
                linked = CallSiteLinkage.store(11, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(seed, key);
        }
        catch(Throwable thrown) {
            throw CallSiteLinkage.rethrowUnchecked(thrown);
        }
    }

    /**
     * Supplies the group suffix placeholder key.
     */
    private static String decrypt11(int seed, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.store(12, CallSiteLinkage.create(VaultPlaceholderHook.bootstrapHandle(), MethodHandles.lookup(), "", VaultPlaceholderHook.decryptType()), null);
            }
            catch(LinkageError error) {
                linked = CallSiteLinkage.store(12, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(seed, key);
        }
        catch(Throwable thrown) {
            throw CallSiteLinkage.rethrowUnchecked(thrown);
        }
    }

    /**
     * Supplies the player prefix placeholder key.
     */
    private static String decrypt12(int seed, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.store(13, CallSiteLinkage.create(VaultPlaceholderHook.bootstrapHandle(), MethodHandles.lookup(), "", VaultPlaceholderHook.decryptType()), null);
            }
            catch(LinkageError error) {
                linked = CallSiteLinkage.store(13, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(seed, key);
        }
        catch(Throwable thrown) {
            throw CallSiteLinkage.rethrowUnchecked(thrown);
        }
    }

    /**
     * Supplies the player suffix placeholder key.
     */
    private static String decrypt13(int seed, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.store(14, CallSiteLinkage.create(VaultPlaceholderHook.bootstrapHandle(), MethodHandles.lookup(), "", VaultPlaceholderHook.decryptType()), null);
            }
            catch(LinkageError error) {
                linked = CallSiteLinkage.store(14, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(seed, key);
        }
        catch(Throwable thrown) {
            throw CallSiteLinkage.rethrowUnchecked(thrown);
        }
    }

    /**
     * Supplies getStrings slot 0; decrypt15 to decrypt20 fill slots 1 to 6.
     */
    private static String decrypt14(int seed, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.store(15, CallSiteLinkage.create(VaultPlaceholderHook.bootstrapHandle(), MethodHandles.lookup(), "", VaultPlaceholderHook.decryptType()), null);
            }
            catch(LinkageError error) {
                linked = CallSiteLinkage.store(15, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(seed, key);
        }
        catch(Throwable thrown) {
            throw CallSiteLinkage.rethrowUnchecked(thrown);
        }
    }

    private static String decrypt15(int seed, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.store(16, CallSiteLinkage.create(VaultPlaceholderHook.bootstrapHandle(), MethodHandles.lookup(), "", VaultPlaceholderHook.decryptType()), null);
            }
            catch(LinkageError error) {
                linked = CallSiteLinkage.store(16, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(seed, key);
        }
        catch(Throwable thrown) {
            throw CallSiteLinkage.rethrowUnchecked(thrown);
        }
    }

    private static String decrypt16(int seed, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.store(17, CallSiteLinkage.create(VaultPlaceholderHook.bootstrapHandle(), MethodHandles.lookup(), "", VaultPlaceholderHook.decryptType()), null);
            }
            catch(LinkageError error) {
                linked = CallSiteLinkage.store(17, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(seed, key);
        }
        catch(Throwable thrown) {
            throw CallSiteLinkage.rethrowUnchecked(thrown);
        }
    }

    private static String decrypt17(int seed, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.store(18, CallSiteLinkage.create(VaultPlaceholderHook.bootstrapHandle(), MethodHandles.lookup(), "", VaultPlaceholderHook.decryptType()), null);
            }
            catch(LinkageError error) {
                linked = CallSiteLinkage.store(18, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(seed, key);
        }
        catch(Throwable thrown) {
            throw CallSiteLinkage.rethrowUnchecked(thrown);
        }
    }

    private static String decrypt18(int seed, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.store(19, CallSiteLinkage.create(VaultPlaceholderHook.bootstrapHandle(), MethodHandles.lookup(), "", VaultPlaceholderHook.decryptType()), null);
            }
            catch(LinkageError error) {
                linked = CallSiteLinkage.store(19, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(seed, key);
        }
        catch(Throwable thrown) {
            throw CallSiteLinkage.rethrowUnchecked(thrown);
        }
    }

    private static String decrypt19(int seed, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.store(20, CallSiteLinkage.create(VaultPlaceholderHook.bootstrapHandle(), MethodHandles.lookup(), "", VaultPlaceholderHook.decryptType()), null);
            }
            catch(LinkageError error) {
                linked = CallSiteLinkage.store(20, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(seed, key);
        }
        catch(Throwable thrown) {
            throw CallSiteLinkage.rethrowUnchecked(thrown);
        }
    }

    private static String decrypt20(int seed, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.store(21, CallSiteLinkage.create(VaultPlaceholderHook.bootstrapHandle(), MethodHandles.lookup(), "", VaultPlaceholderHook.decryptType()), null);
            }
            catch(LinkageError error) {
                linked = CallSiteLinkage.store(21, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(seed, key);
        }
        catch(Throwable thrown) {
            throw CallSiteLinkage.rethrowUnchecked(thrown);
        }
    }

   /**
    * Holds either a linked value or the LinkageError raised while linking, one entry per cell, so
    * success and failure are cached alike.
    */
   private static final class CallSiteLinkage {
      /**
       * Twenty-two cells: cell 1 holds the bootstrap handle and cells 0 and 2 to 21 hold the
       * string sites. Cells are written only through store.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(22);
      final Object value;
      final LinkageError error;

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet from null means the first store for a cell wins. A thread that lost the race
       * gets the winner's entry back from get, so all threads share one call site per cell.
       */
      static CallSiteLinkage store(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * Throws the cached error instead of returning a value, so a failed link fails every later
       * use in the same way.
       */
      Object get() {
         if(this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

        /**
         * Runs the bootstrap with (lookup, name, type) and requires a CallSite whose target type
         * equals arguments[2], the requested MethodType. Errors pass through unchanged. Any other
         * throwable, including the ClassCastException or WrongMethodTypeException raised here, is
         * wrapped in BootstrapMethodError, a LinkageError, which the decrypt methods then cache.
         */
        static Object create(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if(!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }

                return made;
            }
            catch(Error error) {
                throw error;
            }
            catch(Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object createConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                if(bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch(Error error) {
                throw error;
            }
            catch(Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as it is. Otherwise the exception type picks the error:
         * IllegalAccessException becomes IllegalAccessError, NoSuchMethodException becomes
         * NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and anything else
         * becomes IncompatibleClassChangeError, each carrying the original message.
         */
        static LinkageError toLinkageError(ReflectiveOperationException thrown) {
            if(thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }

            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if(thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }

            if(thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }

            // The cause is set to the exception's own cause when there is one, otherwise to the
            // exception itself, so the reflective details stay in the chain.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked-cast throw as the outer rethrow; the decrypt methods use it to pass
         * target exceptions through without wrapping them.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
