/*
 * Default JDBC helpers borrow a connection from getConnection, prepare and bind a statement, run
 * it and return the connection through release. The methods that finish their work within the call
 * release the connection in a finally block. query, prepare and batch instead return objects that
 * keep the connection open, so those wrapper types and the implementation of release share the job
 * of returning it. bindParameters maps Java values to JDBC setters for every helper that binds
 * parameters.
 */
package com.prisarel.chat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.annotation.CheckReturnValue;

public interface Database2 {
    @CheckReturnValue
    default PreparedQueryResult query(String sql, Object... params) throws SQLException {
        // getConnection runs outside the try, so if it throws there is no connection to release.
        Connection connection = this.getConnection();
        PreparedStatement statement = null;

        try {
            statement = connection.prepareStatement(sql);
            this.bindParameters(statement, params);
            ResultSet result = statement.executeQuery();
            return new PreparedQueryResult(this, connection, statement, result);
        } catch (SQLException exception) {
            if (statement != null) {
                statement.close();
            }

            this.release(connection);
            throw exception;
        }
    }

    default void execute(String sql, Object... params) throws SQLException {
        Connection connection = this.getConnection();

        // try-with-resources closes the statement before the finally block releases the
        // connection.
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            this.bindParameters(statement, params);
            statement.execute();
        } finally {
            this.release(connection);
        }
    }

    Connection getConnection() throws SQLException;

    void close() throws SQLException;

    @CheckReturnValue
    default ManagedConnection batch() throws SQLException {
        // The connection stays open inside the returned ManagedConnection; nothing here releases
        // it.
        return new ManagedConnection(this, this.getConnection());
    }

    default void bindParameters(PreparedStatement statement, Object[] params) throws SQLException {
        // JDBC parameters are 1-based, so params[0] binds to index 1: for ("x", 5L, null) this
        // calls setString(1, "x"), setLong(2, 5) and setObject(3, null).
        for (int index = 0; index < params.length; ++index) {
            Object param = params[index];
            if (param instanceof String) {
                statement.setString(index + 1, (String)param);
            } else if (param instanceof Long) {
                statement.setLong(index + 1, (Long)param);
            } else if (param instanceof Integer) {
                statement.setInt(index + 1, (Integer)param);
            } else if (param instanceof Timestamp) {
                statement.setTimestamp(index + 1, (Timestamp)param);
            } else if (param instanceof byte[]) {
                statement.setBytes(index + 1, (byte[])param);
            } else {
                // Any value not matched above, null included, goes to setObject and the driver's
                // own type mapping.
                statement.setObject(index + 1, param);
            }
        }

    }

    @CheckReturnValue
    default PreparedHandle prepare(String sql, Object... params) throws SQLException {
        Connection connection = this.getConnection();
        PreparedStatement statement = null;

        try {
            statement = connection.prepareStatement(sql);
            this.bindParameters(statement, params);
            // The statement is bound but not executed, and the returned handle keeps the
            // connection open.
            return new PreparedHandle(this, connection, statement);
        } catch (SQLException exception) {
            if (statement != null) {
                statement.close();
            }

            this.release(connection);
            throw exception;
        }
    }

    default ValueHolder<Integer> update(String sql, Object... params) throws SQLException {
        Connection connection = this.getConnection();

        ValueHolder<Integer> result;
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            this.bindParameters(statement, params);
            // executeUpdate returns the affected row count, which is captured before the
            // connection is released.
            result = new ValueHolder<>(statement.executeUpdate());
        } finally {
            this.release(connection);
        }

        return result;
    }

    default ValueHolder<Boolean> executeCheck(String sql, Object... params) throws SQLException {
        Connection connection = this.getConnection();

        ValueHolder<Boolean> result;
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            this.bindParameters(statement, params);
            // execute returns true when the first result is a ResultSet and false for an update
            // count or no result.
            result = new ValueHolder<>(statement.execute());
        } finally {
            this.release(connection);
        }

        return result;
    }

    void release(Connection connection) throws SQLException;

    ChannelMode getPlugin();
}
