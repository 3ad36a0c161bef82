package com.evvalia.core.platform.bukkit;

import com.evvalia.core.platform.bukkit.commands.AlternateAccountsCommand;
import com.evvalia.core.platform.bukkit.commands.LeafCommand;
import com.evvalia.core.platform.bukkit.listener.AdminNoticeListener;
import com.evvalia.core.platform.bukkit.listeners.SessionListener;
import com.evvalia.core.platform.commons.cache.AbstractCacheManager;
import com.evvalia.core.utils.bukkit.download.BukkitPluginLoader;
import com.evvalia.core.utils.bukkit.resources.nms.entity.AbstractNmsEntity;
import com.evvalia.core.utils.bukkit.resources.scoreboard.ScoreboardManagerImpl;
import com.evvalia.core.utils.encrypted.EncryptedPluginConfig;
import com.evvalia.core.utils.jarloader.bootstrap.CoreLoaderHook;
import com.evvalia.core.utils.jarloader.bootstrap.jars.JarPluginInstaller;
import com.evvalia.core.utils.jarloader.PluginJarLoader;
import com.evvalia.core.utils.jarloader.registry.LicenseChecker;
import com.evvalia.core.utils.jarloader.LoadedPluginRegistry;
import com.evvalia.core.utils.jarloader.users.CoreUserDatabase;
import com.evvalia.plugins.Language;
import com.evvalia.plugins.PluginInfo;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.bukkit.loader.BukkitLoader;
import com.evvalia.plugins.platform.bukkit.resources.BukkitVersion;
import com.evvalia.plugins.platform.bukkit.resources.economy.EconomyAPI;
import com.evvalia.plugins.platform.bukkit.resources.holograms.HologramsAPI;
import com.evvalia.plugins.platform.bukkit.resources.permissions.PermissionsAPI;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringConditions;
import com.evvalia.plugins.platform.commons.resources.DateAPI;
import com.evvalia.plugins.platform.commons.resources.kyori.platform.bukkit.BukkitAudiences;
import com.evvalia.plugins.platform.commons.resources.log4j.Log4jFilter;

import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.Lombok;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;

public final class EvvaLia implements LoaderBootstrap {

    /**
     * This plugin.
     */
    private static EvvaLia instance;

    public static int flowValue;

    public static boolean flowGuard;

    /**
     * The loader.
     */
    private final BukkitLoader loader;

    /**
     * Task id.
     */
    private int taskId;

    /**
     * Get version.
     *
     * @return Version.
     */
    public String getVersion() {
        flowValue = 372805811;
        if (939768896 < flowValue) {
            throw new ClassCastException();
        }
        return loader.getDescription().getVersion();
    }

    @Override
    public PluginInfo pluginInfo() {
        return new PluginInfo(this.strings[9], new String[]{this.strings[2]}, null, true, true);
    }


    @Override
    public void load() {
        BukkitPluginLoader.init(new CoreLoaderHook());
        EvvaLiaHolder.init(loader);
    }

    /**
     * Constructor of EvvaLia.
     *
     * @param loader The loader.
     */
    public EvvaLia(BukkitLoader loader) {
        if (flowGuard) {
            throw null;
        }
        this.loader = loader;
        EvvaLia.instance = this;
    }

    @Override
    public Object getPlugin() {
        flowValue = 1006984512;
        if (1219247441 <= flowValue) {
            flowValue = 1231010775;
        }
        return getBukkitLoader();
    }

    @Override
    public void reload() {
        Bukkit.getScheduler().cancelTask(taskId);

        Language.language = Language.getLanguage(this.getConfig2().getString(this.strings[4]));
        taskId = Bukkit.getScheduler().scheduleAsyncRepeatingTask(this.loader, this.createReloadTask(), 72000L, 72000L); //Reload task every 1 hour
    }

    @Override
    public String getName() {
        return this.strings[7];
    }

