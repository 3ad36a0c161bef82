/*
 * Connects to a SQL database, runs statements and returns query results as DatabaseTable.
 * executeWith and prepareWith return the database so calls can be chained, and flush is a no-op by
 * default.
 */
package com.prisarel.chat;

import java.sql.Connection;
import java.sql.SQLException;

import javax.annotation.CheckReturnValue;

import lombok.NonNull;

public interface SqlDatabase2 {

  SqlDatabase2 executeWith(@NonNull String sql, @NonNull String... texts) throws SQLException;

  @CheckReturnValue
  DatabaseTable query(@NonNull String sql) throws SQLException;

  String getName();

  default void flush() throws SQLException {}

  SqlDatabase2 prepareWith(@NonNull String sql, @NonNull String... vars) throws SQLException;

  void connect() throws SQLException;

  void close() throws SQLException;

  Connection getConnection() throws SQLException;
}
