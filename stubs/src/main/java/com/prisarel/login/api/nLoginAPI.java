// Stand-in for the nLogin plug-in API (com.prisarel.login.api): only the members this project calls.
package com.prisarel.login.api;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** nLogin's API: tells whether a player (by name, case-insensitive) has logged in this session. */
public class nLoginAPI {
    private static final nLoginAPI API = new nLoginAPI();
    private final Set<String> authenticated = ConcurrentHashMap.newKeySet();

    public static nLoginAPI getApi() {
        return API;
    }

    public boolean isAuthenticated(String name) {
        return name != null && authenticated.contains(name.toLowerCase(Locale.ROOT));
    }

    /** Called by the stand-in host when a player logs in (true) or leaves (false). */
    public void setAuthenticated(String name, boolean value) {
        if (value) {
            authenticated.add(name.toLowerCase(Locale.ROOT));
        } else {
            authenticated.remove(name.toLowerCase(Locale.ROOT));
        }
    }
}
