package com.prisarel.chat;

import java.sql.Connection;

import javax.annotation.CheckReturnValue;

import lombok.NonNull;

public interface LegacyDatabase {
    /**
     * Prepares a statement identified by key. Arguments are varargs and are declared non-null.
     */
    SqlDatabase2 prepareStatement(@NonNull String key, @NonNull String... args);

    /**
     * No-op by default. Implementations override it when they need setup.
     */
    default void init() {
    }

    void shutdown();
    
    SqlDatabase2 executeStatement(@NonNull String key, @NonNull String... args);

    Connection getConnection();

    String getName();

    /**
     * The result should be used, since the call only looks up or creates the table handle.
     */
    @CheckReturnValue
    DatabaseTable getTable(@NonNull String name);
}
