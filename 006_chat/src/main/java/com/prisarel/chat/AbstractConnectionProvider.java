/*
 * Caches one JDBC connection per provider and hands the same instance to every caller, opening a
 * new one through the subclass's openConnection whenever none is held or the held one reports
 * closed; disconnect closes it and clears the cache.
 */
package com.prisarel.chat;

import java.sql.Connection;
import java.sql.SQLException;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PROTECTED)
public abstract class AbstractConnectionProvider implements SqlDatabase {

    private Connection connection;

    @Override
    public synchronized Connection getConnection() throws SQLException {
        // The isClosed check replaces a connection closed elsewhere on the next call instead of
        // handing it out again.
        if (connection == null || connection.isClosed()) {
            connection = openConnection();
        }
        return connection;
    }

    @Override
    public synchronized void disconnect() throws SQLException {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    /**
     * Callers receive the shared cached connection, so releasing one must not close it; only
     * disconnect does.
     */
    @Override
    public void close(Connection connection) {
        // nothing to do
    }

    protected abstract Connection openConnection() throws SQLException;
}
