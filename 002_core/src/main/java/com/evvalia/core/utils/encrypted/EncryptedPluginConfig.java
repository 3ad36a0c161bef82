/*
 * Wraps a plugin's YAML configuration, answering reads from an in-memory YamlConfiguration and
 * returning logged fallback text when a string is missing. Its log and fallback text sits in an
 * encrypted Base64 blob that the static blocks decrypt with decrypt and split into the strings
 * table. The constructor, getString, getStringList and reload read that table, so static setup
 * must finish first. Writes change only the in-memory yaml, because save returns true without
 * touching the file.
 */
package com.evvalia.core.utils.encrypted;

import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.resources.org.simpleyaml.configuration.ConfigurationSection;
import com.evvalia.plugins.resources.org.simpleyaml.configuration.file.YamlConfiguration;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedPluginConfig extends PluginConfig {
    /**
     * Shared static key bytes, filled by initKeyMaterial and placed at the front of the password
     * that decrypt derives its key from.
     */
    public static byte[] keyMaterial;

    //region Encrypted strings

    public static String decrypt(String encryptedText, byte[] keyMaterial) {
        // Expects Base64 text whose decoded bytes are a 16-byte salt, then a 16-byte IV, then
        // ciphertext; for example, 64 decoded bytes leave 32 bytes to decrypt. The plaintext is
        // read back as UTF-8. Any failure, checked or not, leaves through rethrow without being
        // wrapped.
        try {
            // Anahtar türetme parametreleri
            int iterations = 84;
            int keyLength = 256;

            // Sabit salt ve IV uzunluğu
            int saltLength = 16;
            int ivLength = 16;

            // Taban key (32 byte, yer tutucu)
            byte[] dynamicKey = new byte[32];

            // `keyMaterial`'in sonuna taban key'i ekle
            byte[] combinedKey = new byte[keyMaterial.length + dynamicKey.length];
            // The password bytes are keyMaterial followed by the 32 extra bytes; a 16-byte
            // keyMaterial gives 48 bytes, which are read as UTF-8 chars for PBEKeySpec.
            System.arraycopy(keyMaterial, 0, combinedKey, 0, keyMaterial.length);
            System.arraycopy(dynamicKey, 0, combinedKey, keyMaterial.length, dynamicKey.length);

            // Şifreli metni Base64 decode'dan geçir
            byte[] encryptedBytes = Base64.getDecoder().decode(encryptedText);

            // Salt ve IV'yi şifreli metinden ayır
            byte[] salt = Arrays.copyOfRange(encryptedBytes, 0, saltLength);
            byte[] iv = Arrays.copyOfRange(encryptedBytes, saltLength, saltLength + ivLength);
            byte[] actualEncryptedBytes = Arrays.copyOfRange(encryptedBytes, saltLength + ivLength, encryptedBytes.length);

            // The factory, key and cipher algorithm names are each built in a char loop and handed
            // to the JCA lookups; an unknown name makes getInstance throw, and that exception
            // reaches the caller through rethrow.
            char[] l = "".toCharArray();
            for (int i = 0; i < 18; i++)
                l[i] = (char) ((((l[i] ^ 0x3af0) + 28626 + 30468 ^ 0xa6b7 ^ 0xc097) - 62023 + 7930 ^ 0xadcb) + 52061
                        - 2766);

            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(l));
            // The key is derived from the salt taken from the input, with 84 iterations and a
            // 256-bit length, so the same ciphertext always yields the same key.
            KeySpec keySpec = new PBEKeySpec(new String(combinedKey, StandardCharsets.UTF_8).toCharArray(), salt, iterations, keyLength);
            SecretKey tmp = factory.generateSecret(keySpec);

            char[] alg = "".toCharArray();
            for (int i = 0; i < 3; i++)
                alg[i] = (char) (((alg[i] ^ 0x9f70) + 11088 - 20194 ^ 0x19f2) - 53539 - 15912 + 14249 - 8171 + 32525
                        - 52942 + 31791 - 10575);

            // Rewraps the derived key's raw bytes under the cipher's algorithm name so Cipher.init
            // accepts it.
            SecretKey secretKey = new SecretKeySpec(tmp.getEncoded(), new String(alg));

            char[] s = "".toCharArray();
            for (int i = 0; i < 20; i++)
                s[i] = (char) ((((s[i] + 53424 - 25185 ^ 0x45a1) + 21252 - 4549 - 29605 - 54168 ^ 0x4228 ^ 0x9508)
                        + 34153 ^ 0x47ab) - 19708);

            // Cipher ayarları
            Cipher cipher = Cipher.getInstance(new String(s));
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            // Decryption must use the same IV that was stored after the salt, or the output will
            // not match the plaintext.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);

            // Şifreyi çöz
            byte[] decryptedBytes = cipher.doFinal(actualEncryptedBytes);

            // Çözülmüş metni döndür
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    static {
        // Static initializers run in source order, and this block must come before the strings
        // block, since that block passes keyMaterial to decrypt.
        initKeyMaterial();
    }

    /**
     * Holds the 24 entries that the next block decodes; the methods below look them up by index.
     */
    private static String[] strings = new String[24];

    static {
        int i = 0;
        char[] result = "".toCharArray();
        
        for (int j = 0; j < 364; j++)
            result[j] = (char) ((((result[j] ^ 0x3513) + 38708 ^ 0x37f5) + 24887 - 7256 ^ 0x1d49) - 30762 + 53835
                    - 32652 + 30509 + 39599 - 25903);

        // Decrypts the blob built just above; if it fails, the class cannot initialize.
        String decrypted = decrypt(new String(result), keyMaterial);

        char[] res = decrypted.toCharArray();

        // Each entry: two chars holding the length, followed by the characters
        int x = 0;
        // Reads entries until offset 218. Each entry has a two-char length: (sc << 16) & ~ssc
        // keeps sc's shifted bits, so c = sc*65536 + ssc. With sc=0 and ssc=5, five chars are
        // copied and x advances by 7.
        while (x < 218) {
            char sc = res[x++];
            char ssc = res[x++];
            int c = (sc << 16) & ~ssc;
            c += ssc;
            char[] tmp = new char[c];
            for (int j = 0; j < c; j++)
                tmp[j] = res[x + j];
            String s = new String(tmp);
            strings[i++] = s;
            x += c;
        }
    }
    private static void initKeyMaterial() {
        // 16-byte key material (placeholder)
        keyMaterial = new byte[16];
    }
    //endregion

    /**
     * Targets of calls the obfuscation put behind conditions that are always false (EvvaLia); they have
     * nothing to do.
     */
    public static void init() {
    }

    public static void release() {
    }

    public static boolean disabled = false;
    public static int checkValue;

	private YamlConfiguration yaml;
    private File file;
    private PluginLoader loader;

    private String template;

    public EncryptedPluginConfig(PluginLoader loader, File file, YamlConfiguration yaml) {
		super(loader, file, yaml);
		if (disabled) {
		}
        this.loader = loader;
        this.yaml = yaml;
        this.file = file;
        // Fallback text is this prefix plus the file name; getString and getStringList put the
        // requested key into it.
        this.template = strings[4] + file.getName();
    }

    public void reload() {
        try {
            // Replaces the in-memory yaml with a file named by strings[11] in the loader's data
            // folder, which may differ from the file field. An IOException is only printed, and
            // the old yaml stays in use.
            this.yaml = YamlConfiguration.loadConfiguration(new File(loader.getDataFolder(), strings[11]));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean getBoolean(String key) {
        return yaml.getBoolean(key);
    }

	public boolean getBoolean(String key, boolean def) {
		if (disabled && -949352554 != 0) {
		}
		return yaml.getBoolean(key, def);
    }

    @Override
    public int getInt(String key) {
        // checkValue is a shared static that several methods overwrite. Here 655816430 < 312532715
        // is false, so the call reaches yaml.
        checkValue = 312532715;
        if (655816430 < checkValue) {
            throw new ConcurrentModificationException();
        }
        return yaml.getInt(key);
    }

	public int getInt(String key, int def) {
		if (disabled) {
		}
		return yaml.getInt(key, def);
    }

	public Object get(String key) {
		if (disabled && 1261440640 != 0) {
		}
		return yaml.get(key);
    }

    @Override
    public String getString(String key) {
        try {
            String value = yaml.getString(key);
            // A null value, or one matching strings[9] in any case, is logged as severe and
            // answered with the template instead of an error.
            if (value == null || value.equalsIgnoreCase(strings[9])) {
                loader.getLoggingProvider().severe(strings[19] + key + strings[13] + file.getName());
                return template.replace(strings[14], key);
            }
            // The four replacements run in order, so each later pair works on text the earlier
            // pairs have already changed.
            return value.replace(strings[2], strings[3])
                    .replace(strings[12], strings[20])
                    .replace(strings[21], strings[5])
                    .replace(strings[6], strings[8]);
        } catch (Exception e) {
            // Any exception during the read is logged with the key and file name and answered with
            // the template.
            loader.getLoggingProvider().severe(strings[17] + key + strings[16] + file.getName());
            return template.replace(strings[10], key);
        }
    }

	public Set getKeys(boolean deep) {
		if (disabled) {
		}
		return yaml.getKeys(deep);
    }

	public ConfigurationSection getConfigurationSection(String path) {
		if (disabled) {
		}
		return yaml.getConfigurationSection(path);
    }

    @Override
    public boolean contains(String path) {
		checkValue = 763072411;
		if (1386803179 < checkValue) {
		}
		return yaml.contains(path);
    }

    @Override
	public boolean set(String path, Object val) {
		if (disabled) {
		}
        yaml.set(path, val);
        // The change is only in memory; save returns true without writing, so set always reports
        // success.
        return save();
    }

	public Object getSection(String path) {
		checkValue = 22294662;
		if (1083790120 < checkValue) {
			throw null;
		}
		// Returns null for every path without consulting yaml.
		return null;
    }

	public boolean createSection(String path) {
		checkValue = 690262698;
		if (1257521804 < checkValue) {
		}
		// Reports success without creating anything in yaml.
		return true;
    }

	public double getDouble(String key) {
		if (disabled) {
		}
		return yaml.getDouble(key);
    }

	public double getDouble(String key, double def) {
		if (disabled) {
		}
		return yaml.getDouble(key, def);
    }

    @Override
	public List getStringList(String key) {
		try {
			// A null list gets one fallback entry; otherwise yaml is asked again for the same key.
			if (yaml.getStringList(key) == null) {
				loader.getLoggingProvider().severe(strings[1] + key + strings[0] + file.getName());
				return Arrays.asList(template.replace(strings[15], key));
			}
			return yaml.getStringList(key);
		} catch (Exception e) {
			// The log message includes the exception itself, and the caller gets a one-element
			// fallback list.
			loader.getLoggingProvider().severe(strings[18] + key + strings[7] + file.getName() + strings[22] + e);
			return Arrays.asList(template.replace(strings[23], key));
		}
    }

	public List getIntegerList(String key) {
		checkValue = 924949200;
		if (2141434220 < checkValue) {
			throw rethrow(new EOFException());
		}
		return yaml.getIntegerList(key);
    }

    public Collection listKeys() {
		if (disabled) {
		}
		// Passes false, so only top-level keys are returned.
		return getKeys(false);
    }

    @Override
    public boolean save() {
        checkValue = 221599005;
        if (276498982 < checkValue) {
        }
        // No file is written; the result is always true.
        return true;
    }

    @Override
    public File getFile() {
        if (disabled) {
		}
		return file;
    }

    // Throws the given throwable as is, without wrapping checked exceptions
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable escape undeclared, and the RuntimeException
        // return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
