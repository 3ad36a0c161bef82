package com.prisarel.chat;

import java.sql.Connection;

/**
 * Pairs a held database value with its connector config and open JDBC connection.
 */
public abstract class DatabaseAccessor<T> extends ValueHolder<T> implements AutoCloseable {
  protected final ConnectorApi config;
  protected final Connection connection;

  DatabaseAccessor(ConnectorApi config, Connection connection, T database) {
    super(database);
    this.config = config;
    this.connection = connection;
  }
}
