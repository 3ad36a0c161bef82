// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.cache.objects;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A player the library has seen: name, last address, admin flag; kept in a cache by lower-case name. */
public class User {
    private static final Map<String, User> USERS = new ConcurrentHashMap<>();

    private final String username;
    private final String address;
    private final boolean admin;

    public User(String username, String address, boolean admin) {
        this.username = username;
        this.address = address;
        this.admin = admin;
    }

    /** Puts the user in the cache (replacing an older entry of the same name). */
    public static User cache(User user) {
        USERS.put(user.username.toLowerCase(), user);
        return user;
    }

    /** The cached user of this name (any case), or null. */
    public static User findBy(String username) {
        return username == null ? null : USERS.get(username.toLowerCase());
    }

    /** Every cached user. */
    public static Collection<User> getUsers() {
        return USERS.values();
    }

    /** A stored field of the user by name: "username" or "address"; null for any other. */
    public String get(String field) {
        if ("username".equalsIgnoreCase(field)) return username;
        if ("address".equalsIgnoreCase(field)) return address;
        return null;
    }

    public String getUsername() { return username; }

    public String getAddress() { return address; }

    public boolean hasAdminPermission() { return admin; }

    /** Fills the user's placeholders (%username%, %address%) into a message line. */
    public String applyPlaceholders(String text) {
        return text.replace("%username%", username).replace("%address%", String.valueOf(address));
    }
}
