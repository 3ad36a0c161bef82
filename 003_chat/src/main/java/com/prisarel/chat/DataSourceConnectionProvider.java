/*
 * Adapts a ConnectionPool and a DatabaseType to SqlDatabase. Connections come from the pool,
 * release closes the single connection, and reset closes the whole pool, so a second reset fails
 * inside ConnectionPool.close.
 */
package com.prisarel.chat;

import java.sql.Connection;
import java.sql.SQLException;

public class DataSourceConnectionProvider implements SqlDatabase {
    private final ConnectionPool pool;
    private final DatabaseType config;

    @Override
    public Connection getConnection() {
        return this.pool.getConnection();
    }

    @Override
    public DatabaseType getSchema() {
        return this.config;
    }

    @Override
    public void reset() {
        this.pool.close();
    }

    @Override
    public void releaseConnection(Connection connection) throws SQLException {
        // Closing a Hikari connection returns it to the pool rather than ending the underlying
        // link.
        connection.close();
    }

    DataSourceConnectionProvider(DatabaseType config, ConnectionPool pool) {
        this.config = config;
        this.pool = pool;
    }
}
