package com.evvalia.core.platform.commons.database;

import com.evvalia.plugins.cache.objects.User;

import java.util.List;

/** Where the core looks players up. */
public interface IUserDatabase {

    /** The users whose field (by name) holds the given value. */
    List<User> findUsersBy(String field, String value);
}
