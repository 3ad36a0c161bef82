/*
 * Implements SqlHelper over one ConnectionPool, paired with the dialect config: connections come
 * from the pool, releasing one closes it, and close shuts the pool, which throws if it is already
 * closed.
 */
package com.prisarel.chat;

import java.sql.Connection;
import java.sql.SQLException;

public class DatabaseSession implements SqlHelper {

    private final ConnectionPool pool;

    private final DatabaseConfig dialect;

    DatabaseSession(DatabaseConfig dialect, ConnectionPool pool) {
        this.dialect = dialect;
        this.pool = pool;
    }

    @Override
    public DatabaseConfig getDialect() {
        return dialect;
    }

    @Override
    public Connection getConnection() {
        return pool.getConnection();
    }

    @Override
    public void releaseConnection(Connection connection) throws SQLException {
        // For a Hikari connection, close returns it to the pool rather than ending the link.
        connection.close();
    }

    @Override
    public void close() {
        pool.close();
    }
}
