/*
 * Contract for a SQL database: query and update take SQL plus string arguments and return
 * SqlDatabase2, with onInit a no-op hook by default.
 */
package com.prisarel.chat;

import java.sql.Connection;

import lombok.NonNull;

public interface SqlDatabase3 {

    default void onInit() {
    }

    SqlDatabase2 query(@NonNull String sql, @NonNull String ... args);

    Connection getConnection();

    SqlDatabase2 update(@NonNull String sql, @NonNull String ... args);

    void disconnect();

}
