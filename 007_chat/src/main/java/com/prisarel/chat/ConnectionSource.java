/*
 * Adapts a PooledDatabase to the SqlDatabase interface. Connections are borrowed from the pool and
 * released by closing them, and getErrorHandler hands back the DatabaseConfig given at
 * construction.
 */
package com.prisarel.chat;

import java.sql.Connection;
import java.sql.SQLException;

public class ConnectionSource implements SqlDatabase
{
    private final PooledDatabase pool;
    private final DatabaseConfig config;

    @Override
    public Connection getConnection() {
        return pool.getConnection();
    }

    @Override
    public void releaseConnection(Connection connection) throws SQLException {
        connection.close();
    }

    @Override
    public DatabaseConfig getErrorHandler() {
        return config;
    }

    @Override
    public void connect() {
        pool.close();
    }

    ConnectionSource(DatabaseConfig config, PooledDatabase pool) {
        this.config = config;
        this.pool = pool;
    }
}
