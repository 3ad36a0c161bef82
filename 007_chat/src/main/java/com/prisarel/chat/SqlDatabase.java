/*
 * Runs parameterized SQL through connections borrowed with getConnection and handed back with
 * releaseConnection. Each query helper takes a connection, prepares the statement and binds the
 * varargs parameters with setParameters. executeUpdate, execute and run release the connection in
 * a finally block once the statement finishes. prepare and executeQuery instead hand the open
 * connection and statement to the object they return. If preparing, binding or querying fails,
 * those two close the statement and release the connection themselves before rethrowing.
 */
package com.prisarel.chat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.annotation.CheckReturnValue;

public interface SqlDatabase {
  void connect() throws SQLException;

  @CheckReturnValue
  default ConnectionWrapper getGuardedConnection() throws SQLException {
    return new ConnectionWrapper(this, getConnection());
  }

  Connection getConnection() throws SQLException;

  void releaseConnection(Connection connection) throws SQLException;

  DatabaseConfig getErrorHandler();

  @CheckReturnValue
  default PreparedStatementHolder prepare(String query, Object... parameters) throws SQLException {
    Connection connection = getConnection();
    PreparedStatement statement = null;
    try {
      statement = connection.prepareStatement(query);
      setParameters(statement, parameters);
      // On success nothing is closed or released here, because the connection and statement go to
      // the holder along with this database.
      return new PreparedStatementHolder(this, connection, statement);
    } catch (SQLException ex) {
      // The statement is null when prepareStatement itself threw, so only a statement that was
      // actually created gets closed.
      if (statement != null) {
        statement.close();
      }
      releaseConnection(connection);
      throw ex;
    }
  }

  default ValueHolder<Integer> executeUpdate(String query, Object... parameters) throws SQLException {
    Connection connection = getConnection();
    // Try-with-resources closes the statement before the finally block releases the connection.
    try (PreparedStatement statement = connection.prepareStatement(query)) {
      setParameters(statement, parameters);
      return new ValueHolder<>(statement.executeUpdate());
    } finally {
      releaseConnection(connection);
    }
  }

  @CheckReturnValue
  default ManagedResultSet executeQuery(String query, Object... parameters) throws SQLException {
    Connection connection = getConnection();
    PreparedStatement statement = null;
    try {
      statement = connection.prepareStatement(query);
      setParameters(statement, parameters);
      ResultSet resultSet = statement.executeQuery();
      // The result set is left open, so the statement and connection stay in use by the returned
      // object.
      return new ManagedResultSet(this, connection, statement, resultSet);
    } catch (SQLException ex) {
      if (statement != null) {
        statement.close();
      }
      releaseConnection(connection);
      throw ex;
    }
  }

  default ValueHolder<Boolean> execute(String query, Object... parameters) throws SQLException {
    Connection connection = getConnection();
    try (PreparedStatement statement = connection.prepareStatement(query)) {
      setParameters(statement, parameters);
      // Per JDBC, the wrapped flag is true when the first result is a result set.
      return new ValueHolder<>(statement.execute());
    } finally {
      releaseConnection(connection);
    }
  }

  default void run(String query, Object... parameters) throws SQLException {
    Connection connection = getConnection();
    try (PreparedStatement statement = connection.prepareStatement(query)) {
      setParameters(statement, parameters);
      statement.execute();
    } finally {
      releaseConnection(connection);
    }
  }

  default void setParameters(PreparedStatement statement, Object[] parameters) throws SQLException {
    // JDBC parameter indexes start at 1, so array slot 0 binds to index 1; for ("a", 5L) this
    // calls setString(1, "a") then setLong(2, 5).
    for (int index = 0; index < parameters.length; ++index) {
      Object parameter = parameters[index];
      if (parameter instanceof String) {
        statement.setString(index + 1, (String) parameter);
      } else if (parameter instanceof Long) {
        statement.setLong(index + 1, (Long) parameter);
      } else if (parameter instanceof Integer) {
        statement.setInt(index + 1, (Integer) parameter);
      } else if (parameter instanceof Timestamp) {
        statement.setTimestamp(index + 1, (Timestamp) parameter);
      } else if (parameter instanceof byte[]) {
        statement.setBytes(index + 1, (byte[]) parameter);
      } else {
        // A null parameter matches no instanceof check and lands here as setObject(index + 1,
        // null).
        statement.setObject(index + 1, parameter);
      }
    }
  }
}
