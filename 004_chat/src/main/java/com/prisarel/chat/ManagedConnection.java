/*
 * Wraps a JDBC connection so closing it hands the connection back to its manager through release
 * instead of closing it; only same-package code can create one.
 */
package com.prisarel.chat;

import java.sql.Connection;
import java.sql.SQLException;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class ManagedConnection implements AutoCloseable {

    protected final Database2 manager;
    private final Connection connection;

    public Connection getConnection() {
        return connection;
    }

    @Override
    public void close() throws SQLException {
        manager.release(connection);
    }
}
