/*
 * Database access: a table handle looked up by session table name, plus the raw JDBC connection.
 */
package com.prisarel.chat;

import java.sql.Connection;

import javax.annotation.CheckReturnValue;

import lombok.NonNull;

public interface DatabaseConnector2 {
    @CheckReturnValue
    DatabaseTable getSession(@NonNull String sessionTable);

    Connection getConnection();
}
