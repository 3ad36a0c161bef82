package com.prisarel.chat;

import java.sql.Connection;
import java.sql.SQLException;

public class PooledConnection implements AutoCloseable {

    protected final SqlDatabase pool;
    private final Connection connection;

    public Connection getConnection() {
        return this.connection;
    }

    PooledConnection(SqlDatabase pool, Connection connection) {
        this.pool = pool;
        this.connection = connection;
    }

    @Override
    public void close() throws SQLException {
        this.pool.releaseConnection(this.connection);
    }
}
