/*
 * Defines a named SQL storage backend that runs queries and statements, exposes its JDBC
 * Connection and disconnects.
 */
package com.prisarel.chat;

import java.sql.Connection;

import javax.annotation.CheckReturnValue;

import lombok.NonNull;

public interface ChatStorage {

    @CheckReturnValue
    DatabaseTable query(@NonNull String query);

    SqlDatabase2 execute(@NonNull String query, @NonNull String... obj);

    void disconnect();

    /**
     * A no-op unless an implementation overrides it.
     */
    default void flush() {
    }

    String getName();

    Connection getConnection();
}
