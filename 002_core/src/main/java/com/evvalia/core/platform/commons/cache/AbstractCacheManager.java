package com.evvalia.core.platform.commons.cache;

import com.evvalia.core.platform.commons.database.IUserDatabase;

/**
 * The core's cache manager: the user database it reads players from. One instance per platform; the BungeeCord
 * one is {@link com.evvalia.core.platform.bungee.manager.CacheManager}.
 */
public class AbstractCacheManager {

    private static AbstractCacheManager instance;

    private IUserDatabase userDatabase;
    private boolean ready;

    protected AbstractCacheManager() {
        instance = this;
    }

    /** The manager in use; a plain one is made on first use when no platform made its own. */
    public static AbstractCacheManager getInstance() {
        if (instance == null) {
            new AbstractCacheManager();
        }
        return instance;
    }

    public IUserDatabase getUserDatabase() {
        return userDatabase;
    }

    public void setUserDatabase(IUserDatabase userDatabase) {
        this.userDatabase = userDatabase;
    }

    /** Makes the cache ready; it needs its user database first. */
    public void setup() {
        if (userDatabase == null) {
            throw new IllegalStateException("The cache manager has no user database");
        }
        ready = true;
    }

    /** Called every hour when connections are checked: the cache stays ready only while it has its user database. */
    public void refresh() {
        ready = userDatabase != null;
    }

    public boolean isReady() {
        return ready;
    }
}
