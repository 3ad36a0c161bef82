package com.prisarel.chat;

import java.sql.Connection;
import java.sql.SQLException;

import lombok.Generated;

public abstract class AbstractDatabase implements Database2 {
    private Connection connection;

    @Generated
    protected AbstractDatabase() {
    }

    @Override
    public synchronized Connection getConnection() throws SQLException {
        if (connection == null || connection.isClosed()) {
            connection = openConnection();
        }
        return connection;
    }

    @Override
    public void release(Connection connection) {
    }

    @Override
    public synchronized void close() throws SQLException {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    protected abstract Connection openConnection() throws SQLException;
}
