package com.prisarel.chat.proxy;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prisarel.chat.loader.MemClassLoader;
import com.prisarel.chat.loader.nChatVelocityLoader;
import com.prisarel.chat.loader.platform.BungeeLoader;

import java.nio.file.Path;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

/**
 * The proxy starts: each loader's bootstrap class is in the build and MemClassLoader creates it with
 * the loader as its one argument. Here the start goes as far as the bootstraps' hidden strings,
 * which stop it while the bootstrap is built (no string is decoded in this build).
 */
class ProxyStartTest {

    private static boolean thrownIn(Throwable t, String className) {
        return Arrays.stream(t.getStackTrace()).anyMatch(frame -> frame.getClassName().equals(className));
    }

    @Test
    void velocityLoaderBuildsItsBootstrapUntilTheHiddenStrings(@TempDir Path data) {
        // nChatVelocity -> ProxyChatBootstrap; the main's own string table (the plug-in's name, the
        // core's values, the channels its relay joins) needs a cipher
        ExceptionInInitializerError e = assertThrows(ExceptionInInitializerError.class,
                () -> new nChatVelocityLoader(null, LoggerFactory.getLogger("nChat"), data));
        assertInstanceOf(NoSuchAlgorithmException.class, e.getCause());
        assertTrue(thrownIn(e.getCause(), "com.prisarel.chat.proxy.velocity.nChatVelocity"));
        assertTrue(thrownIn(e, "com.prisarel.chat.loader.MemClassLoader"));
    }

    /**
     * BungeeCord's Plugin constructor accepts only its own plug-in class loader, so the loader is
     * not built here; MemClassLoader is handed the bootstrap name nChatBungeeLoader names.
     */
    @Test
    void bungeeBootstrapIsCreatedUntilTheHiddenStrings() {
        ExceptionInInitializerError e = assertThrows(ExceptionInInitializerError.class,
                () -> new MemClassLoader(getClass().getClassLoader())
                        .createLoader("com.prisarel.chat.proxy.bungee.nChatBungee", BungeeLoader.class, null));
        assertInstanceOf(NoSuchAlgorithmException.class, e.getCause());
        assertTrue(thrownIn(e.getCause(), "com.prisarel.chat.PluginHost"));
    }
}
