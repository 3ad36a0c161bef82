/*
 * Contract for a named SQL database exposing its connection, string-parameter queries and updates,
 * and tables by name.
 */
package com.prisarel.chat;

import java.sql.Connection;

import javax.annotation.CheckReturnValue;

import lombok.NonNull;

public interface ChatDatabase2 {

    Connection getConnection();

    /**
     * Does nothing unless an implementation overrides it.
     */
    default void reconnect() {
    }

    SqlDatabase2 query(@NonNull String sql, @NonNull String ... params);

    SqlDatabase2 update(@NonNull String sql, @NonNull String ... params);

    String getName();

    void flush();

    @CheckReturnValue
    DatabaseTable getTable(@NonNull String name);
}
