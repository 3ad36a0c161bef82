package com.prisarel.chat;

import java.sql.Connection;
import java.sql.SQLException;

import lombok.Generated;

public class PooledConnection implements AutoCloseable {
    private final Connection connection;
    protected final Database pool;

    @Generated
    PooledConnection(Database pool, Connection connection) {
        this.pool = pool;
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    @Override
    public void close() throws SQLException {
        pool.release(connection);
    }
}
