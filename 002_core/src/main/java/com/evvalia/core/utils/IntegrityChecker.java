package com.evvalia.core.utils;

/** The core's integrity check. */
public final class IntegrityChecker {

    private IntegrityChecker() {
    }

    /**
     * Target of a call the obfuscation put behind a condition that is always false (PluginVersionCommand);
     * nothing in the code shows what it checks, so it does nothing.
     */
    public static void check() {
    }
}
