// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.database;

import java.sql.Connection;
import java.sql.SQLException;

/** A plug-in's SQL database: one connection, reopened when it has been closed. */
public abstract class AbstractDatabase {
    protected Connection connection;

    protected abstract Connection createConnection() throws SQLException;

    public boolean isClosed() {
        try {
            return connection == null || connection.isClosed();
        } catch (SQLException e) {
            return true;
        }
    }

    public void openConnection() {
        try {
            connection = createConnection();
        } catch (SQLException e) {
            connection = null;
        }
    }

    /** Reopens the connection when it is closed or no longer valid. */
    public void checkConnection() {
        try {
            if (isClosed() || !connection.isValid(2)) openConnection();
        } catch (SQLException e) {
            openConnection();
        }
    }
}
