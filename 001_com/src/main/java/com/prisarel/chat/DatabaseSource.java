/*
 * Describes a named database source: it hands out a JDBC connection, runs a query string with
 * string arguments, opens tables and closes.
 */
package com.prisarel.chat;

import java.sql.Connection;

import javax.annotation.CheckReturnValue;

import lombok.NonNull;

public interface DatabaseSource {

    Connection getConnection();

    SqlDatabase2 query(@NonNull String paramString, @NonNull String... paramVarArgs);

    void close();

    String getName();

    @CheckReturnValue
    DatabaseTable openTable(@NonNull String paramString);
}
