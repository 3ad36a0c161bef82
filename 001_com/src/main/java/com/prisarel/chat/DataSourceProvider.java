/*
 * Exposes a Hikari connection pool and a DatabaseAccess2 repository, plus a method that builds a
 * new repository from a SqlDatabase2 marked @NonNull.
 */
package com.prisarel.chat;

import com.zaxxer.hikari.HikariDataSource;

import lombok.NonNull;

public interface DataSourceProvider {

  HikariDataSource getDataSource();

  DatabaseAccess2 getRepository();
  DatabaseAccess2 createRepository(@NonNull SqlDatabase2 database);
}
