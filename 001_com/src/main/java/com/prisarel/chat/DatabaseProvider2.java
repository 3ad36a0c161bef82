/*
 * Exposes a pooled Hikari data source, a DatabaseAccess2 query helper and connections.
 */
package com.prisarel.chat;

import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;

public interface DatabaseProvider2 {

  HikariDataSource getDataSource();

  DatabaseAccess2 getQuery();

  Connection getConnection();
}