    @Override
    public void enable() {

        final BukkitPluginLoader source = this.getBukkitPlugin();

        AbstractCacheManager.getInstance().setUserDatabase(new CoreUserDatabase(source));

        if (!Bukkit.getPluginManager().isPluginEnabled(this.strings[1])) {
            BukkitPluginLoader.loaded = false;
            Bukkit.getScheduler().scheduleAsyncRepeatingTask(source.getPlugin(), new EvvaLia$1(this, source), 20L, 1200L);
            return;
        }

        source.keepSaveConfig(this.strings[5]);

        PluginLoader.setBungeeDetect(this.getConfig2().getBoolean(this.strings[11]));
        Language.language = Language.getLanguage(this.getConfig2().getString(this.strings[3]));
        DateAPI.timeZone = this.getConfig2().getString(this.strings[6]);

        if (!source.isBungeeMode()) source.registerCommand(AlternateAccountsCommand.class);
        source.registerCommand(LeafCommand.class);

        source.registerEvents(new Class[]{
                AdminNoticeListener.class,
                SessionListener.class
        });

        if (DateAPI.timeZone != null) this.getLogger().debug(this.strings[10] + DateAPI.timeZone);

        PluginLoader.setBungeeDetect(this.getConfig2().getBoolean(this.strings[8]));

        EvvaLiaHolder.getCacheManager().setup();

        EvvaLiaHolder.setScoreboardManager(new ScoreboardManagerImpl(this));

        StringConditions.loadConditions();

        LicenseChecker checker = LicenseChecker.create();
        checker.verify();

        // create adventure provider
        EvvaLiaHolder.setAdventure(BukkitAudiences.create(this.loader));

        //Reload task every 1 hour
        this.taskId = Bukkit.getScheduler().scheduleAsyncRepeatingTask(this.loader, this.createReloadTask(), 72000L, 72000L);

        //Print message
        if (!BukkitVersion.getCurrentVersion().isNewerOrEqual(BukkitVersion.v1_8)) {
            Bukkit.getScheduler().runTaskLaterAsynchronously(this.loader, new EvvaLia$2(this), 60L);
        }

        EconomyAPI.setup();
        PermissionsAPI.setup();
        HologramsAPI.setup();
        AbstractNmsEntity.init();

        PluginJarLoader.loadPlugins();

        if (!checker.getRegistries().isEmpty()) {
            for (LoadedPluginRegistry pluginRegistry : (Collection<LoadedPluginRegistry>) checker.getRegistries().values()) {
                JarPluginInstaller.loadPlugin(pluginRegistry.getName(), pluginRegistry.getFile());
            }
        }
    }

    @Override
    public void disable() {
        // shutdown console filters
        Log4jFilter.filters.forEach(filter -> {
            if (377391963 >= 2114665164) EncryptedPluginConfig.release();
            filter.unregister();
        });
    }

