package com.prisarel.chat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Runs statements of the older plug-in form on a JDBC connection. The values are bound as
 * parameters of a prepared statement, in order.
 */
public final class SqlHelper {

    private SqlHelper() {
    }

    /** Runs a statement and returns whether it produced a result set. */
    public static boolean execute(Connection connection, String sql, String... params) throws SQLException {
        try (PreparedStatement statement = prepare(connection, sql, params)) {
            return statement.execute();
        }
    }

    /** Runs an update and returns the number of rows it changed. */
    public static int update(Connection connection, String sql, String... params) throws SQLException {
        try (PreparedStatement statement = prepare(connection, sql, params)) {
            return statement.executeUpdate();
        }
    }

    public static int prepareWith(Connection connection, String sql, String... params) throws SQLException {
        return update(connection, sql, params);
    }

    /** Runs a query; the table closes the connection too when asked to. */
    public static DatabaseTable query(Connection connection, String sql, boolean closeConnection) {
        return new DatabaseTable(connection, sql, closeConnection);
    }

    /** Closes the connection, ignoring a failure to do so. */
    public static void closeConnection(Connection connection) {
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (SQLException ignored) {
            // already closed or broken: nothing more to release
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, String... params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setString(i + 1, params[i]);
        }
        return statement;
    }
}
