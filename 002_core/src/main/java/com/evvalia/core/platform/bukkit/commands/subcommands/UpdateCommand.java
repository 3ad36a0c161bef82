/*
 * Implements an update-report subcommand for plugin loaders. Its static block first builds an
 * 18-entry message table: it sets the key, transforms a char array, passes it through decrypt, and
 * splits the plaintext into length-prefixed strings. The constructor and execute take their name,
 * permission, usage and every reply from that table by index. execute chooses either every enabled
 * loader or the one whose name matches the first argument. It then checks each loader's update
 * info on an asynchronous scheduler task and sends the sorted lists back to the sender.
 */
package com.evvalia.core.platform.bukkit.commands.subcommands;

import com.evvalia.core.platform.bukkit.EvvaLia;
import com.evvalia.core.utils.bukkit.download.BukkitPluginLoader;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.bukkit.command.BukkitSender;
import com.evvalia.plugins.platform.bukkit.command.BukkitSubCommand;
import com.evvalia.plugins.platform.bukkit.resources.actionbar.ActionBar;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;

import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.Bukkit;

public class UpdateCommand extends BukkitSubCommand {

  /**
   * Secret handed to decrypt during static initialisation; initKey must assign it before decrypt
   * runs.
   */
  public static byte[] key;
  public static boolean verbose;
  public static int marker;
  /**
   * Filled once by the static block and read only by index afterwards, so every index used below
   * must be below 18.
   */
  private static String[] messages;

  static {
    // Runs before the decrypt call below, which reads key.
    initKey();
    messages = new String[18];
    int pos = 0;
    char[] encrypted = "".toCharArray();
    for (int i = 0; i < 576; i++) {
      encrypted[i] = (char) ((((encrypted[i] ^ 0xb5f5 ^ 0x84c5 ^ 0xe0f6) - 40951 ^ 0xfe68) - 10088 - 9210 ^ 0x5dee ^ 0x32be) + 2846 ^ 0xa9bf);
    }
    char[] data = decrypt(new String(encrypted), key).toCharArray();
    // Each entry is two chars holding its length, followed by the entry's chars
    for (int offset = 0; offset < 376; ) {
      char high = data[offset++];
      char low = data[offset++];
      // Combines the two chars as high * 65536 + low, because low never reaches bit 16; e.g. high
      // 1 and low 3 give 65536 + 3 = 65539.
      int size = (high << 16 & ~low) + low;
      char[] array = new char[size];
      for (int y = 0; y < size; y++) array[y] = data[offset + y];
      // Entries fill the table in the order they appear; parsing stops once offset reaches 376.
      messages[pos++] = new String(array);
      offset += size;
    }
  }

