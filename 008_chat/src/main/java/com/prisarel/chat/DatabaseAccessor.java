package com.prisarel.chat;

import java.sql.Connection;

/**
 * A JDBC object (result set or statement) together with the connection it came from and the
 * database that lent the connection; closing is left to the subclasses.
 */
public abstract class DatabaseAccessor<T> extends ValueHolder<T> implements AutoCloseable {

    protected final SqlDatabase database;
    protected final Connection connection;

    DatabaseAccessor(SqlDatabase database, Connection connection, T value) {
        super(value);
        this.database = database;
        this.connection = connection;
    }
}
