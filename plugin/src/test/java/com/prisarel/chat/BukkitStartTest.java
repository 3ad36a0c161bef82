package com.prisarel.chat;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Bukkit start: the stand-in server's plug-in loader reads the jar's plugin.yml and creates its
 * main class, nChatBukkitLoader, which builds com.prisarel.chat.nChat through MemClassLoader. Here
 * the start goes as far as nChat's hidden strings, which stop it while the class is initialised (no
 * string is decoded in this build).
 */
class BukkitStartTest {

    @Test
    void bukkitLoaderBuildsNChatUntilTheHiddenStrings(@TempDir Path dir) throws Exception {
        File jar = dir.resolve("nChat.jar").toFile();
        try (InputStream description = getClass().getClassLoader().getResourceAsStream("plugin.yml");
             OutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()))) {
            ((JarOutputStream) out).putNextEntry(new ZipEntry("plugin.yml"));
            description.transferTo(out);
        }

        // The server is not reached before the stop, so the loader gets none.
        InvalidPluginException e = assertThrows(InvalidPluginException.class, () -> new JavaPluginLoader(null).loadPlugin(jar));
        // nChatBukkitLoader -> MemClassLoader -> nChat, whose class initialiser fills its string table
        // with a cipher named by a hidden string
        Throwable init = assertInstanceOf(ExceptionInInitializerError.class, e.getCause());
        assertInstanceOf(NoSuchAlgorithmException.class, init.getCause());
        StackTraceElement[] trace = init.getCause().getStackTrace();
        assertTrue(Arrays.stream(trace).anyMatch(frame -> frame.getClassName().equals("com.prisarel.chat.nChat")
                && frame.getMethodName().equals("<clinit>")));
        assertTrue(Arrays.stream(trace).anyMatch(frame -> frame.getClassName().equals("com.prisarel.chat.loader.MemClassLoader")));
    }

    /**
     * The settings file the core copies into a fresh data folder (LineReader2.ensure, whose own class
     * stops at its hidden strings here) holds, as the Bukkit configuration reads it, a value for each
     * key ChannelRegistry.apply and Messages read, and turns on the private-message and ignore parts.
     */
    @Test
    void defaultSettingsFileHoldsEveryKeyTheCoreReads() throws Exception {
        YamlConfiguration config;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            config = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        Field key = ChannelRegistry.Option.class.getDeclaredField("key");
        key.setAccessible(true);
        for (Field field : ChannelRegistry.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == ChannelRegistry.Option.class) {
                assertNotNull(config.get((String) key.get(field.get(null))), field.getName());
            }
        }
        for (Messages message : Messages.values()) {
            assertNotNull(config.get("messages." + message.name().toLowerCase().replace('_', '-')), message.name());
        }
        assertTrue(config.getBoolean("private-messages") && config.getBoolean("ignore-command") && config.getBoolean("ignore"));
    }
}
