/*
 * Adapts a ConnectionPool and its BaseConfigKind to the SqlDatabase interface. Connections come
 * from the pool, each one is released by closing it directly, and disconnect closes the whole
 * pool.
 */
package com.prisarel.chat;

import java.sql.Connection;
import java.sql.SQLException;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

/**
 * The constructor is package-private and takes its arguments in field order: pool, then host.
 */
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class DataSourceAdapter implements SqlDatabase {

  private final BaseConfigKind pool;
  private final ConnectionPool host;

  @Override
  public BaseConfigKind getPool() {
    return pool;
  }

  @Override
  public void close(Connection connection) throws SQLException {
    connection.close();
  }

  @Override
  public Connection getConnection() {
    return host.getConnection();
  }

  @Override
  public void disconnect() {
    // A second disconnect throws, because ConnectionPool.close rejects an already closed pool.
    host.close();
  }
}
