/*
 * Contract for a named SQL storage backend exposing its JDBC Connection, updates, disconnect and
 * tables looked up by name, plus a no-op onInit hook.
 */
package com.prisarel.chat;

import java.sql.Connection;

import javax.annotation.CheckReturnValue;

import lombok.NonNull;

public interface StorageProvider {

    void disconnect();

    String getName();

    Connection getConnection();

    SqlDatabase2 update(@NonNull String sql, @NonNull String ... args);

    /**
     * Annotated so that static analysis flags callers that ignore the returned table.
     */
    @CheckReturnValue
    DatabaseTable getTable(@NonNull String name);

    default void onInit() {
    }

}
