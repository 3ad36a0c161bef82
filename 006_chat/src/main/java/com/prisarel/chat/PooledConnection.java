/*
 * Pairs a Connection with the SqlDatabase it came from, so that closing the wrapper passes the
 * connection to pool.close. The Lombok constructor is package-private.
 */
package com.prisarel.chat;

import java.sql.Connection;
import java.sql.SQLException;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class PooledConnection implements AutoCloseable {

  protected final SqlDatabase pool;
  private final Connection connection;

  public Connection getConnection() {
    return this.connection;
  }

  @Override
  public void close() throws SQLException {
    pool.close(this.connection);
  }
}
