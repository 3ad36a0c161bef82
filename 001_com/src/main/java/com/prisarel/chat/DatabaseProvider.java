/*
 * Declares access to JDBC connections, a HikariCP config and data source, and a DatabaseAccess2
 * built from an SqlDatabase2.
 */
package com.prisarel.chat;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;

import lombok.NonNull;

public interface DatabaseProvider {
    Connection getConnection();

    DatabaseAccess2 configure(@NonNull SqlDatabase2 db);

    DatabaseAccess2 getConnectionSource();

    HikariConfig getConfig();

    HikariDataSource getDataSource();
}
