/*
 * Contract for swapping the active database and reaching its Hikari config, pooled data source and
 * JDBC connection.
 */
package com.prisarel.chat;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;

import lombok.NonNull;

public interface DatabaseConfigProvider {

  DatabaseAccess2 setDatabase(@NonNull SqlDatabase2 newDb);

  DatabaseAccess2 getDatabase();

  HikariConfig getHikariConfig();

  HikariDataSource getDataSource();

  Connection getConnection();
}
