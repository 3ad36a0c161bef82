/*
 * Supplies a HikariCP DataSource, a call that opens a pool from a non-null SqlDatabase2, and JDBC
 * connections.
 */
package com.prisarel.chat;

import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;

import lombok.NonNull;

public interface DatabaseProvider9 {

    HikariDataSource getDataSource();

    DatabaseAccess2 openPool(@NonNull SqlDatabase2 sql);

    Connection getConnection();
}
