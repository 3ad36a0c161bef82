/*
 * Base for database-backed stores that carry one value through ValueHolder and keep the Database
 * and Connection they were built from.
 */
package com.prisarel.chat;

import java.sql.Connection;

public abstract class AbstractDatabaseStore<T> extends ValueHolder<T> implements AutoCloseable {

    /**
     * Subclasses use this connection.
     */
    protected final Connection connection;
    protected final Database source;

    AbstractDatabaseStore(final Database source, final Connection connection, final T value) {
        super(value);
        this.source = source;
        this.connection = connection;
    }
}
