/*
 * Contract for a database holder: disconnect, build a SqlDatabase2 query from SQL text and
 * parameters, and expose the JDBC Connection and a name.
 */
package com.prisarel.chat;

import java.sql.Connection;

import lombok.NonNull;

public interface DatabaseConnector4 {

    void disconnect();

    SqlDatabase2 createQuery(@NonNull String content, @NonNull String... parameters);

    Connection getConnection();

    String getName();

}
