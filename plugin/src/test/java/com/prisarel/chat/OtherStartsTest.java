package com.prisarel.chat;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The two other jars of the build: 001's older plug-in and 002's core plug-in, each started from its
 * own plugin.yml (src/legacy/resources, src/core/resources) by the stand-in server's plug-in loader,
 * as far as the main's hidden strings let it.
 */
class OtherStartsTest {

    private static File jarWith(Path dir, String descriptorFolder) throws Exception {
        File jar = dir.resolve(descriptorFolder + ".jar").toFile();
        try (OutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()))) {
            ((JarOutputStream) out).putNextEntry(new ZipEntry("plugin.yml"));
            Files.copy(Path.of("src", descriptorFolder, "resources", "plugin.yml"), out);
        }
        return jar;
    }

    private static boolean initialisedIn(Throwable t, String className) {
        return Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().equals(className) && f.getMethodName().equals("<clinit>"));
    }

    @Test
    void legacyPluginStartsLegacyChatUntilItsHiddenStrings(@TempDir Path dir) throws Exception {
        InvalidPluginException e = assertThrows(InvalidPluginException.class, () -> new JavaPluginLoader(null).loadPlugin(jarWith(dir, "legacy")));
        Throwable init = assertInstanceOf(ExceptionInInitializerError.class, e.getCause());
        assertTrue(initialisedIn(init.getCause(), "com.prisarel.chat.LegacyChat"));
    }

    @Test
    void corePluginLoaderCreatesEvvaLiaUntilItsHiddenStrings(@TempDir Path dir) throws Exception {
        Plugin loader = new JavaPluginLoader(null).loadPlugin(jarWith(dir, "core"));
        Throwable init = assertThrows(ExceptionInInitializerError.class, loader::onLoad);
        assertTrue(initialisedIn(init.getCause(), "com.evvalia.core.platform.bukkit.EvvaLia"));
    }
}
