package com.prisarel.chat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.annotation.CheckReturnValue;

/**
 * Each call borrows a connection from getConnection and must hand it back through
 * close(Connection), on both success and failure.
 */
public interface SqlDatabase {

    void disconnect() throws SQLException;

    /**
     * The statement is closed by try-with-resources before the finally block releases the
     * connection.
     */
    default void execute(String query, Object... args) throws SQLException {
        Connection connection = getConnection();
        try (PreparedStatement preparedStatement = connection.prepareStatement(query)) {
            setParameters(preparedStatement, args);
            preparedStatement.execute();
        } finally {
            close(connection);
        }
    }

    BaseConfigKind getPool();

    /**
     * The connection is not released here; the returned holder is responsible for it.
     */
    @CheckReturnValue
    default PooledConnection beginTransaction() throws SQLException {
        return new PooledConnection(this, getConnection());
    }

    Connection getConnection() throws SQLException;

    @CheckReturnValue
    default QueryResult query(String query, Object... args) throws SQLException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement(query);
            setParameters(ps, args);
            ResultSet rs = ps.executeQuery();
            // on success the returned result owns the statement and the connection
            return new QueryResult(this, connection, ps, rs);
        } catch (SQLException e) {
            if (ps != null) {
                ps.close();
            }
            close(connection);
            throw e;
        }
    }

    default ValueHolder<Integer> update(String query, Object... args) throws SQLException {
        Connection connection = getConnection();
        try (PreparedStatement preparedStatement = connection.prepareStatement(query)) {
            setParameters(preparedStatement, args);
            // The affected-row count is wrapped in a ValueHolder.
            return new ValueHolder<>(preparedStatement.executeUpdate());
        } finally {
            close(connection);
        }
    }

    @CheckReturnValue
    default PreparedStatementHandle prepare(String query, Object... args) throws SQLException {
        Connection connection = getConnection();
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement(query);
            setParameters(ps, args);
            // on success the returned handle owns the statement and the connection
            return new PreparedStatementHandle(this, connection, ps);
        } catch (SQLException e) {
            if (ps != null) {
                ps.close();
            }
            close(connection);
            throw e;
        }
    }

    /**
     * JDBC parameter indexes start at 1, so args[0] binds to the first placeholder; an empty array
     * binds nothing.
     */
    default void setParameters(PreparedStatement ps, Object[] args) throws SQLException {
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof String) {
                ps.setString(i + 1, (String) arg);
            } else if (arg instanceof Long) {
                ps.setLong(i + 1, (long) arg);
            } else if (arg instanceof Integer) {
                ps.setInt(i + 1, (int) arg);
            } else if (arg instanceof Timestamp) {
                ps.setTimestamp(i + 1, (Timestamp) arg);
            } else if (arg instanceof byte[]) {
                ps.setBytes(i + 1, (byte[]) arg);
            } else {
                ps.setObject(i + 1, arg);
            }
        }
    }

    default ValueHolder<Boolean> run(String query, Object... args) throws SQLException {
        Connection connection = getConnection();
        try (PreparedStatement preparedStatement = connection.prepareStatement(query)) {
            setParameters(preparedStatement, args);
            // This is the raw result of execute(), which is true only when the first result is a
            // ResultSet.
            return new ValueHolder<>(preparedStatement.execute());
        } finally {
            close(connection);
        }
    }

    void close(Connection connection) throws SQLException;

}
