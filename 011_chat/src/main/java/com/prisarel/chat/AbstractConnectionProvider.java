/*
 * Lazily opens one JDBC connection per provider and caches it, calling the subclass's
 * openConnection only when no usable connection is held; getConnection and close are synchronized
 * on the instance, so they never race over the shared field.
 */
package com.prisarel.chat;

import java.sql.Connection;
import java.sql.SQLException;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PROTECTED)
public abstract class AbstractConnectionProvider implements Database {

  private Connection connection;

  @Override
  public synchronized Connection getConnection() throws SQLException {
    // A connection that was closed elsewhere is replaced, never handed back.
    if (connection == null || connection.isClosed()) {
      connection = openConnection();
    }
    return connection;
  }

  protected abstract Connection openConnection() throws SQLException;

  @Override
  public void onConnect(Connection connection) { }

  @Override
  public synchronized void close() throws SQLException {
    if (connection != null) {
      connection.close();
      // Clearing the field makes the next getConnection open a fresh connection.
      connection = null;
    }
  }
}
