package com.evvalia.core.utils.jarloader.registry;

import com.evvalia.core.utils.jarloader.LoadedPluginRegistry;
import com.evvalia.plugins.license.LicenseServer;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Asks the licence server which premium plug-ins this server may run; each granted plug-in becomes a registry
 * (name and jar) that the core installs. Nothing is granted unless the server says so.
 */
public class LicenseChecker {

    private static final Logger LOG = Logger.getLogger(LicenseChecker.class.getName());

    private final Map<String, LoadedPluginRegistry> registries = new LinkedHashMap<>();

    private LicenseChecker() {
    }

    public static LicenseChecker create() {
        return new LicenseChecker();
    }

    /** Asks the licence server; true when it grants anything. A refusal leaves the registries empty. */
    public boolean verify() {
        registries.clear();
        Map<String, String> grants;
        try {
            grants = LicenseServer.requestGrants();
        } catch (SecurityException refused) {
            LOG.warning("Licence refused: " + refused.getMessage());
            return false;
        }
        grants.forEach((name, jar) -> registries.put(name, new LoadedPluginRegistry(name, new File(jar))));
        return !registries.isEmpty();
    }

    /** The granted plug-ins by name (empty until the licence server grants some). */
    public Map<String, LoadedPluginRegistry> getRegistries() {
        return Collections.unmodifiableMap(registries);
    }
}
