/*
 * Contract for a Hikari connection pool: it exposes the pool's configuration, data source and
 * connections, plus a default repository and one chosen per SqlDatabase2 type.
 */
package com.prisarel.chat;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;

import lombok.NonNull;

public interface DatabaseProvider5 {

    DatabaseAccess2 getRepository();

    Connection getConnection();

    HikariConfig getConfig();

    HikariDataSource getDataSource();

    DatabaseAccess2 getRepositoryFor(@NonNull SqlDatabase2 type);
}
