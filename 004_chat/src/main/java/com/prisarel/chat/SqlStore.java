/*
 * Base for stores that pair a value held by ValueHolder with a Database2 and an open JDBC
 * Connection; subclasses supply close.
 */
package com.prisarel.chat;

import java.sql.Connection;

public abstract class SqlStore<T> extends ValueHolder<T> implements AutoCloseable {

    protected final Database2 database;
    protected final Connection connection;

    SqlStore(Database2 database, Connection connection, T value) {
        super(value);
        this.database = database;
        this.connection = connection;
    }

}
