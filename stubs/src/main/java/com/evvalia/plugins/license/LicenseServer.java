// Stand-in for the maker's licence server (outside code, reached by the core's licence check): it refuses
// every request. There is no key and nothing here grants a licence.
package com.evvalia.plugins.license;

import java.util.Map;

/** The licence server: which premium plug-ins (name to jar path) this server may run. */
public final class LicenseServer {
    private LicenseServer() {
    }

    /** Always refuses. */
    public static Map<String, String> requestGrants() {
        throw new SecurityException("the licence server refuses this server");
    }
}
