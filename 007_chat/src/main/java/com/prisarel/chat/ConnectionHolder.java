/*
 * Keeps one JDBC connection shared by its callers, opened lazily. getConnection opens a new one
 * through openConnection when none is held or the held one is closed. connect closes and clears
 * the current connection. Both methods are synchronized on the holder.
 */
package com.prisarel.chat;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class ConnectionHolder implements SqlDatabase {

    private Connection connection;

    @Override
    public void releaseConnection(Connection connection) {
    }

    @Override
    public synchronized void connect() throws SQLException {
        if (this.connection != null) {
            this.connection.close();
            this.connection = null;
        }
    }

    @Override
    public synchronized Connection getConnection() throws SQLException {
        if (this.connection == null || this.connection.isClosed()) {
            this.connection = this.openConnection();
        }
        return this.connection;
    }

    protected ConnectionHolder() {
    }

    protected abstract Connection openConnection() throws SQLException;

}
