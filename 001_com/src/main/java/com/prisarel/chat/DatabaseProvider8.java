/*
 * Declares access to a pooled SQL connection source: connections, pool configuration and data
 * source, plus configuring or resetting database access.
 */
package com.prisarel.chat;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;

import lombok.NonNull;

public interface DatabaseProvider8 {
  Connection getConnection();

  HikariConfig getConfig();

  HikariDataSource getDataSource();

  DatabaseAccess2 configure(@NonNull SqlDatabase2 database);

  DatabaseAccess2 reset();

}
