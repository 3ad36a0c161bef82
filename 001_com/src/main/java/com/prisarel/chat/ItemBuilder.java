/*
 * Builds Bukkit item stacks through chained setters and a final build step, and makes player-head
 * items that carry a texture profile. Messages, reflective names and labels come from a static
 * strings table that the static initializer fills before any instance exists: numbers first, then
 * encoded parts read from a stack frame's file name, then text decrypted from those parts and from
 * helper fragment classes. The initializer also prepares a head template and a reflective field
 * handle, which createSkull needs; if that setup fails, template stays null and createSkull
 * returns plain glass.
 */
package com.prisarel.chat;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import com.prisarel.ncore.plugin.bukkit.reflection.Reflection;

import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public final class ItemBuilder {

  /**
   * Field handle found on a class from Reflection.getOBC and made accessible in the static
   * initializer; createSkull writes the generated GameProfile into the head meta through it.
   */
  static Field skullProfileField;
  /**
   * Head prototype built once with durability 3; it stays null when the material lookup finds
   * nothing or the setup throws first, which createSkull checks before anything else.
   */
  static ItemStack template;
  /**
   * Index table read almost everywhere in place of literal indexes, so every other initializer
   * step depends on it being filled first.
   */
  static int[] numbers;
  /**
   * Encoded text read from a stack frame's file name; only initStrings reads it, and it is set to
   * null afterwards.
   */
  static String[] parts;
  /**
   * Decrypted text table; an entry is null if its decryption failed.
   */
  static String[] strings;

  /**
   * Either supplied by the caller or created lazily from material by addEnchantment or build.
   */
  ItemStack item;
  /**
   * Overwritten by build with the stack's own meta, so a value set through withMeta only shows in
   * getMeta and toString until then.
   */
  ItemMeta meta;
  Material material;
  String displayName;
  List<String> lore;
  /**
   * Zero by default and always written by build, so a default builder resets a supplied stack's
   * durability to 0.
   */
  int durability;
  /**
   * Applied only when positive; zero or negative keeps the stack's existing amount.
   */
  int amount;

  static {
    // Order matters: initParts and initStrings index through numbers, and initStrings reads parts.
    // These three calls run outside the try, so an exception in them fails class loading.
    initNumbers();
    initParts();
    initStrings();
    // Any failure in the head setup is swallowed so the class still loads; only head support is
    // lost.
    try {
      String materialName = strings[numbers[15]];
      String[] alternatives = new String[numbers[1]];
      alternatives[numbers[0]] = strings[numbers[16]];
      Material mat = MaterialLookup.findMaterial(materialName, alternatives);
      if (mat != null) {
        template = new ItemStack(mat);
        template.setDurability((short) 3);
        // If this lookup throws after template is set, template stays non-null while
        // skullProfileField stays null; createSkull's write then throws and is caught, returning
        // the template.
        skullProfileField = Reflection.getOBC(strings[numbers[17]]).getDeclaredField(strings[numbers[18]]);
        skullProfileField.setAccessible(true);
      }
    } catch (Throwable ignored) {
    }
  }

  public ItemBuilder() {
  }

  public ItemBuilder(@NonNull ItemStack item) {
    // The explicit check throws with a message taken from the strings table.
    if (item == null)
      throw new NullPointerException(strings[numbers[0]]);
    this.item = item;
  }

  public ItemBuilder(@NonNull Material material) {
    if (material == null)
      throw new NullPointerException(strings[numbers[1]]);
    this.material = material;
  }

  static void initNumbers() {
    // Sized 39 so that the highest index written, 38, fits.
    numbers = new int[39];
    numbers[0] = (0xa8 ^ 0xb2) & ~(0x8e ^ 0x94);
    numbers[1] = TextFragments.sizeText("", (byte) 45, 65).length();
    numbers[2] = SizeFragments.sizeText("", (byte) 45, 71).length();
    numbers[3] = CountFragments.sizeText("", (byte) 45, 71).length();
    numbers[4] = 91 + 138 - 185 + 107 ^ 10 + 140 - 65 + 62;
    numbers[5] = 0x1c ^ 0x2f ^ (0x8d ^ 0xbb);
    numbers[6] = 0x5e ^ 0x58;
    numbers[7] = 0x42 ^ 0x45;
    numbers[8] = 0x64 ^ 0x6c;
    numbers[9] = 0x78 ^ 0x71;
    numbers[10] = 0x5e ^ 0x54;
    numbers[11] = 0x40 ^ 0x12 ^ (0xd4 ^ 0x8d);
    numbers[12] = 0 ^ 0xc ^ (0x5f ^ 0x1f) & ~(0x3f ^ 0x7f);
    numbers[13] = 0xc8 ^ 0x88 ^ (0xdc ^ 0x91);
    numbers[14] = 0x2e ^ 8;
    numbers[15] = 0xb2 ^ 0xbc;
    numbers[16] = 0x6f ^ 0x60;
    numbers[17] = 0x76 ^ 0xb ^ (0x44 ^ 0x29);
    numbers[18] = 0x87 ^ 0x96;
    numbers[19] = 0xc ^ 0x1e;
    numbers[20] = 0x6d ^ 0x7e;
    numbers[21] = -OffsetFragments.sizeText("", (byte) 45, 65).length();
    numbers[22] = 0xcb ^ 0x8f;
    numbers[23] = 0x6c ^ 0x5e ^ (0x76 ^ 0x71);
    numbers[24] = 149 + 53 - 184 + 177 ^ 54 + 130 - 166 + 124;
    numbers[25] = 61 + 152 - -28 + 10 ^ 45 + 164 - 183 + 142;
    numbers[26] = 0x15 ^ 7 ^ (0xe3 ^ 0xb4);
    numbers[27] = 121 + 120 - 139 + 67 ^ 181 + 93 - 201 + 119;
    numbers[28] = 0x63 ^ 0x6a ^ (1 ^ 0x7f);
    numbers[29] = 0xed ^ 0x9d ^ (0x5b ^ 0x4d);
    numbers[30] = 193 + 0 - 179 + 220 ^ 84 + 6 - -21 + 42;
    numbers[31] = 0x69 ^ 1;
    numbers[32] = 0xd4 ^ 0xb8;
    numbers[33] = 0xac ^ 0xb5 ^ (0xc3 ^ 0x98);
    numbers[34] = 0x31 ^ 0x5e;
    numbers[35] = 0xa0 ^ 0xad ^ (0x87 ^ 0xb8);
    numbers[36] = 42 + 159 - 157 + 117 ^ 119 + 90 - 152 + 95;
    numbers[37] = 92 + 111 - 202 + 159 ^ 124 + 41 - 109 + 95;
    numbers[38] = 81 + 41 - 79 + 209 ^ 15 + 125 - -33 + 19;
  }

  // The encoded string parts are carried in the source file name of this class.
  static void initParts() {
    // The frame chosen by numbers[0] supplies the file name whose middle holds the parts.
    String fileName = new Exception().getStackTrace()[numbers[0]].getFileName();
    // The text after a prefix marker (skipped by adding numbers[1]) and before the last suffix
    // marker is split on a separator; a missing marker makes substring throw during class loading.
    parts = fileName.substring(fileName.indexOf(PrefixFragments.prefix("", (byte) 69, 68)) + numbers[1],
        fileName.lastIndexOf(TextFragments.suffix("", (byte) 69, 71)))
        .split(SeparatorFragments.separator("", (byte) 69, 70));
  }

  static void initStrings() {
    // Each entry pairs two consecutive parts, or a payload and seed from fragment classes, with a
    // fixed salt; the method used for each entry is fixed per line.
    strings = new String[numbers[19]];
    strings[numbers[0]] = decryptPart(parts[numbers[0]], parts[numbers[1]], -2566978794683848901L);
    strings[numbers[1]] = decryptPart(parts[numbers[2]], parts[numbers[3]], 5812483683750877998L);
    strings[numbers[2]] = decryptAes(parts[numbers[4]], parts[numbers[5]], 8904345460418295365L);
    strings[numbers[3]] = decryptAes(parts[numbers[6]], parts[numbers[7]], -3260769496083428731L);
    strings[numbers[4]] = decryptPart(parts[numbers[8]], parts[numbers[9]], 114129481261515820L);
    strings[numbers[5]] = decryptPart(parts[numbers[10]], parts[numbers[11]], -8592444089925273564L);
    strings[numbers[6]] = decryptAes(parts[numbers[12]], parts[numbers[13]], -687860235091306934L);
    strings[numbers[7]] = decryptPart(parts[numbers[15]], parts[numbers[16]], -4503093660109292031L);
    strings[numbers[8]] = decryptAes(parts[numbers[17]], parts[numbers[18]], 7016176242262759153L);
    strings[numbers[9]] = decryptAes(parts[numbers[19]], parts[numbers[20]], 61294459845211105L);
    strings[numbers[10]] = decryptPart(PayloadFragments.payload("", (byte) 11, 67),
        SeedFragments.seed("", (byte) 11, 65), -3463331134042510004L);
    strings[numbers[11]] = decryptPart(CipherFragments.payload("", (byte) 11, 65),
        TextFragments.seed("", (byte) 11, 69), 5877089958608760041L);
    strings[numbers[12]] = decryptAes(BlockFragments.payload("", (byte) 11, 71),
        PrefixFragments.seed("", (byte) 11, 69), 1137552222321177035L);
    strings[numbers[13]] = decryptAes(EntryFragments.payload("", (byte) 11, 65),
        KeyFragments.seed("", (byte) 11, 68), -302979567186407852L);
    strings[numbers[15]] = decryptAes(TokenFragments.payload("", (byte) 11, 69),
        KeyFragments.extraSeed("", (byte) 11, 69), -6779097315228741127L);
    strings[numbers[16]] = decryptAes(RecordFragments.payload("", (byte) 11, 65),
        KeyFragments.seed("", (byte) 11, 68), -7568008371906934809L);
    strings[numbers[17]] = decryptPart(ChunkFragments.payload("", (byte) 11, 65),
        CipherFragments.seed("", (byte) 11, 67), 3507055164124040392L);
    strings[numbers[18]] = decryptAes(EntryFragments.extraPayload("", (byte) 11, 69),
        BlockFragments.seed("", (byte) 11, 70), 6596944545502802111L);
    // After this the parts are gone, so initStrings cannot run a second time.
    parts = null;
  }

  public ItemBuilder addEnchantment(Enchantment enchantment, int level) {
    if (item == null) {
      // Lazily creates the stack so enchantments can be added before build; build then reuses this
      // stack.
      item = new ItemStack(material);
    }
    // Unlike normal enchanting, this accepts levels above the maximum and enchantments that do not
    // fit the item type.
    item.addUnsafeEnchantment(enchantment, level);
    return this;
  }

  public ItemStack build() {
    if (item == null) {
      item = new ItemStack(material);
    }
    item.setDurability((short) durability);
    if (amount > 0) {
      item.setAmount(amount);
    }
    // Fetched fresh from the stack, replacing any meta given through withMeta.
    meta = item.getItemMeta();
    // Attribute lines are always hidden on built items.
    meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
    if (displayName != null) {
      meta.setDisplayName(displayName);
    }
    if (lore != null) {
      // replaceAll edits the caller's list in place, so it must be mutable and the caller sees the
      // coloured text, e.g. "&aHi" becomes a colour code followed by Hi.
      lore.replaceAll(ItemBuilder::colorize);
      meta.setLore(lore);
    }
    if (meta != null) {
      item.setItemMeta(meta);
    }
    return item;
  }

  public Material getMaterial() {
    return material;
  }

  public int getDurability() {
    return durability;
  }

  public ItemStack getItem() {
    return item;
  }

  public List<String> getLore() {
    return lore;
  }

  public int getAmount() {
    return amount;
  }

  public ItemMeta getMeta() {
    return meta;
  }

  public String getDisplayName() {
    return displayName;
  }

  public ItemBuilder withDurability(int durability) {
    this.durability = durability;
    return this;
  }

  public ItemBuilder withItem(ItemStack item) {
    // A supplied stack takes priority over material in build and addEnchantment.
    this.item = item;
    return this;
  }

  public ItemBuilder withDisplayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  public ItemBuilder withLore(List<String> lore) {
    this.lore = lore;
    return this;
  }

  public ItemBuilder withAmount(int amount) {
    this.amount = amount;
    return this;
  }

  public ItemBuilder withMeta(ItemMeta meta) {
    this.meta = meta;
    return this;
  }

  public ItemBuilder withMaterial(Material material) {
    this.material = material;
    return this;
  }

  private static String colorize(String s) {
    // Each '&' followed by a valid colour or format character becomes a section-sign code; any
    // other '&' is kept as is.
    return ChatColor.translateAlternateColorCodes('&', s);
  }

  public ItemStack createSkull(String skullValue) {
    if (template == null) {
      return new ItemStack(Material.GLASS);
    }

    if (skullValue == null || skullValue.isEmpty()) {
      // Null or empty input, and each failure below, return the shared template itself, so a
      // caller that changes the result also changes what later calls return.
      return template;
    }

    try {
      // Works on a clone so the template is not changed on success.
      ItemStack head = template.clone();
      SkullMeta headMeta = (SkullMeta) head.getItemMeta();

      if (headMeta == null) {
        return template;
      }

      // Name and lore are set uncoloured, unlike build, and are null unless set on this builder.
      headMeta.setDisplayName(displayName);
      headMeta.setLore(lore);

      // A random UUID each call gives every head its own profile.
      GameProfile profile = new GameProfile(UUID.randomUUID(), null);
      PropertyMap propertyMap = profile.getProperties();
      // The property value is skullValue inserted into a format string from the table and then
      // passed through LegacyStringTable.encodeString.
      propertyMap.put(strings[numbers[2]], new Property(
          strings[numbers[3]],
          LegacyStringTable.encodeString(String.format(strings[numbers[4]], skullValue))
      ));
      skullProfileField.set(headMeta, profile);
      head.setItemMeta(headMeta);
      return head;
    } catch (Exception ex) {
      // The error message is the table prefix followed by the raw skullValue.
      LegacyChatMessenger.error(strings[numbers[5]] + skullValue);
      return template;
    }
  }

    // Decodes a string whose XOR key depends on the calling class, then decrypts it.
    public static String decryptPart(String encryptedText, String seed, long salt) {
        try {
            StackTraceElement caller = Thread.currentThread().getStackTrace()[numbers[2]];
            caller.getLineNumber();
            String callerClass = caller.getClassName();
            long keyBase = salt;
            long originalSalt = salt;
            // The remainder of the text length modulo numbers[5] also feeds the salt.
            int remainder = encryptedText.length() % numbers[5];
            String className;
            if (callerClass != null) {
                className = callerClass;
            } else {
                className = "";
            }
            // Addition binds tighter than XOR, so this is originalSalt ^ (remainder + hash); for
            // example, remainder 2 and hash 10 give originalSalt ^ 12.
            salt = originalSalt ^ remainder + className.hashCode();
            char[] keyChars = new char[encryptedText.length()];
            // index is incremented before each write, so the first character goes to one past this
            // starting value.
            int index = numbers[21];
            for (char ch : encryptedText.toCharArray()) {
                index++;
                // Each character is XORed with its position and the salt, and the char cast keeps
                // only the low 16 bits.
                keyChars[index] = (char) (ch ^ index ^ salt);
            }
            Charset charset = StandardCharsets.UTF_8;
            // The digest and cipher names are built byte by byte from table values; the first
            // String built here is discarded.
            byte[] nameBytes = new byte[numbers[3]];
            nameBytes[numbers[1]] = (byte) numbers[22];
            nameBytes[numbers[2]] = (byte) numbers[23];
            new String(nameBytes, charset);
            String decodedText = new String(keyChars);
            nameBytes[numbers[0]] = (byte) numbers[24];
            String algorithmName = new String(nameBytes, charset);
            byte[] nameBytes2 = new byte[numbers[3]];
            nameBytes2[numbers[2]] = (byte) numbers[25];
            nameBytes2[numbers[0]] = (byte) numbers[22];
            nameBytes2[numbers[1]] = (byte) numbers[26];
            String cipherName = new String(nameBytes2, charset);
            // The key uses the unmodified salt, kept in keyBase, joined as decimal text with seed;
            // only the first numbers[8] digest bytes form the key.
            byte[] digest = MessageDigest.getInstance(algorithmName).digest((keyBase + seed).getBytes(charset));
            SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(digest, numbers[8]), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(numbers[2], key);
            // The XOR-decoded characters must form Base64 text, or decode throws and the catch
            // returns null.
            byte[] decoded = Base64.getDecoder().decode(decodedText.getBytes(charset));
            return new String(cipher.doFinal(decoded), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Decrypts a string framed by a marker character and a trailing offset field.
    public static String decryptAes(String encryptedBase64, String key, long nonce) {
        try {
            byte[] cipherNameBytes = new byte[numbers[8]];
            Charset charset = StandardCharsets.UTF_8;
            cipherNameBytes[numbers[5]] = (byte) numbers[27];
            cipherNameBytes[numbers[3]] = (byte) numbers[28];
            byte[] algoBytes = new byte[numbers[3]];
            cipherNameBytes[numbers[4]] = (byte) numbers[29];
            algoBytes[numbers[1]] = (byte) numbers[22];
            algoBytes[numbers[2]] = (byte) numbers[23];
            cipherNameBytes[numbers[6]] = (byte) numbers[30];
            cipherNameBytes[numbers[7]] = (byte) numbers[31];
            new String(algoBytes, charset);
            algoBytes[numbers[0]] = (byte) numbers[24];
            String digestName = new String(algoBytes, charset);
            cipherNameBytes[numbers[1]] = (byte) numbers[32];
            cipherNameBytes[numbers[0]] = (byte) numbers[33];
            cipherNameBytes[numbers[2]] = (byte) numbers[34];
            String fullName = new String(cipherNameBytes, charset);
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance(digestName)
                    .digest((nonce + key).getBytes(charset)), fullName);
            Cipher cipher = Cipher.getInstance(fullName);
            cipher.init(numbers[2], secretKeySpec);
            String text = encryptedBase64;
            int length = encryptedBase64.length();
            char[] digits = new char[numbers[2]];
            digits[numbers[0]] = (char) numbers[35];
            digits[numbers[1]] = (char) numbers[36];
            String decStr = new String(digits);
            int charOffset = numbers[37];
            int marked;
            // The character at length + length * numbers[21] is compared with a value computed
            // from table numbers and a two-character digit string, which selects the wide or
            // narrow tail.
            if (text.charAt(length + length * numbers[21])
                    == (char) (numbers[38] / (Integer.parseInt(decStr) + numbers[1]) * numbers[10] + numbers[9]) + charOffset) {
                marked = numbers[1];
            } else {
                marked = numbers[0];
            }
            int wideTail = numbers[2];
            int narrowTail = wideTail - numbers[1];
            int tail;
            if (marked != 0) {
                tail = wideTail;
            } else {
                tail = narrowTail;
            }
            // The tail digits give the number of characters to drop from the front; non-digits
            // make parseInt throw, ending in the null return.
            String len = text.substring(text.length() - tail);
            int offset = Integer.parseInt(len);
            double padding = 25.6737373474;
            text = text.substring(offset);
            encryptedBase64.length();
            int endTail;
            if (marked != 0) {
                endTail = wideTail;
            } else {
                endTail = narrowTail;
            }
            // After the offset is dropped, numbers[1] leading characters and the same tail width
            // are removed, and the rest is decoded as Base64 and decrypted.
            byte[] encryptedData = text.substring(numbers[1], text.length() - endTail).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedData)), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

  @Override
  public String toString() {
    // Table labels are placed between field values; unset fields print as "null".
    return strings[numbers[6]] + getItem() + strings[numbers[7]] + getMeta() + strings[numbers[8]] + getMaterial()
        + strings[numbers[9]] + getDisplayName() + strings[numbers[10]] + getAmount() + strings[numbers[11]]
        + getDurability() + strings[numbers[12]] + getLore() + strings[numbers[13]];
  }
}
