package com.prisarel.chat;

import java.io.File;
import java.net.URISyntaxException;
import java.util.logging.Logger;

/**
 * The maker's service for a plug-in of this older form ("nplugin"): it holds the plug-in's build,
 * its mode and its licence state. The licence state is verified against the maker's licence
 * server; no such server is reachable here, so every verification is refused and the mode stays 0
 * (not licensed).
 */
public class SupportReporter {

    private final PlatformPlugin<?> plugin;
    private final SupportSettings settings = new SupportSettings();
    private String requestedMode;

    public SupportReporter(PlatformPlugin<?> plugin) {
        this.plugin = plugin;
    }

    public SupportSettings getSettings() {
        return settings;
    }

    /** The build the plug-in reports: its version. */
    public String getBuild() {
        return plugin.getVersion();
    }

    /** Records the mode an administrator asked for; only a verified licence changes the mode id. */
    public void setMode(String mode) {
        this.requestedMode = mode;
        refresh();
    }

    public String getRequestedMode() {
        return requestedMode;
    }

    /** Verifies the licence again. The licence server refuses, so the plug-in is not licensed. */
    public void refresh() {
        settings.modeId = verifyLicence() ? 1 : 0;
    }

    /** Verifies the licence and, when asked to, logs the outcome under the given prefix. */
    public void checkAndReport(String prefix, boolean report) {
        refresh();
        if (report) {
            logger().info(prefix + (settings.modeId == 1 ? "licence verified" : "licence not verified"));
        }
    }

    /** Logs the plug-in's current state. */
    public void notifyStatus() {
        logger().info(plugin.getName() + " " + getBuild() + " (mode " + settings.modeId + ", " + settings.chatConfig + ")");
    }

    // The licence server stand-in: it refuses every request.
    private boolean verifyLicence() {
        return false;
    }

    private Logger logger() {
        return Logger.getLogger(plugin.getName());
    }

    /** The plug-in this reporter serves. */
    public PlatformPlugin<?> getPlugin() {
        return plugin;
    }

    /** The jar file the plug-in was loaded from (the old-jar cleaner keeps it). */
    public File getFile() {
        try {
            return new File(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
