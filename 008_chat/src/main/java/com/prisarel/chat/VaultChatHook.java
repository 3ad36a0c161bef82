/*
 * Connects the chat plugin to Vault's economy, chat and permission services and answers
 * placeholder lookups from whichever of them are present. logHooks fetches each provider from
 * Bukkit's services manager into instance fields. formatMessage then checks those fields for null
 * to decide which placeholder groups it can serve. getBalance and withdraw call the economy and
 * fall back to name-based calls when needed. The text for aliases, log messages, placeholder names
 * and the hook name comes from an indexed encrypted table: the static initializer fills
 * encodedStrings, and each linkedStringN method invokes a cached call site that decrypts and
 * caches entry code on first use.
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

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class VaultChatHook implements CommandAliasProvider {

  // Key passed to every string call site.
  private static final long STRING_KEY = 0xF5AA95A05E6F7CE5L;

  /**
   * Decrypted text per table index, filled lazily by a. An entry stays null until its first lookup
   * and is never cleared. It is sized 21 in the static block to match encodedStrings.
   */
  private static final String[] decodedCache;
  /**
   * Base64 ciphertext for indexes 0 to 20, filled once by initEncodedStrings before any lookup can
   * run.
   */
  private static final String[] encodedStrings;

  /**
   * Null until logHooks finds a registered provider. getBalance and withdraw dereference it
   * without a check, so logHooks must have hooked an economy first.
   */
  private Economy economy;
  /**
   * Null means no chat provider is hooked. formatMessage uses that to skip prefix and suffix
   * placeholders.
   */
  private Chat chat;
  /**
   * Null means no permission provider is hooked, which disables the whole group-placeholder block
   * in formatMessage.
   */
  private Permission permission;
  /**
   * Starts false and flips to true at most once, on the first NoSuchMethodError. It is never
   * reset, and getBalance and withdraw share it.
   */
  private boolean legacyApi;

  /**
   * Used to expand placeholders nested inside group and player prefixes or suffixes before they
   * are returned.
   */
  private final Patterns placeholders;
  
  /**
   * Set once in the static block from table entry 20 through linkedString0.
   */
  private static final String label;

  /**
   * Only stores the placeholder helper. No service is hooked until logHooks runs.
   */
  public VaultChatHook(Patterns placeholders) {
    this.placeholders = placeholders;
  }

  public Economy getEconomy() {
    return economy;
  }

  public Chat getChat() {
    return chat;
  }

  public Permission getPermission() {
    return permission;
  }

  public Patterns getPlaceholders() {
    return placeholders;
  }

  public boolean isLegacyApi() {
    return legacyApi;
  }

  /**
   * Tries the OfflinePlayer overload first. If the economy provider lacks it, the
   * NoSuchMethodError sets legacyApi, logs entry 7 and recurses once. The recursive call then
   * takes the name-based branch, so recursion depth is at most one.
   */
  public double getBalance(OfflinePlayer player) {
    if (legacyApi) {
      return economy.getBalance(player.getName());
    }
    try {
      return economy.getBalance(player);
    } catch (NoSuchMethodError ex) {
      legacyApi = true;
      ChatLog.warn(linkedString11(7, STRING_KEY));
      return getBalance(player);
    }
  }

  /**
   * Same fallback as getBalance, but the warning comes from entry 8. The flag is shared, so after
   * either method falls back both use player names.
   */
  public EconomyResponse withdraw(OfflinePlayer player, double amount) {
    if (legacyApi) {
      return economy.withdrawPlayer(player.getName(), amount);
    }
    try {
      return economy.withdrawPlayer(player, amount);
    } catch (NoSuchMethodError ex) {
      legacyApi = true;
      ChatLog.warn(linkedString12(8, STRING_KEY));
      return withdraw(player, amount);
    }
  }

  @Override
  public String[] getAliases() {
    String[] aliases = new String[7];
    aliases[0] = linkedString1(12, STRING_KEY);
    aliases[1] = linkedString2(13, STRING_KEY);
    aliases[2] = linkedString3(14, STRING_KEY);
    aliases[3] = linkedString4(15, STRING_KEY);
    aliases[4] = linkedString5(16, STRING_KEY);
    aliases[5] = linkedString6(17, STRING_KEY);
    aliases[6] = linkedString7(18, STRING_KEY);
    return aliases;
  }

  /**
   * The three hooks run independently, and one missing service does not stop the others. A line is
   * logged only for each service found: text from entries 9, 10 or 11 followed by the provider's
   * own name.
   */
  public void logHooks() {
    if (hookChat()) {
      ChatLog.info(linkedString8(9, STRING_KEY) + chat.getName());
    }
    if (hookEconomy()) {
      ChatLog.info(linkedString9(10, STRING_KEY) + economy.getName());
    }
    if (hookPermission()) {
      ChatLog.info(linkedString10(11, STRING_KEY) + permission.getName());
    }
  }

  /**
   * With no registration, economy keeps its previous value. A provider hooked by an earlier call
   * therefore stays in place, and this still returns true.
   */
  private boolean hookEconomy() {
    RegisteredServiceProvider<Economy> provider = Bukkit.getServer().getServicesManager()
        .getRegistration(Economy.class);
    if (provider != null) {
      economy = provider.getProvider();
    }
    return economy != null;
  }

  /**
   * Same lookup as hookEconomy for the chat service. With no registration, the earlier chat value
   * is kept.
   */
  private boolean hookChat() {
    RegisteredServiceProvider<Chat> provider = Bukkit.getServer().getServicesManager()
        .getRegistration(Chat.class);
    if (provider != null) {
      chat = provider.getProvider();
    }
    return chat != null;
  }

  /**
   * Same lookup for the permission service. permission is overwritten only when a registration
   * exists.
   */
  private boolean hookPermission() {
    RegisteredServiceProvider<Permission> provider = Bukkit.getServer().getServicesManager()
        .getRegistration(Permission.class);
    if (provider != null) {
      permission = provider.getProvider();
    }
    return permission != null;
  }

  @Override
  public String formatMessage(Player player, String placeholder) {
    if (economy != null) {
      // Placeholders are matched by hash first, then by their decrypted name.
      int index = -1;
      switch (placeholder.hashCode()) {
        case -339185956:
          if (placeholder.equals(linkedString13(0, STRING_KEY))) {
            index = 0;
          }
          break;
        case 104079552:
          if (placeholder.equals(linkedString14(1, STRING_KEY))) {
            index = 1;
          }
          break;
        default:
          break;
      }
      switch (index) {
        // Entries 0 and 1 both yield the player's balance, formatted by the economy provider's own
        // format method.
        case 0:
        case 1:
          return economy.format(getBalance(player));
        default:
          break;
      }
    }

    // This block is entered whenever permission is hooked, even without chat. That is why the
    // prefix and suffix cases below check chat themselves.
    if (permission != null) {
      int index = -1;
      switch (placeholder.hashCode()) {
        case 98629247:
          if (placeholder.equals(linkedString15(2, STRING_KEY))) {
            index = 0;
          }
          break;
        case 1587318225:
          // Group prefix and suffix need both services: permission supplies the primary group and
          // chat supplies its prefix in the player's current world.
          if (chat != null && placeholder.equals(linkedString16(3, STRING_KEY))) {
            index = 1;
          }
          break;
        case 1676006032:
          if (chat != null && placeholder.equals(linkedString17(4, STRING_KEY))) {
            index = 2;
          }
          break;
        default:
          break;
      }
      switch (index) {
        case 0:
          // The primary group name goes through placeholder expansion only, without colorize or
          // normalize.
          return replacePlaceholders(player, permission.getPrimaryGroup(player));
        case 1:
          // The order is expand nested placeholders, then colorize, then normalize. The same chain
          // is used for every prefix and suffix result.
          return TextFormatter.normalize(TextFormatter.colorize(replacePlaceholders(player,
              chat.getGroupPrefix(player.getWorld().getName(), permission.getPrimaryGroup(player)))));
        case 2:
          return TextFormatter.normalize(TextFormatter.colorize(replacePlaceholders(player,
              chat.getGroupSuffix(player.getWorld().getName(), permission.getPrimaryGroup(player)))));
        default:
          break;
      }
    }

    // The player's own prefix and suffix (entries 5 and 6) depend only on chat, so they work
    // without a permission provider.
    if (chat != null) {
      int index = -1;
      switch (placeholder.hashCode()) {
        case -980110702:
          if (placeholder.equals(linkedString18(5, STRING_KEY))) {
            index = 0;
          }
          break;
        case -891422895:
          if (placeholder.equals(linkedString19(6, STRING_KEY))) {
            index = 1;
          }
          break;
        default:
          break;
      }
      switch (index) {
        case 0:
          return TextFormatter.normalize(TextFormatter.colorize(replacePlaceholders(player,
              chat.getPlayerPrefix(player))));
        case 1:
          return TextFormatter.normalize(TextFormatter.colorize(replacePlaceholders(player,
              chat.getPlayerSuffix(player))));
        default:
          break;
      }
    }

    // Returned when no hooked service claims the placeholder, including when no service is hooked
    // at all.
    return null;
  }

  private String replacePlaceholders(Player player, String s) {
    // Delegates to the shared Patterns instance, with the player as context for nested
    // placeholders.
    return placeholders.replacePlaceholders(player, s);
  }

  @Override
  public String getName() {
    // Read from table entry 19 on each call. After the first call, a returns the cached text.
    return linkedString20(19, STRING_KEY);
  }

  // Bootstrap for the string call sites: links them to the static decrypt method a(int, long).
  private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
    try {
      return new MutableCallSite(lookup.findStatic(VaultChatHook.class,
          new String(new byte[] {97}, StandardCharsets.UTF_8),
          MethodType.fromMethodDescriptorString(BootstrapStrings.beta("", (byte) 66, 66),
              VaultChatHook.class.getClassLoader())).asType(type));
    } catch (Exception e) {
      throw new RuntimeException(BeigeStrings.beta("", (byte) 66, 66) + name
          + StringDecoderH.alpha("", (byte) 66, 65) + type.toString(), e);
    }
  }
  
  /**
   * All linkedString methods follow this pattern. The first call builds the call site through
   * CallSiteLinkage.site and stores it in a fixed cell, here 0. A LinkageError is stored in place
   * of the site, so later calls rethrow the same error instead of relinking. The table entry comes
   * from the code argument; here it is entry 20, for label.
   */
  private static final String linkedString0(int code, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(0, null, e);
      }
    }
    try {
      // invokeExact needs the exact static types: an int and a long going in, and a cast to String
      // coming out. Changing either cast or argument type throws WrongMethodTypeException.
      // Failures from the target escape unwrapped through pass.
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * The handle is cached in cell 1. Cell 0 and cells 2 to 21 belong to linkedString0 to
   * linkedString20, 22 in all, matching the array length. A ReflectiveOperationException is
   * translated by failure into a LinkageError so it is cached and rethrown like a linking error.
   */
  private static final MethodHandle bootstrapHandle() {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(VaultChatHook.class, "", bootstrapType()), null);
      } catch (ReflectiveOperationException e) {
        linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(1, null, e);
      }
    }
    return (MethodHandle) linked.get();
  }

  /**
   * The (Lookup, String, MethodType) returning Object shape of bootstrap, passed to findStatic
   * when resolving the bootstrap handle.
   */
  private static final MethodType bootstrapType() {
    Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
    return MethodType.methodType(Object.class, parameters);
  }

  /**
   * The (int, long) returning String shape. site compares the bootstrapped target's type against
   * it.
   */
  private static final MethodType callSiteType() {
    Class<?>[] parameters = { int.class, long.class };
    return MethodType.methodType(String.class, parameters);
  }
  
  /**
   * Cell 2, called by getAliases with entry 12.
   */
  private static final String linkedString1(int code, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(2, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 3, called with alias entry 13.
   */
  private static final String linkedString2(int code, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(3, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 4, called with alias entry 14.
   */
  private static final String linkedString3(int code, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(4, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 5, called with alias entry 15.
   */
  private static final String linkedString4(int code, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(5, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 6, called with alias entry 16.
   */
  private static final String linkedString5(int code, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(6, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 7, called with alias entry 17.
   */
  private static final String linkedString6(int code, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(7, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 8, called with alias entry 18.
   */
  private static final String linkedString7(int code, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(8, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 9, called by logHooks with entry 9 for the chat hook line.
   */
  private static final String linkedString8(int code, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(9, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 10, called by logHooks with entry 10 for the economy hook line.
   */
  private static final String linkedString9(int code, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(10, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 11, called by logHooks with entry 11 for the permission hook line.
   */
  private static final String linkedString10(int code, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(11, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 12, called by getBalance with entry 7 for its fallback warning.
   */
  private static final String linkedString11(int code, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(12, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 13, called by withdraw with entry 8 for its fallback warning.
   */
  private static final String linkedString12(int code, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(13, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 14, called by formatMessage with entry 0, the first balance placeholder.
   */
  private static final String linkedString13(int code, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(14, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 15, called with entry 1, the second balance placeholder.
   */
  private static final String linkedString14(int code, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(15, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 16, called with entry 2, the primary-group placeholder.
   */
  private static final String linkedString15(int code, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(16, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 17, called with entry 3, the group-prefix placeholder.
   */
  private static final String linkedString16(int code, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(17, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 18, called with entry 4, the group-suffix placeholder.
   */
  private static final String linkedString17(int code, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(18, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 19, called with entry 5, the player-prefix placeholder.
   */
  private static final String linkedString18(int code, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(19, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 20, called with entry 6, the player-suffix placeholder.
   */
  private static final String linkedString19(int code, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(20, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Cell 21, called by getName with entry 19.
   */
  private static final String linkedString20(int code, long seed) {
    CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
    if (linked == null) {
      try {
        linked = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", callSiteType()), null);
      } catch (LinkageError e) {
        linked = CallSiteLinkage.keep(21, null, e);
      }
    }
    try {
      return (String) ((CallSite) linked.get()).getTarget().invokeExact(code, seed);
    } catch (Throwable t) {
      throw CallSiteLinkage.pass(t);
    }
  }

  /**
   * Holds either a linked value or the LinkageError raised while linking it, one record per slot
   * in the shared 22-slot array.
   */
  private static final class CallSiteLinkage {
    static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(22);
    final Object value;
    final LinkageError error;

    CallSiteLinkage(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static CallSiteLinkage keep(int index, Object value, LinkageError error) {
      // When two threads link the same slot, only the first record is stored and both return it.
      // Every caller therefore sees one call site, or one error.
      cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
      return cells.get(index);
    }

    Object get() {
      // A stored error is rethrown on every access, so a failed link fails the same way each time.
      if (error != null) {
        throw error;
      }
      return value;
    }

    /**
     * Runs the bootstrap with (lookup, name, type). It rejects a result that is not a CallSite, or
     * whose target type differs from the requested type in args[2]. Errors propagate as they are.
     * Other throwables become BootstrapMethodError, a LinkageError that callers then cache.
     */
    static Object site(MethodHandle bootstrap, Object... args) {
      try {
        Object result = bootstrap.invokeWithArguments(args);
        if (!(result instanceof CallSite)) {
          throw new ClassCastException();
        }
        if (!((CallSite) result).getTarget().type().equals(args[2])) {
          throw new WrongMethodTypeException();
        }
        return result;
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Requires a bootstrap whose first of at least two parameters is a Lookup. It then runs the
     * bootstrap and passes the result through an identity handle of type args[2], which converts
     * it to that class.
     */
    static Object constant(MethodHandle bootstrap, Object... args) {
      try {
        if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * A cause that is already a LinkageError is returned as it is. Otherwise
     * IllegalAccessException maps to IllegalAccessError, NoSuchMethodException to
     * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
     * IncompatibleClassChangeError, with the original cause, or the exception itself, attached.
     */
    static LinkageError failure(ReflectiveOperationException e) {
      if (e.getCause() instanceof LinkageError) {
        return (LinkageError) e.getCause();
      }
      LinkageError error = new IncompatibleClassChangeError(e.getMessage());
      if (e instanceof IllegalAccessException) {
        error = new IllegalAccessError(e.getMessage());
      }
      if (e instanceof NoSuchMethodException) {
        error = new NoSuchMethodError(e.getMessage());
      }
      if (e instanceof NoSuchFieldException) {
        error = new NoSuchFieldError(e.getMessage());
      }
      error.initCause(e.getCause() == null ? e : e.getCause());
      return error;
    }

    /**
     * The unchecked generic cast lets any throwable, checked ones included, escape without a
     * throws clause. Declaring a RuntimeException return lets callers write throw pass(t) so the
     * compiler sees that branch end.
     */
    static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
      throw (T) t;
    }

  }

  /**
   * Derives the DES key from operand and caches the decrypted UTF-8 text per id. Later calls with
   * the same id return the cached string without touching the cipher, whatever operand they pass.
   */
  private static String a(int id, long operand)
      throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
      BadPaddingException, IllegalBlockSizeException {
    long key = operand ^ 0x32L ^ 0x1b06b7f413aaa998L;
    if (VaultChatHook.decodedCache[id] == null) {
      Cipher cipher;
      SecretKeyFactory f;
      try {
        cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        f = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      } catch (Exception s) {
        throw new RuntimeException(StringDecoder14.beta("", (byte) 91, 66));
      }
      // Splits key big-endian into eight bytes. For example, key 0x0102030405060708 gives bytes 01
      // to 08: shifting left i*8 and then unsigned-right 56 isolates byte i.
      byte[] keyByte = new byte[8];
      keyByte[0] = (byte) (key >>> 56);
      for (int i = 1; i < 8; i++) {
        keyByte[i] = (byte) (key << i * 8 >>> 56);
      }
      DESKeySpec spec = new DESKeySpec(keyByte);
      SecretKey keySpec = f.generateSecret(spec);
      // An all-zero eight-byte IV, matching the DES block size. Every entry is decrypted with the
      // same IV.
      IvParameterSpec ips = new IvParameterSpec(new byte[8]);
      cipher.init(Cipher.DECRYPT_MODE, keySpec, ips);
      // Base64-decodes the stored entry, decrypts it and builds the string as UTF-8. A bad entry
      // throws here, and nothing is cached for that id.
      VaultChatHook.decodedCache[id] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[id])), StandardCharsets.UTF_8);
    }
    return VaultChatHook.decodedCache[id];
  }

  /**
   * Builds a key and initialises a cipher in the same way as a, then fills encodedStrings from
   * helper classes. With k fixed at 1, the loop runs once with i at 0, so case 0 supplies all 21
   * entries.
   */
  private static void initEncodedStrings() {
    try {
      long operand = -744618272364725033L;
      operand = operand ^ 0x1b06b7f413aaa998L;
      Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      SecretKeyFactory f = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
      byte[] keyByte = new byte[8];
      keyByte[0] = (byte) (operand >>> 56);
      for (int i = 1; i < 8; i++) {
        keyByte[i] = (byte) (operand << i * 8 >>> 56);
      }
      DESKeySpec spec = new DESKeySpec(keyByte);
      SecretKey keySpec = f.generateSecret(spec);
      IvParameterSpec ips = new IvParameterSpec(new byte[8]);
      cipher.init(Cipher.DECRYPT_MODE, keySpec, ips);
      int k = 1;
      for (int i = 0; i < k; i++) {
        switch (i) {
          case 0:
            encodedStrings[0] = ChannelStrings.beta("", (byte) 57, 66);
            encodedStrings[1] = StringDecoderD.delta("", (byte) 57, 68);
            encodedStrings[2] = BeigeStrings.alpha("", (byte) 57, 65);
            encodedStrings[3] = BeigeStrings.gamma("", (byte) 57, 67);
            encodedStrings[4] = BeigeStrings.beta("", (byte) 57, 66);
            encodedStrings[5] = StringDecoderH.epsilon("", (byte) 57, 69);
            encodedStrings[6] = BronzeStrings.zeta("", (byte) 57, 70);
            encodedStrings[7] = BeigeStrings.beta("", (byte) 57, 66);
            encodedStrings[8] = BronzeStrings.zeta("", (byte) 57, 70);
            encodedStrings[9] = BeigeStrings.delta("", (byte) 57, 68);
            encodedStrings[10] = StringDecoderF2.epsilon("", (byte) 57, 69);
            encodedStrings[11] = StringDecoderF2.alpha("", (byte) 57, 65);
            encodedStrings[12] = DescriptorStrings.epsilon("", (byte) 57, 69);
            encodedStrings[13] = BeigeStrings.alpha("", (byte) 57, 65);
            encodedStrings[14] = StringDecoderH.zeta("", (byte) 57, 70);
            encodedStrings[15] = StringDecoderG3.gamma("", (byte) 57, 67);
            encodedStrings[16] = StringDecoderE3.zeta("", (byte) 57, 70);
            encodedStrings[17] = StringDecoderG2.gamma("", (byte) 57, 67);
            encodedStrings[18] = BronzeStrings.epsilon("", (byte) 57, 69);
            encodedStrings[19] = StringDecoderE3.epsilon("", (byte) 57, 69);
            encodedStrings[20] = StringDecoderG2.zeta("", (byte) 57, 70);
            break;
          case 1:
            encodedStrings[0] = StringDecoderD4.alpha("", (byte) 57, 65);
            encodedStrings[1] = StringDecoderF2.beta("", (byte) 57, 66);
            encodedStrings[2] = StringDecoderC3.epsilon("", (byte) 57, 69);
            encodedStrings[3] = StringDecoderD.zeta("", (byte) 57, 70);
            encodedStrings[4] = StringDecoderE3.alpha("", (byte) 57, 65);
            encodedStrings[5] = StringDecoderA2.epsilon("", (byte) 57, 69);
            encodedStrings[6] = DescriptorStrings.beta("", (byte) 57, 66);
            encodedStrings[7] = StringDecoder14.epsilon("", (byte) 57, 69);
            encodedStrings[8] = BronzeStrings.zeta("", (byte) 57, 70);
            encodedStrings[9] = StringDecoderA.zeta("", (byte) 57, 70);
            encodedStrings[10] = StringDecoder14.zeta("", (byte) 57, 70);
            encodedStrings[11] = StringDecoderG3.epsilon("", (byte) 57, 69);
            encodedStrings[12] = StringDecoderG.alpha("", (byte) 57, 65);
            encodedStrings[13] = BronzeStrings.zeta("", (byte) 57, 70);
            encodedStrings[14] = StringDecoderA.zeta("", (byte) 57, 70);
            encodedStrings[15] = StringDecoderB.delta("", (byte) 57, 68);
            encodedStrings[16] = BeigeStrings.gamma("", (byte) 57, 67);
            encodedStrings[17] = StringDecoder14.epsilon("", (byte) 57, 69);
            encodedStrings[18] = StringDecoderA2.beta("", (byte) 57, 66);
            encodedStrings[19] = StringDecoderH.delta("", (byte) 57, 68);
            encodedStrings[20] = ChannelStrings.delta("", (byte) 57, 68);
            break;
          case 2:
            encodedStrings[0] = ChannelStrings.beta("", (byte) 57, 66);
            break;
          case 4:
            encodedStrings[0] = BeigeStrings.gamma("", (byte) 57, 67);
            break;
          default:
            break;
        }
      }
    } catch (Throwable e) {
      // Any failure is rethrown unchanged through rethrow. Thrown from the static initializer, a
      // non-Error failure surfaces as ExceptionInInitializerError and the class becomes unusable.
      throw rethrow(e);
    }
  }

  /**
   * Same unchecked-rethrow technique as CallSiteLinkage.pass, used by initEncodedStrings.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable) throws T {
    throw (T) paramThrowable;
  }

  static {
    // The order matters. Both arrays must exist before initEncodedStrings writes to them, and
    // encodedStrings must be filled before linkedString0 triggers decryption of entry 20 for
    // label.
    decodedCache = new String[21];
    encodedStrings = new String[21];
    initEncodedStrings();
    label = linkedString0(20, STRING_KEY);
  }
}
