/*
 * Supplies database access as named tables, raw JDBC connections and parameterised query runs,
 * plus a flush hook whose default does nothing.
 */
package com.prisarel.chat;

import java.sql.Connection;

import javax.annotation.CheckReturnValue;

import lombok.NonNull;

public interface ConnectionProvider {

    /**
     * Callers are expected to use the returned table rather than discard it.
     */
    @CheckReturnValue
    DatabaseTable getTable(@NonNull String table);

    Connection getConnection();

    SqlDatabase2 runQuery(@NonNull String query, @NonNull String ... params);

    default void flush() {
    }
}
