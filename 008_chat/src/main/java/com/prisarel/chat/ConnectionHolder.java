package com.prisarel.chat;

import java.sql.Connection;
import java.sql.SQLException;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class ConnectionHolder implements AutoCloseable {

    protected final SqlHelper pool;
    private final Connection connection;

    public Connection getConnection() {
        return connection;
    }

    public void close() throws SQLException {
        pool.releaseConnection(connection);
    }
}
