package com.prisarel.chat;

import java.sql.Connection;
import java.sql.SQLException;

public class ConnectionWrapper implements AutoCloseable {

    protected final SqlDatabase pool;
    private final Connection connection;

    ConnectionWrapper(SqlDatabase pool, Connection connection) {
        this.pool = pool;
        this.connection = connection;
    }

    @Override
    public void close() throws SQLException {
        pool.releaseConnection(connection);
    }

    public Connection getConnection() {
        return connection;
    }
}
