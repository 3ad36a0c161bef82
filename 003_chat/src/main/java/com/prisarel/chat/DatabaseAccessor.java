/*
 * Abstract base that pairs a held value with the SqlDatabase and JDBC Connection it came from;
 * subclasses supply close as AutoCloseable requires.
 */
package com.prisarel.chat;

import java.sql.Connection;

public abstract class DatabaseAccessor<T> extends ValueHolder<T> implements AutoCloseable {

    protected final SqlDatabase database;
    protected final Connection connection;

    DatabaseAccessor(SqlDatabase database, Connection connection, T t) {
        super(t);
        this.database = database;
        this.connection = connection;
    }
}
