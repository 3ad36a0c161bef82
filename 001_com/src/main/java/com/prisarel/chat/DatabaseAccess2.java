/*
 * Declares access to a HikariCP connection pool set up from a SqlDatabase2, exposing its config,
 * data source and connections.
 */
package com.prisarel.chat;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;

import lombok.NonNull;

public interface DatabaseAccess2 {

    DatabaseAccess2 configure(@NonNull SqlDatabase2 sqlDatabase);

    Connection getConnection();

    DatabaseAccess2 reset();

    HikariConfig getConfig();

    HikariDataSource getDataSource();

}