  // Decrypts a Base64 blob laid out as 16 bytes PBKDF salt, 16 bytes IV, then the cipher text
  public static String decrypt(String strToDecrypt, byte[] secret) {
    try {
      byte[] salt = new byte[32]; // placeholder
      // The secret bytes are followed by the salt bytes, and that combined array is decoded as
      // UTF-8 to form the password below.
      byte[] saltedSecret = new byte[secret.length + salt.length];
      System.arraycopy(secret, 0, saltedSecret, 0, secret.length);
      System.arraycopy(salt, 0, saltedSecret, secret.length, salt.length);
      byte[] decodedEncryptedData = Base64.getDecoder().decode(strToDecrypt);
      byte[] saltBytes = Arrays.copyOfRange(decodedEncryptedData, 0, 16);
      byte[] iv = Arrays.copyOfRange(decodedEncryptedData, 16, 32);
      // A decoded blob shorter than 32 bytes makes this copy throw, and the catch rethrows that
      // failure.
      byte[] cipherBytes = Arrays.copyOfRange(decodedEncryptedData, 32, decodedEncryptedData.length);
      char[] factoryName = "".toCharArray();
      for (int i = 0; i < 18; i++) {
        factoryName[i] = (char) (((factoryName[i] ^ 0x1a28 ^ 0x2a2b ^ 0x68ec) - 1197 + 33071 - 32752 ^ 0x9870 ^ 0xad31 ^ 0x9352) + 8854 + 64506 + 23101 ^ 0xede);
      }
      SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(factoryName));
      // Derives a 256-bit key with 67 iterations, using the first 16 blob bytes as salt.
      KeySpec spec = new PBEKeySpec(new String(saltedSecret, StandardCharsets.UTF_8).toCharArray(), saltBytes, 67, 256);
      byte[] keyBytes = factory.generateSecret(spec).getEncoded();
      char[] keyAlgorithm = "".toCharArray();
      for (int i = 0; i < 3; i++) {
        keyAlgorithm[i] = (char) ((((keyAlgorithm[i] + 55968 ^ 0x8e20) - 19560 ^ 0x592e) + 7504 ^ 0xf574 ^ 0x1935 ^ 0xa335) + 26168 + 11256 + 21912 ^ 0x711d ^ 0xf3de ^ 0x3bbf);
      }
      SecretKey key = new SecretKeySpec(keyBytes, new String(keyAlgorithm));
      char[] transformation = "".toCharArray();
      for (int i = 0; i < 20; i++) {
        transformation[i] = (char) ((((transformation[i] ^ 0xa3b1 ^ 0x4472) - 24724 - 6932 ^ 0x1474 ^ 0x514) + 57637 - 36006 - 35913 ^ 0x7bfb) - 34347 ^ 0x69fd);
      }
      Cipher cipher = Cipher.getInstance(new String(transformation));
      cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
      byte[] plainBytes = cipher.doFinal(cipherBytes);
      return new String(plainBytes, StandardCharsets.UTF_8);
    } catch (Throwable throwable) {
      // Rethrows the original throwable unchanged, checked or not, instead of wrapping it.
      throw sneakyThrow(throwable);
    }
  }

  public UpdateCommand() {
    // The superclass receives two table entries and a null third argument.
    super(messages[17], messages[15], null);
    this.console = true;
    setPermission(messages[14]);
    setUsage(messages[2]);
  }

  public boolean onExecute(Object player, String label, String[] args) {
    // Any sender that is not a BukkitSender fails this cast with a ClassCastException.
    return execute((BukkitSender) player, label, args);
  }

  public boolean execute(BukkitSender sender, String label, String[] args) {
    List<PluginLoader> plugins = new ArrayList<>();
    if (args.length >= 1) {
      // The match ignores case.
      if (args[0].equalsIgnoreCase(messages[12])) {
        plugins.addAll(PluginLoader.getPlugins().values().stream().filter((pluginLoader) -> {
          return pluginLoader.isEnabled();
        }).collect(Collectors.toList()));
      } else {
        PluginLoader plugin = PluginLoader.getPlugins().values().stream().filter((pluginLoader) -> {
              marker = 184176222;
              return pluginLoader.getName().equalsIgnoreCase(args[0]);
            }
        ).findFirst().orElse(null);
        if (plugin != null) plugins.add(plugin);
      }

      if (plugins.isEmpty()) {
        // An unknown name, or no enabled loaders, gets a reply quoting the argument and stops
        // before any task is scheduled.
        sender.sendMessage(messages[0] + args[0] + messages[9]);
        return false;
      }
      // Created here and filled only inside the scheduled task, which captures them.
      List<String> upToDate = new ArrayList<>();
      List<String> outOfDate = new ArrayList<>();

      if (sender.isPlayer()) {
        ActionBar.sendActionBar(sender.getPlayer(), messages[16] + plugins.size() + messages[5]);
      }

      // Runs off the main server thread, so execute returns before any results are sent.
      Bukkit.getScheduler().runTaskAsynchronously(EvvaLia.getInstance().getBukkitLoader(), () -> {
        plugins.forEach(pluginLoader -> {
          // Assumes every registered loader is a BukkitPluginLoader.
          BukkitPluginLoader bukkitPluginLoader = (BukkitPluginLoader) pluginLoader;
          if (bukkitPluginLoader.getUpdateInfo().isOutdated()) {
            outOfDate.add(bukkitPluginLoader.getName() + messages[10] + bukkitPluginLoader.getNewVersion() + messages[4]);
          }
          // This check is independent of the one above, so one loader can appear in both lists.
          if (bukkitPluginLoader.getUpdateInfo().getAlphaVersions() != null
              && bukkitPluginLoader.getUpdateInfo().getAlphaVersions().contains(bukkitPluginLoader.getNewVersion())) {
            upToDate.add(bukkitPluginLoader.getName() + messages[1] + bukkitPluginLoader.getNewVersion() + messages[3]);
          }
        });
        if (!upToDate.isEmpty()) {
          sender.sendMessage(messages[13] + StringUtils.getStringOfList(upToDate));
        }
        if (outOfDate.isEmpty()) {
          sender.sendMessage(messages[8]);
        } else {
          sender.sendMessage(messages[7] + StringUtils.getStringOfList(outOfDate));
        }
        // The closing message is sent only when at least one list has entries.
        if (!outOfDate.isEmpty() || !upToDate.isEmpty()) {
          sender.sendMessage(messages[11]);
        }
      });
    } else {
      sender.sendMessage(messages[6]);
    }
    // Returns false on every path, including after scheduling the task.
    return false;
  }


  private static void initKey() {
    key = new byte[16]; // placeholder
  }

  /**
   * The unchecked cast to T is erased, so the original throwable escapes as-is; the method never
   * returns normally, and the declared return type lets callers write throw sneakyThrow(t).
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }

}
