package com.prisarel.chat.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * The loaders' start: MemClassLoader creates the bootstrap named by class name, with the loader as
 * its one argument; a name the build lacks is reported by name.
 */
class MemClassLoaderTest {

    public static class Bootstrap implements LoaderBootstrap {
        final StringBuilder calls;

        public Bootstrap(StringBuilder calls) {
            this.calls = calls;
        }

        public void load() {
            calls.append("load ");
        }

        public void enable() {
            calls.append("enable ");
        }

        public void disable() {
            calls.append("disable");
        }
    }

    @Test
    void createsTheNamedBootstrapWithTheLoader() {
        StringBuilder calls = new StringBuilder();
        LoaderBootstrap bootstrap = new MemClassLoader(getClass().getClassLoader())
                .createLoader(Bootstrap.class.getName(), StringBuilder.class, calls);
        assertInstanceOf(Bootstrap.class, bootstrap);
        bootstrap.load();
        bootstrap.enable();
        bootstrap.disable();
        assertEquals("load enable disable", calls.toString());
    }

    @Test
    void reportsAClassTheBuildLacks() {
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> new MemClassLoader(getClass().getClassLoader())
                .createLoader("com.prisarel.chat.Missing", StringBuilder.class, new StringBuilder()));
        assertEquals("bootstrap class com.prisarel.chat.Missing is not in this build", e.getMessage());
    }
}
