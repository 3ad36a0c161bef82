/*
 * Wraps a JDBC connection source with helpers that borrow a connection, bind positional
 * parameters, run a statement and give the connection back. executeUpdate, execute and
 * executeStatement release the connection in a finally block once the statement closes. query and
 * prepare instead hand the open connection and statement to the wrapper they return and release
 * them here only when preparing or running fails. openTransaction hands a connection to a
 * PooledConnection without running anything.
 */
package com.prisarel.chat;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.annotation.CheckReturnValue;

public interface SqlDatabase {

  Connection getConnection() throws SQLException;

  void releaseConnection(Connection connection) throws SQLException;

  DatabaseType getSchema();

  void reset() throws SQLException;

  /**
   * JDBC indexes parameters from 1, so element i binds to position i + 1; for {"a", 5L} this calls
   * setString(1, "a") and then setLong(2, 5). A null element matches no instanceof test and goes
   * to setObject.
   */
  default void bindParameters(PreparedStatement preparedStatement, Object[] parameters) throws SQLException {
    for (int i = 0; i < parameters.length; i++) {
      Object parameter = parameters[i];
      if (parameter instanceof String) {
        preparedStatement.setString(i + 1, (String) parameter);
      } else if (parameter instanceof Long) {
        preparedStatement.setLong(i + 1, (Long) parameter);
      } else if (parameter instanceof Integer) {
        preparedStatement.setInt(i + 1, (Integer) parameter);
      } else if (parameter instanceof Timestamp) {
        preparedStatement.setTimestamp(i + 1, (Timestamp) parameter);
      } else if (parameter instanceof byte[]) {
        preparedStatement.setBytes(i + 1, (byte[]) parameter);
      } else {
        preparedStatement.setObject(i + 1, parameter);
      }
    }
  }

  default ValueHolder<Integer> executeUpdate(String query, Object... parameters) throws SQLException {
    Connection connection = getConnection();
    try (PreparedStatement preparedStatement = connection.prepareStatement(query)) {
      bindParameters(preparedStatement, parameters);
      // The update count is boxed into a ValueHolder before the finally block hands the connection
      // back.
      return new ValueHolder<>(preparedStatement.executeUpdate());
    } finally {
      // The statement closes through try-with-resources before this finally runs, so the
      // connection is released only after its statement is closed.
      releaseConnection(connection);
    }
  }

  default ValueHolder<Boolean> execute(String query, Object... parameters) throws SQLException {
    Connection connection = getConnection();
    try (PreparedStatement preparedStatement = connection.prepareStatement(query)) {
      bindParameters(preparedStatement, parameters);
      return new ValueHolder<>(preparedStatement.execute());
    } finally {
      releaseConnection(connection);
    }
  }

  default void executeStatement(String query, Object... parameters) throws SQLException {
    Connection connection = getConnection();
    try (PreparedStatement preparedStatement = connection.prepareStatement(query)) {
      bindParameters(preparedStatement, parameters);
      preparedStatement.execute();
    } finally {
      releaseConnection(connection);
    }
  }

  default @CheckReturnValue PooledConnection openTransaction() throws SQLException {
    return new PooledConnection(this, getConnection());
  }

  default @CheckReturnValue PreparedResultSet query(String query, Object... parameters) throws SQLException {
    Connection connection = getConnection();
    PreparedStatement preparedStatement = null;
    try {
      preparedStatement = connection.prepareStatement(query);
      bindParameters(preparedStatement, parameters);
      ResultSet resultSet = preparedStatement.executeQuery();
      // On success nothing is closed or released here; the connection, statement and result set
      // all belong to the returned PreparedResultSet.
      return new PreparedResultSet(this, connection, preparedStatement, resultSet);
    } catch (SQLException e) {
      // The statement may still be null if prepareStatement itself threw, so it is closed only
      // when it was created.
      if (preparedStatement != null) {
        preparedStatement.close();
      }
      releaseConnection(connection);
      throw e;
    }
  }

  default @CheckReturnValue PreparedStatementWrapper prepare(String query, Object... parameters) throws SQLException {
    Connection connection = getConnection();
    PreparedStatement preparedStatement = null;
    try {
      preparedStatement = connection.prepareStatement(query);
      bindParameters(preparedStatement, parameters);
      // The statement is bound but not run; running and releasing it are left to the
      // PreparedStatementWrapper.
      return new PreparedStatementWrapper(this, connection, preparedStatement);
    } catch (SQLException e) {
      if (preparedStatement != null) {
        preparedStatement.close();
      }
      releaseConnection(connection);
      throw e;
    }
  }
}
