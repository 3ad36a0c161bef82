/*
 * Contract for SQL access: queries and updates take string arguments and return SqlDatabase2, and
 * onLoad does nothing by default.
 */
package com.prisarel.chat;

import java.sql.Connection;

import lombok.NonNull;

public interface DatabaseConnector3 {

    default void onLoad() {
    }

    SqlDatabase2 execute(@NonNull String sql, @NonNull String... args);

    Connection getConnection();

    void close();

    SqlDatabase2 executeUpdate(@NonNull String sql, @NonNull String... args);

}
