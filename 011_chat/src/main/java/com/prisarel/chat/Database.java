/*
 * Provides JDBC helpers built on getConnection and releaseConnection, which an implementation
 * supplies. The execute helpers borrow a connection, prepare and bind the query, run it and
 * release the connection in a finally block. prepareStatement and executeQuery instead pass the
 * open connection and statement into the object they return, releasing them here only when
 * preparation fails.
 */
package com.prisarel.chat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.annotation.CheckReturnValue;

public interface Database {

    default ValueHolder<Boolean> execute(String query, Object... args) throws SQLException {
        Connection connection = this.getConnection();
        // Try-with-resources closes the statement before the finally block returns the connection,
        // so the statement is never left open on a released connection.
        try (PreparedStatement statement = connection.prepareStatement(query)) {
            setParameters(statement, args);
            boolean result = statement.execute();
            return new ValueHolder<>(result);
        } finally {
            this.releaseConnection(connection);
        }
    }

    default ValueHolder<Integer> executeUpdate(String query, Object... args) throws SQLException {
        Connection connection = this.getConnection();
        try (PreparedStatement statement = connection.prepareStatement(query)) {
            setParameters(statement, args);
            int result = statement.executeUpdate();
            return new ValueHolder<>(result);
        } finally {
            this.releaseConnection(connection);
        }
    }

    default void executeStatement(String query, Object... args) throws SQLException {
        Connection connection = this.getConnection();
        try (PreparedStatement statement = connection.prepareStatement(query)) {
            setParameters(statement, args);
            statement.execute();
        } finally {
            this.releaseConnection(connection);
        }
    }

    @CheckReturnValue
    default PreparedStatementHandle prepareStatement(String query, Object... args) throws SQLException {
        // On success the connection is not released here; it travels with the statement inside the
        // returned handle, which is why the result should not be ignored.
        Connection connection = this.getConnection();
        PreparedStatement pstmt = null;
        try {
            pstmt = connection.prepareStatement(query);
            setParameters(pstmt, args);
            return new PreparedStatementHandle(this, connection, pstmt);
        } catch (SQLException e) {
            if (pstmt != null) {
                pstmt.close();
            }
            this.releaseConnection(connection);
            throw e;
        }
    }

    @CheckReturnValue
    default StatementResultSet executeQuery(String query, Object... args) throws SQLException {
        Connection connection = this.getConnection();
        PreparedStatement pstmt = null;
        try {
            pstmt = connection.prepareStatement(query);
            setParameters(pstmt, args);
            // If executeQuery throws, the catch below closes the statement and releases the
            // connection before rethrowing.
            ResultSet result = pstmt.executeQuery();
            return new StatementResultSet(this, connection, pstmt, result);
        } catch (SQLException e) {
            if (pstmt != null) {
                pstmt.close();
            }
            this.releaseConnection(connection);
            throw e;
        }
    }

    @CheckReturnValue
    default PooledConnection getPooledConnection() throws SQLException {
        // A connection is borrowed here and not released; it is passed out inside the returned
        // object together with this Database.
        return new PooledConnection(this, this.getConnection());
    }

    ConnectionSettings getDataSource();

    Connection getConnection() throws SQLException;

    void releaseConnection(Connection connection) throws SQLException;

    /**
     * JDBC parameter indexes start at 1, so element i binds to placeholder i + 1: args ("bob", 5)
     * give setString(1, "bob") and setInt(2, 5). Types not listed, including null, go through
     * setObject, and an empty array binds nothing.
     */
    default void setParameters(PreparedStatement statement, Object[] parameters) throws SQLException {
        for (int i = 0; i < parameters.length; i++) {
            Object param = parameters[i];
            if (param instanceof String) {
                statement.setString(i + 1, (String) param);
            } else if (param instanceof Integer) {
                statement.setInt(i + 1, (Integer) param);
            } else if (param instanceof Long) {
                statement.setLong(i + 1, (Long) param);
            } else if (param instanceof java.sql.Timestamp) {
                statement.setTimestamp(i + 1, (java.sql.Timestamp) param);
            } else if (param instanceof byte[]) {
                statement.setBytes(i + 1, (byte[]) param);
            } else {
                statement.setObject(i + 1, param);
            }
        }
    }

    void close() throws SQLException;
}
