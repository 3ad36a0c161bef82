package com.evvalia.core.utils.jarloader.users;

import com.evvalia.core.platform.commons.database.IUserDatabase;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.cache.objects.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** The core's user database: the users the library has cached, searched field by field. */
public class CoreUserDatabase implements IUserDatabase {

    private final PluginLoader source;

    public CoreUserDatabase(PluginLoader source) {
        this.source = source;
    }

    @Override
    public List<User> findUsersBy(String field, String value) {
        List<User> users = new ArrayList<>();
        for (User user : User.getUsers()) {
            if (value != null && Objects.equals(user.get(field), value)) {
                users.add(user);
            }
        }
        return users;
    }

    public PluginLoader getSource() {
        return source;
    }
}