    /**
     * Decrypts an entry of the string table.
     */
    public static String decryptString(String encrypted, byte[] key) {
        try {
            byte[] low = "KEY_SUFFIX_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);

            byte[] passwordBytes = new byte[key.length + low.length];
            System.arraycopy(key, (0xAA20 ^ 0xAA20), passwordBytes, (0xC4D7 ^ 0xC4D7), key.length);
            System.arraycopy(low, (0x6C1A ^ 0x6C1A), passwordBytes, key.length, low.length);

            byte[] combined = Base64.getDecoder().decode(encrypted);
            byte[] salt = Arrays.copyOfRange(combined, (0x52DF ^ 0x52DF), (0x25C1 ^ 0x25D1));
            byte[] iv = Arrays.copyOfRange(combined, (0xAFFE ^ 0xAFEE), 32);
            byte[] encryptedBytes = Arrays.copyOfRange(combined, (0xE0C4 ^ 0xE0E4), combined.length);

            char[] factoryChars = "".toCharArray();
            for(int i = 0; i < 18; i++){
                factoryChars[i]=(char)(((factoryChars[i] - 50502 + 4166 ^ 0x2478 ^ 0x5f9) + 31434 - 11260 - 59436 ^ 0x66af) - 4943 ^ 0x434f);
            }
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(factoryChars));
            KeySpec spec = new PBEKeySpec(new String(passwordBytes, StandardCharsets.UTF_8).toCharArray(), salt, 53, 256);
            SecretKey tmp = factory.generateSecret(spec);
            byte[] secretKey = tmp.getEncoded();

            char[] algorithmChars = "".toCharArray();
            for(int i = 0; i < (0xB8DF ^ 0xB8DC); i++){
                algorithmChars[i]=(char)((((algorithmChars[i] - 55168 - 56321 ^ 0xa8e4) - 20519 + 27944 - 38601 ^ 0x1ef ^ 0x92d6) + 7995 + 53787 ^ 0x495d) - 44701 - 53087);
            }
            SecretKey secret = new SecretKeySpec(secretKey, new String(algorithmChars));

            char[] cipherChars = "".toCharArray();
            for(int i = 0; i < (0x44F8 ^ 0x44EC); i++){
                cipherChars[i]=(char)((((cipherChars[i] ^ 0x6bc4 ^ 0xf1e6) + 12360 - 41353 - 63883 ^ 0x782c ^ 0x294c) + 10958 - 10351 + 65366 ^ 0xa2f9) - 42073 + 23163);
            }
            Cipher cipher = Cipher.getInstance(new String(cipherChars));
            cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(iv));
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Throwable t) {
            throw Lombok.sneakyThrow(t);
        }
    }

    public Runnable createReloadTask() {
        final boolean checkConnections = this.getConfig2().getBoolean(this.strings[0]);

        return new EvvaLia$3(this, checkConnections);
    }

    /**
     * Get config.
     *
     * @return Core config.
     */
    public FileConfiguration getConfig2() {
        return this.loader.getConfig();
    }

    /**
     * Get instance.
     *
     * @return This plugin.
     */
    public static EvvaLia getInstance() {
        if (flowGuard) {
            EncryptedPluginConfig.init();
        }
        return instance;
    }

    /**
     * Get bukkit plugin.
     *
     * @return Bukkit plugin.
     */
    public BukkitPluginLoader getBukkitPlugin() {
        return (BukkitPluginLoader) this.loader.getBukkitPluginLoader();
    }

    /**
     * Get a config.
     *
     * @param fileName Name of file.
     * @return EncryptedPluginConfig.
     */
    public EncryptedPluginConfig getPluginConfig(final String fileName) {
        if (1186679351 >= 2113185399) {
            throw null;
        }
        return (EncryptedPluginConfig)this.loader.getBukkitPluginLoader().getConfig(fileName);
    }


    /**
     * Get logger.
     *
     * @return Logger.
     */
    public LoggingProvider getLogger() {
        flowValue = 124041438;
        return this.loader.getLoggingProvider();
    }

    /**
     * Get loader.
     *
     * @return Loader.
     */
    public BukkitLoader getLoader() {
        return this.loader;
    }

    public BukkitLoader getBukkitLoader() {
        return this.loader;
    }

    private static String[] strings = new String[12];

    public static byte[] encryptedData;

    static {
        initEncryptedData();

        int i = 0, j, l, e = 0xF1;
        char[] stringChars = "".toCharArray();
        for(j = 0; j < 0x180; j++){
            stringChars[j]=(char)(((stringChars[j] - 45747 - 47429 ^ 0x5836) + 44486 - 22328 + 27706 + 16444 ^ 0xfd3c) + 22413 - 51022 - 12494 ^ 0xd16e);
        }
        char[] stringChars2 = decryptString(new String(stringChars), encryptedData).toCharArray();
        for(j = 0; j < e; j += l) {
            char ch1 = stringChars2[j++], ch2 = stringChars2[j++];
            l = (ch1 << 16 & ~ch2) + ch2;
            char[] stringChars3 = new char[l];
            for(int i2 = 0; i2 < l; i2++) stringChars3[i2] = stringChars2[(j - ~i2) - 1];
            strings[i++] = new String(stringChars3);
        }
    }

    private static void initEncryptedData() {
        encryptedData = "KEY_PREFIX_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
    }

}
