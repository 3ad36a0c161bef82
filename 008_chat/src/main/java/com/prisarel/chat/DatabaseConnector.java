/*
 * Keeps one lazily opened JDBC connection per instance and hands it to every caller, reopening it
 * through the subclass's openConnection whenever it is missing or closed.
 */
package com.prisarel.chat;

import java.sql.Connection;
import java.sql.SQLException;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PROTECTED)
public abstract class DatabaseConnector implements SqlHelper {

    /**
     * Shared by all callers and guarded by this object's monitor.
     */
    private Connection connection;

    protected abstract Connection openConnection() throws SQLException;

    @Override
    public synchronized void disconnect() throws SQLException {
        if (this.connection != null) {
            this.connection.close();
            this.connection = null;
        }
    }

    @Override
    public void releaseConnection(Connection connection) {
        // empty
    }

    @Override
    public synchronized Connection getConnection() throws SQLException {
        // A closed connection is replaced rather than returned.
        if (this.connection == null || this.connection.isClosed()) {
            this.connection = this.openConnection();
        }
        return this.connection;
    }

}
